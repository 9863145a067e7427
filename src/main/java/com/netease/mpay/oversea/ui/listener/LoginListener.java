/*
 * Told how a login ends: success with account id, response and guest flag, or a failure code, a
 * cancel or an error.
 */
package com.netease.mpay.oversea.ui.listener;

import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.task.ApiError;

/**
 * The game's listener for a login.
 */
public interface LoginListener {
    void onLoginSuccess(String accountId, LoginResponse response, boolean guest);

    void onLoginFailed(int code, ApiError error);

    void onLoginCancel(ApiError error);

    void onLoginError(ApiError error);
}
