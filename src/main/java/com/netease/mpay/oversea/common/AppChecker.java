/*
 * Tells whether a channel's app is installed by asking the package manager for its package info. A
 * NameNotFoundException means the app is absent.
 */
package com.netease.mpay.oversea.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether a login channel's app is installed.
 */
public class AppChecker {
    public static boolean isWechatAvailable(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isTiktokAvailable(Context context) {
        // Either of two package names counts as the app being installed.
        return isInstalled(context, "com.zhiliaoapp.musically") || isInstalled(context, "com.ss.android.ugc.trill");
    }

    public static boolean isVkAvailable(Context context) {
        return isInstalled(context, "com.vkontakte.android");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for the basic info only; the call serves only to test that the package
            // exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
