/*
 * Builds, without showing, an alert dialog with a message and one or two buttons.
 */
package com.netease.mpay.oversea.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogs {
    /**
     * A dialog that only its buttons close; a null negative text leaves that button out.
     */
    public static AlertDialog create(Activity activity, String message, String positive,
                                     DialogInterface.OnClickListener onPositive, String negative,
                                     DialogInterface.OnClickListener onNegative) {
        // A null onPositive listener still gives a button, which just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, onPositive);
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        // create() leaves showing to the caller, who must call show().
        return builder.create();
    }
}
