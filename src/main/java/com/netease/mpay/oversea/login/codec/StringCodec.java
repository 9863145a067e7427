package com.netease.mpay.oversea.login.codec;

import android.util.Base64;

/**
 * Bytes kept as text: Base64.
 */
public class StringCodec {
    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the text on one line, with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Text that isn't Base64 gives no bytes. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // An empty array, not null, so callers need no null check.
            return new byte[0];
        }
    }
}
