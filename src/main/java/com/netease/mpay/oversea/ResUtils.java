/*
 * Looks up a string resource through the given context, so it follows that context's locale.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ResUtils {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
