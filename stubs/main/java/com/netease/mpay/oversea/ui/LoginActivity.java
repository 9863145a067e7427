/*
 * Stand-in for the account SDK's login and bind screen (plain): it shows nothing and does what
 * the player would. It logs in with the screen's login type, a bind with the ticket the bind state
 * holds, through the account server, then answers the screen's callback: the answer and the player,
 * or the failure. Back closes it with no player.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.api.request.LoginApiRequest;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.net.TaskRunner;
import com.netease.mpay.oversea.task.ApiException;
import com.netease.mpay.oversea.task.BaseTask;
import com.netease.mpay.oversea.task.RequestExecutor;

public class LoginActivity extends Activity {
    private TransmissionData.LoginData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = TransmissionData.take(getIntent().getIntExtra(TransmissionData.EXTRA_ID, 0));
        final String appId = getPackageName();
        final LoginRequest request = LoginRequest.create(data.accountType, null, null, null, null, false, data.loginType, null);
        TaskRunner.execute(() -> {
            try {
                LoginResponse response = new RequestExecutor<LoginResponse>(this, appId, null)
                        .execute(new LoginApiRequest(appId, request));
                runOnUiThread(() -> {
                    User user = new User(response.uid, response.account);
                    data.callback.onResponse(response);
                    data.callback.onLoginSuccess(user);
                    data.callback.onDialogFinish(user);
                    finish();
                });
            } catch (ApiException e) {
                runOnUiThread(() -> {
                    data.callback.onFailure(e.error.code, e.error.message, 0);
                    finish();
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        data.callback.onDialogFinish(null);
        finish();
    }
}
