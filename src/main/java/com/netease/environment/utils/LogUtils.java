/*
 * Writes to the Android log with every tag prefixed, so "LogConfig" logs as
 * "Environment_LogConfig".
 */
package com.netease.environment.utils;

import android.util.Log;

public class LogUtils {
    private static final String PREFIX = "Environment_";

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
