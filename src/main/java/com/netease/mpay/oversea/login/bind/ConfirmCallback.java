/*
 * When the user confirms the guest warning, saves the login task's pending user record to the
 * app's user store, then reports a guest login success to the task's listener.
 */
package com.netease.mpay.oversea.login.bind;

import com.netease.mpay.oversea.data.Database;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.ui.GuestWarning;

class ConfirmCallback implements GuestWarning.Callback {
    final LoginTaskCallback outer;
    final LoginResponse data;

    ConfirmCallback(LoginTaskCallback outer, LoginResponse data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void onConfirm(boolean exit) {
        new Database(outer.activity, outer.loginTask.mAppId).users().save(outer.loginTask.mUserRecord);
        outer.loginTask.mCallback.onLoginSuccess(outer.loginTask.mAccountId, data, true);
    }
}
