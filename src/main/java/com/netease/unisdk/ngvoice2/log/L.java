/*
 * Routes debug, warning and error messages to the Android log under tags prefixed with "NGV#".
 * While the shared debug switch is off, everything except the throwable form of e is dropped. The
 * format overloads build their text only when debugging is on, and the plain-message overloads
 * also skip null or empty messages.
 */
package com.netease.unisdk.ngvoice2.log;

import android.text.TextUtils;
import android.util.Log;

public class L {
    /**
     * Shared by every caller and off by default, so only the throwable error form is logged until
     * setDebug(true).
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    private static final String LOG_TAG = "NGV#";

    public static void d(String tag, String format, Object... args) {
        if (isDebug) {
            Log.d(LOG_TAG + tag, createMsg(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (isDebug) {
            Log.w(LOG_TAG + tag, createMsg(format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (isDebug) {
            Log.e(LOG_TAG + tag, createMsg(format, args));
        }
    }

    public static void d(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.d(LOG_TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.w(LOG_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.e(LOG_TAG + tag, msg);
        }
    }

    public static void d(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void e(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isDebug) {
            Log.e(LOG_TAG, msg);
        }
    }

    /**
     * Logs regardless of the debug switch and of an empty message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(LOG_TAG + tag, msg, tr);
    }

    /**
     * With no arguments the format is returned untouched, so a literal % is not parsed; d("net",
     * "%d ms", 12) logs "12 ms" under tag "NGV#net".
     */
    private static String createMsg(String format, Object... args) {
        return args.length == 0 ? format
                : String.format(format, args);

    }

}
