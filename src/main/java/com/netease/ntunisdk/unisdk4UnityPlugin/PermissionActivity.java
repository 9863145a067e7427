/*
 * Shows a storage-permission prompt and decides which dialog to open from the platform's rationale
 * flag and a saved first-launch marker. The explanation dialog asks for WRITE_EXTERNAL_STORAGE
 * under request code 99, and onRequestPermissionsResult routes the answer. A grant starts the
 * AndroidPlugin activity. A denial reopens the second dialog, which either asks again or sends the
 * user to the app's settings page. Cancelling that dialog, or going to settings, ends the process.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionActivity extends Activity {
    private static final String TAG = "PermissionActivity";
    /**
     * Request code that onRequestPermissionsResult matches; results under any other code are
     * ignored.
     */
    private static int permissionRequestCode = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "PermissionActivity onCreate");
        // The platform returns true here only after an earlier denial without "don't ask again",
        // so the explanation is shown and the user can retry.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionAlertDialog();
        } else {
            // Example: on first launch the rationale is false and FIRST_INIT is 0, so the
            // explanation shows. On a later launch after a permanent denial, the rationale is
            // still false but FIRST_INIT is 1, so the settings dialog shows.
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("FIRST_INIT", 0) == 0) {  // 第一次进去， 请求权限
                showPermissionAlertDialog();
            } else {
                showPermissionAlertDialogAgain(false); // 去应用配置页配置
            }
        }

        // Runs on every launch after the dialog choice is made, so only the very first launch sees
        // FIRST_INIT as 0; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("FIRST_INIT", 1).commit();
    }

    public String getTextByKey(String key) {
        // Resolves the string by name at runtime; getIdentifier yields 0 when no such resource
        // exists, and the empty string then keeps the dialog from throwing.
        int resId = getResources().getIdentifier(key, "string", getPackageName());
        if (resId == 0) {
            return "";
        }
        return getResources().getText(resId).toString();
    }

    public void showPermissionAlertDialog(){
        Log.i(TAG, "PermissionActivity showPermissionAlertDialog");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getTextByKey("netease_oversea__permission_title"));
        alertDialogBuilder.setMessage(getTextByKey("netease_oversea__permission_explain"));
        // Not cancelable, so the only way out is the button that triggers the permission request.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getTextByKey("netease_oversea__permission_IKonw"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionRequestCode);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // 再次提示或前往设置页
    public void showPermissionAlertDialogAgain(boolean isShowAgain){
        Log.i(TAG, "PermissionActivity showPermissionAlertDialogAgain");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getTextByKey("netease_oversea__permission_Tips"));
        alertDialogBuilder.setMessage(getTextByKey("netease_oversea__permission_Storage"));
        alertDialogBuilder.setCancelable(false);
        // The flag picks both the button label and its action: true asks again, false opens the
        // settings page.
        alertDialogBuilder.setPositiveButton(getTextByKey(isShowAgain?"netease_oversea__permission_Open":"netease_oversea__permission_Setting"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isShowAgain) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionRequestCode);
                } else {
                    jumpToAppSettingsPage();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getTextByKey("netease_oversea__permission_Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ends the app outright when the user refuses, since no path continues without the
                // permission.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void requestPermission(String permission,int requestCode) {
        requestPermissions(new String[]{permission},requestCode);
    }

    private void requestPermission(String permission) {
        // Uses request code 0, which onRequestPermissionsResult does not handle.
        requestPermissions(new String[]{permission},0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { // 权限申请结果回调
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "PermissionActivity onRequestPermissionsResult" + requestCode);
        if (requestCode == permissionRequestCode){
            // An empty array means the request was interrupted, and then nothing is shown.
            if (permissions.length > 0){
                // Only one permission is ever requested here, so the first result is the only one
                // checked.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED){
                    // After a denial, true means the user may still be asked; false means "don't
                    // ask again" was chosen and only the settings page can grant it.
                    boolean ifShowAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE); // 是否还提示
                    showPermissionAlertDialogAgain(ifShowAgain);
                } else {
                    Intent intent = new Intent(PermissionActivity.this, AndroidPlugin.class);
                    startActivity(intent);
                }

            }
        }
    }
    // 前往应用配置页
    public void jumpToAppSettingsPage() {
        try {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // GINGERBREAD is API 9 and FROYO is API 8, so the two branches together cover every
            // SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
            }
            this.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the settings screen opened, because a failure to start it is only
        // logged.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
