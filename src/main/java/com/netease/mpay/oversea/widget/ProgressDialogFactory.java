/*
 * One shared factory builds a fresh spinner dialog on each call.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The spinner shown while a task waits for the server.
 */
public class ProgressDialogFactory {
    private static final ProgressDialogFactory instance = new ProgressDialogFactory();

    public static ProgressDialogFactory getInstance() {
        return instance;
    }

    public Dialog create(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // The back key and outside taps can't close it, so it stays up until code dismisses it, as
        // BaseTask does when the answer arrives.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        return dialog;
    }
}
