/*
 * Tells whether the app holds a permission, by comparing Context.checkSelfPermission against
 * PERMISSION_GRANTED.
 */
package com.netease.mpay.oversea.platform.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
