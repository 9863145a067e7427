/*
 * Sends each message to the Android debug log under tag mpay.
 */
package com.netease.mpay.oversea.widget.util;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("mpay", message);
    }
}
