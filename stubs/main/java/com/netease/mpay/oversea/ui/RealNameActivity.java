/*
 * Stand-in for the account SDK's real-name screen (plain): it shows nothing and completes the
 * real-name step for the player of the last login answer, as verified (status 0) by this screen.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.realname.model.RealNameInfo;
import com.netease.mpay.oversea.session.SessionManager;

public class RealNameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransmissionData.LoginData data = TransmissionData.take(getIntent().getIntExtra(TransmissionData.EXTRA_ID, 0));
        LoginResponse last = SessionManager.getInstance().getLastResponse();
        data.realNameCallback.onUserInfo(last.uid, last.account, new RealNameInfo(0, "real_name_screen"));
        finish();
    }
}
