package com.netease.mpay.oversea.login.bind;

import android.app.Activity;

import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.ui.listener.LoginListener;

/**
 * The login that binds an account with the ticket the bind state holds.
 */
public class BindLoginTask extends LoginTask {
    /**
     * Adds nothing to LoginTask; the ticket is added when LoginApiRequest sees a bind login type.
     */
    public BindLoginTask(Activity activity, String app, LoginRequest request, boolean showProgress, LoginListener listener) {
        super(activity, app, request, showProgress, listener);
    }
}
