package com.netease.mpay.oversea;

import com.netease.mpay.oversea.login.api.response.LoginResponse;

/**
 * What a login or bind screen tells its caller: the server's answer, the player once logged in,
 * the screen closing (with no player when left without one), a failure, or a logout.
 */
public abstract class LoginCallback {
    public abstract void onResponse(LoginResponse data);

    public abstract void onDialogFinish(User user);

    public abstract void onFailure(int errorCode, String errorMessage, int extra);

    public abstract void onUserLogout();

    public abstract void onLoginSuccess(User user);

    /** Marks a screen that binds an account; the screen's login type tells it, so nothing reads the mark. */
    public LoginCallback setBinding(boolean binding) {
        // Returns the same callback unchanged, so it can be chained where the callback is made.
        return this;
    }
}
