/*
 * Receives the outcome of a LoginTask and turns it into tracing, session updates and a call on the
 * task's listener. Successes with real-name status 300 first open a verify screen whose
 * UserInfoCallback re-enters handleLoginSuccess, and cacheable guest successes may first show a
 * guest warning handled by ConfirmCallback. The success, failure, error and cancel paths mark the
 * shared bind state complete, failed or cancelled, and cacheable logins save the task's user
 * record before the listener is told.
 */
package com.netease.mpay.oversea.login.bind;

import android.app.Activity;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.data.Database;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.realname.RealNameMode;
import com.netease.mpay.oversea.session.SessionManager;
import com.netease.mpay.oversea.task.ApiError;
import com.netease.mpay.oversea.task.TaskHandle;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.ui.GuestWarning;
import com.netease.mpay.oversea.ui.TransmissionData.LoginData;

class LoginTaskCallback extends BaseLoginCallback<LoginResponse> {
    /**
     * Source of the request, cache flag, user record, account id and listener read here; those
     * task fields are filled while the request runs.
     */
    final LoginTask loginTask;
    /**
     * Its requestCode is the failure code UserInfoCallback uses.
     */
    final TaskHandle handle;

    LoginTaskCallback(LoginTask loginTask, Activity activity, String app, LoginType type, TaskHandle handle) {
        super(activity, app, type);
        this.loginTask = loginTask;
        this.handle = handle;
    }

    @Override
    public void onSuccess(LoginResponse data) {
        // The response is stored in the session before either branch runs.
        SessionManager.getInstance().setLastResponse(data);
        // 300: real-name registration has to be completed first
        if (data.realNameStatus == 300) {
            // Verification continues in UserInfoCallback with this same data, which ends in
            // handleLoginSuccess or onFailure.
            ActivityLauncher.startVerify(activity, RealNameMode.of(300), new LoginData(LoginType.LOGIN_REGISTER_LVU, new UserInfoCallback(this, data)).setFromLogin(true));
        } else {
            handleLoginSuccess(data);
        }
    }

    /**
     * Package-private so UserInfoCallback can finish the login after verification.
     */
    void handleLoginSuccess(LoginResponse data) {
        if (LoginType.isTracked(loginTask.mRequest.loginType)) {
            if (AccountType.TOKEN == loginTask.mRequest.accountType) {
                Monitor.getInstance().traceTokenVerifyDone(loginTask.mRequest.loginType.name(), data.uid, 0);
            } else {
                Monitor.getInstance().traceGetTokenDone(loginTask.mRequest.loginType.name(), loginTask.mRequest.accountType.getTraceName(), data.uid, 0, 0, false);
            }
        }

        // Bind logins other than password reset mark the session as bound; the bind state is
        // completed for every login that reaches here.
        if (LoginType.isBind(loginTask.mRequest.loginType) && loginTask.mRequest.loginType != LoginType.BIND_RESET_PWD) {
            SessionManager.getInstance().setBound(true);
        }
        SessionManager.getInstance().getBindState().complete();


        if (null != loginTask.mCallback) {
            boolean isGuest = false;

            // A response whose only bound type is GUEST is reported as a guest and its account
            // type switched to GUEST; e.g. boundTypes {GUEST} gives true, while {GUEST,
            // NT_PASSPORT} or null gives false.
            if (null != data.boundTypes && data.boundTypes.size() == 1 && data.boundTypes.contains(AccountType.GUEST)) {
                isGuest = true;
                data.accountType = AccountType.GUEST;
            }

            if (loginTask.mCache) {
                // The status may have been updated by real-name verification after mUserRecord was
                // built, so it is copied in before the save.
                loginTask.mUserRecord.realNameStatus = data.realNameStatus;
                new Database(activity, loginTask.mAppId).users().save(loginTask.mUserRecord);
                loginTask.mCallback.onLoginSuccess(loginTask.mAccountId, data, isGuest);
            } else {
                loginTask.mCallback.onLoginSuccess(loginTask.mAccountId, data, isGuest);
            }
        }
    }

    /**
     * Traced under the guest trace name. When the request is cacheable and the session asks for
     * guest confirmation, saving and reporting are left to ConfirmCallback; otherwise the record
     * is saved first and the listener told at once, and non-cacheable guest logins report without
     * saving.
     */
    @Override
    public void onGuestSuccess(String account, LoginResponse data) {
        if (LoginType.isTracked(loginTask.mRequest.loginType)) {
            Monitor.getInstance().traceGetTokenDone(loginTask.mRequest.loginType.name(), AccountType.GUEST.getTraceName(), data.uid, 0, 0, false);
        }

        if (LoginType.isBind(loginTask.mRequest.loginType) && loginTask.mRequest.loginType != LoginType.BIND_RESET_PWD) {
            SessionManager.getInstance().setBound(true);
        }
        SessionManager.getInstance().getBindState().complete();

        if (null != loginTask.mCallback) {

            boolean needsConfirm;
            if (loginTask.mCache) {
                needsConfirm = SessionManager.getInstance().needsGuestConfirm(activity);
                if (!needsConfirm) {
                    new Database(activity, loginTask.mAppId).users().save(loginTask.mUserRecord);
                    loginTask.mCallback.onLoginSuccess(loginTask.mAccountId, data, true);
                } else {
                    GuestWarning.show(activity, new ConfirmCallback(this, data));
                }
            } else {
                loginTask.mCallback.onLoginSuccess(loginTask.mAccountId, data, true);
            }
        }
    }

    /**
     * Traced with the failure code, then the bind state is marked failed before the listener gets
     * the code and error.
     */
    @Override
    public void onFailure(int errorCode, ApiError error) {
        if (LoginType.isTracked(loginTask.mRequest.loginType)) {
            Monitor.getInstance().traceGetTokenDone(loginTask.mRequest.loginType.name(), loginTask.mRequest.accountType.getTraceName(), "", 10, errorCode, false);
        }

        SessionManager.getInstance().getBindState().fail();
        if (null != loginTask.mCallback) {
            loginTask.mCallback.onLoginFailed(errorCode, error);
        }
    }

    /**
     * Cancellation is traced with the value 100 in the error-code position.
     */
    @Override
    public void onCancel(ApiError error) {
        if (LoginType.isTracked(loginTask.mRequest.loginType)) {
            Monitor.getInstance().traceGetTokenDone(loginTask.mRequest.loginType.name(), loginTask.mRequest.accountType.getTraceName(), "", 10, 100, false);
        }

        SessionManager.getInstance().getBindState().cancel();
        if (null != loginTask.mCallback) {
            loginTask.mCallback.onLoginCancel(error);
        }
    }

    @Override
    public void onError(ApiError error) {
        if (LoginType.isTracked(loginTask.mRequest.loginType)) {
            // A null error is traced with 10 as its code and still passed on to the listener as
            // null.
            Monitor.getInstance().traceGetTokenDone(loginTask.mRequest.loginType.name(), loginTask.mRequest.accountType.getTraceName(), "", 10, error != null ? error.code : 10, false);
        }

        SessionManager.getInstance().getBindState().fail();
        if (null != loginTask.mCallback) {
            loginTask.mCallback.onLoginError(error);
        }
    }
}
