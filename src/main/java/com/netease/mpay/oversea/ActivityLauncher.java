/*
 * Starts the login and real-name screens. The login data is held in TransmissionData, and only the
 * id that put returns travels in the intent, so the started screen finds its data by that id.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.realname.RealNameMode;
import com.netease.mpay.oversea.ui.LoginActivity;
import com.netease.mpay.oversea.ui.RealNameActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.TransmissionData.LoginData;

/**
 * Opens the SDK's screens, handing them their data through TransmissionData.
 */
public class ActivityLauncher {
    public static void startLogin(Activity activity, LoginData data) {
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .putExtra(TransmissionData.EXTRA_ID, TransmissionData.put(data)));
    }

    public static void startVerify(Activity activity, RealNameMode mode, LoginData data) {
        // Also passes the mode's value under RealNameMode.EXTRA_MODE.
        activity.startActivity(new Intent(activity, RealNameActivity.class)
                .putExtra(TransmissionData.EXTRA_ID, TransmissionData.put(data))
                .putExtra(RealNameMode.EXTRA_MODE, mode.mode));
    }
}
