/*
 * Robolectric tests of PermissionActivity's storage permission flow, driven through the dialogs it
 * shows. A first run explains why storage is needed and then requests it with request code 99; a
 * grant opens AndroidPlugin, and a result with no entries does nothing. A denial the system still
 * lets the app ask about leads to a second dialog that asks again. From the second build onward
 * the activity offers Settings or Cancel, and both buttons end the process, which clickAndQuit
 * turns into an exception so the JVM keeps running.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Clicks a button on the newest dialog, then idles the main looper so the posted click handler
     * runs before the caller checks anything.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Clicks the button and expects the app to quit, which the test keeps from ending the JVM. */
    private static void clickAndQuit(int button) {
        // The previous manager is kept so finally can restore it, whatever the click does.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Only exit checks are refused; every other check passes silently, so the click's
                // other work still runs.
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            click(button);
            // Reached only if the click returned without trying to exit.
            throw new AssertionError("did not quit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void firstRunExplainsAndRequests() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("storage access"));
        assertEquals("I know", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button must request storage with request code 99.
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantOpensTheGameAndNoEntriesDoNothing() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Empty permission and result arrays must neither start an activity nor replace the first
        // dialog.
        activity.onRequestPermissionsResult(99, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

        activity.onRequestPermissionsResult(99, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AndroidPlugin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denialAsksAgainWhileItMay() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The system would still let the app ask, so a denial leads to asking again rather than to
        // settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(99, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(again).getTitle().toString());
        assertEquals("Allow", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void laterRunsSendToSettingsOrQuit() {
        // The first build uses up the first run, so the second build sees a later run.
        Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        clickAndQuit(DialogInterface.BUTTON_POSITIVE);
        // The settings page must be started before the process exits.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        clickAndQuit(DialogInterface.BUTTON_NEGATIVE);
        // Cancel exits without starting anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
