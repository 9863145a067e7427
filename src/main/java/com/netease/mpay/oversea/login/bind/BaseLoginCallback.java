/*
 * A base for login task callbacks that splits TaskCallback.onFailed three ways by the error's
 * code. A cancelled error goes to onCancel and a no-answer error to onError. Any other error goes
 * to onFailure together with the task's code. Subclasses supply these handlers plus
 * onGuestSuccess. The app argument isn't kept.
 */
package com.netease.mpay.oversea.login.bind;

import android.app.Activity;

import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.task.ApiError;
import com.netease.mpay.oversea.task.TaskCallback;

/**
 * A login task's outcome: success (a guest login's through onGuestSuccess), failure, the player's
 * cancel, or no answer from the server.
 */
public abstract class BaseLoginCallback<T> implements TaskCallback<T> {
    public final Activity activity;
    public final LoginType type;

    public BaseLoginCallback(Activity activity, String app, LoginType type) {
        this.activity = activity;
        this.type = type;
    }

    public abstract void onGuestSuccess(String account, T data);

    public abstract void onFailure(int errorCode, ApiError error);

    public abstract void onCancel(ApiError error);

    public abstract void onError(ApiError error);

    @Override
    public void onFailed(int code, ApiError error) {
        // The error must be non-null, since its code is read before any branch.
        if (error.code == ApiError.CANCELLED) {
            onCancel(error);
        } else if (error.code == ApiError.NO_ANSWER) {
            onError(error);
        } else {
            onFailure(code, error);
        }
    }
}
