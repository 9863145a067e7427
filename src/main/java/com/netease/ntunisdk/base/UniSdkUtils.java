/*
 * Logs through android.util.Log under the caller's tag, and writes debug lines only when isDebug
 * is set. Also reads two device facts: the ANDROID_ID secure setting and ActivityManager's memory
 * figures.
 */
package com.netease.ntunisdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * The SDK's logging (debug lines only while isDebug) and device facts.
 */
public class UniSdkUtils {
    /**
     * A static, mutable switch that only d() reads; i, w and e always log.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getDeviceUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Total and available memory in bytes, as two strings.
     */
    public static String[] getRamMemory(Context context) {
        // getMemoryInfo fills this object in place; totalMem goes first in the result.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return new String[]{String.valueOf(info.totalMem), String.valueOf(info.availMem)};
    }
}
