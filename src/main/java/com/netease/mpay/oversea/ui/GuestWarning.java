/*
 * Shows a dialog that the back key and outside taps can't dismiss, warning that a guest account
 * lives only on this device. Either button records the confirmation in SessionManager, so
 * needsGuestConfirm returns false from then on for this app's storage, and then tells the callback
 * whether the player chose to exit.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.session.SessionManager;

/**
 * Warns, once, that a guest account lives only on this device.
 */
public class GuestWarning {
    public interface Callback {
        /** @param exit whether the player chose to leave the game rather than go on */
        void onConfirm(boolean exit);
    }

    public static void show(final Activity activity, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.netease_mpay_oversea__guest_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.netease_mpay_oversea__guest_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.getInstance().setGuestConfirmed(activity);
                        callback.onConfirm(false);
                    }
                })
                .setNegativeButton(R.string.netease_mpay_oversea__guest_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exiting also counts as confirmed, so the warning is not shown again even
                        // when the player leaves.
                        SessionManager.getInstance().setGuestConfirmed(activity);
                        callback.onConfirm(true);
                    }
                })
                .show();
    }
}
