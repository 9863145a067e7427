/*
 * Reports whether the app holds a permission, choosing the check by device API level and by the
 * app's targetSdkVersion.
 */
package com.netease.unisdk.ngvoice2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.netease.unisdk.ngvoice2.log.L;

public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // Stays 0 if the package lookup fails, which sends devices on API 23 or later to the
        // PermissionChecker branch.
        int target = 0;
        try {
            target = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {

        }
        L.d("targetSdkVersion = " + target);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (target >= Build.VERSION_CODES.M) {
                //  use Context#checkSelfPermission
                if (context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            } else {
                //  targetSdkVersion < Build.VERSION_CODES.M: use PermissionChecker#checkSelfPermission
                if (PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } else {
            // before runtime permissions everything declared is granted at install time
            return true;
        }
        // Reached only on API 23 or later when the chosen check does not report
        // PERMISSION_GRANTED.
        return false;
    }

}
