/*
 * Runs one account login request as a background task and turns server-side binding requirements
 * into dialogs. requestLogin takes the account id from the task config, then executeLogin traces
 * the start, sends the login API request and, for cacheable requests, builds the UserRecord to
 * persist and refreshes the session cookie. runTask hands the base task a LoginTaskCallback, which
 * reads mCache, mUserRecord and mAccountId set here to save the record and notify the listener.
 * handleError intercepts email- and passport-binding errors, stores any bind ticket in the shared
 * session bind state, and launches a bind-with-ticket login whose outcome is routed back to a
 * callback.
 */
package com.netease.mpay.oversea.login.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResUtils;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.data.Database;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.data.model.UserRecord;
import com.netease.mpay.oversea.data.record.AccountEntry;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.login.api.request.CookieRequest;
import com.netease.mpay.oversea.login.api.request.LoginApiRequest;
import com.netease.mpay.oversea.login.api.response.CookieResponse;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.session.SessionManager;
import com.netease.mpay.oversea.task.ApiError;
import com.netease.mpay.oversea.task.ApiException;
import com.netease.mpay.oversea.task.BaseTask;
import com.netease.mpay.oversea.task.RequestExecutor;
import com.netease.mpay.oversea.task.TaskCallback;
import com.netease.mpay.oversea.task.TaskHandle;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.trackers.EventTracker;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.ui.TransmissionData.LoginData;
import com.netease.mpay.oversea.ui.listener.LoginListener;
import com.netease.mpay.oversea.widget.ProgressDialogFactory;
import com.netease.mpay.oversea.widget.dialog.AlertDialogs;
import com.netease.mpay.oversea.widget.util.Logger;

import org.json.JSONObject;

/**
 * Typed on LoginResponse so the base task's success path carries the parsed login response;
 * subclasses may override doLogin or traceLoginStart, while requestLogin and runTask are final.
 */
public class LoginTask extends BaseTask<LoginResponse> {
    /**
     * Copied from the request; its origin is attached to every bind-with-ticket login started by
     * the dialogs below.
     */
    protected LoginType mLoginType;
    /**
     * Built in attachSessionInfo only for cacheable requests, so it stays null for other requests
     * or when doLogin throws; LoginTaskCallback and ConfirmCallback save it on success.
     */
    protected UserRecord mUserRecord;
    protected LoginRequest mRequest;
    /**
     * Receives the final success or failure from LoginTaskCallback; the passport fallback paths
     * also hand it straight to a BindLoginTask.
     */
    protected LoginListener mCallback;
    /**
     * Set at the start of requestLogin, before the request is built, because LoginApiRequest and
     * every onLoginSuccess call read it.
     */
    protected String mAccountId;
    /**
     * Mirrors request.cacheable once a response arrives; it stays false when the request throws,
     * so the callbacks then skip saving mUserRecord.
     */
    protected boolean mCache;

    /**
     * The request's account type is pushed into the shared session before any request runs; a
     * progress dialog is created here only when showProgress is true.
     */
    public LoginTask(Activity activity, String app, LoginRequest request, boolean showProgress, LoginListener listener) {
        super(activity, app, request.userKey, null);
        this.mRequest = request;
        this.mLoginType = request.loginType;
        this.mCallback = listener;
        SessionManager.getInstance().setAccountType(mRequest.accountType);
        if (showProgress) {
            mProgressDialog = ProgressDialogFactory.getInstance().create(activity);
        }
        Logger.log("Event:LoginTask:" + listener);
    }


    /**
     * Forced passport binding: shows the bind hint with a single bind button, passing null for the
     * second button's text and listener. Confirming opens a passport bind-with-ticket login; its
     * response, a null user when its dialog finishes, a failure and a logout are each mapped onto
     * the task callback.
     */
    private void showPassportBindOnly(final ApiError error, final TaskCallback<LoginResponse> callback) {

        String bindText = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__go_bind);
        ResUtils.getString(mActivity, R.string.netease_mpay_oversea__confirm_cancel);
        final String bindTargetString = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__bind_passport_hint);

        // Writes the same ticket that handleError has already stored from this error's data.
        if (error.getData() != null) {
            SessionManager.getInstance().getBindState().setTicket(error.getData().optString("bind_ticket", null));
        }

        EventTracker.getInstance().trackShow(mActivity, "passport_bind");
        AlertDialogs.create(mActivity, bindTargetString, bindText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.getInstance().trackClick(mActivity, "passport_bind", "passport_bind_confirm");
                // The bind login is tagged with the origin of the login that triggered it.
                ActivityLauncher.startLogin(mActivity, new LoginData(LoginType.BIND_WITH_TICKET.withOrigin(mLoginType.origin), null,
                        new LoginCallback() {
                            @Override
                            public void onResponse(LoginResponse data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                // Only a null user counts as a cancellation; a non-null user
                                // produces no callback here.
                                if (user == null) {
                                    callback.onFailed(ApiError.CANCELLED, new ApiError(ApiError.CANCELLED, ""));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, int extra) {
                                callback.onFailed(errorCode, new ApiError(errorCode, ""));
                            }

                            @Override
                            public void onUserLogout() {
                                // Logout during binding uses 10005 as both the callback code and
                                // the error code.
                                callback.onFailed(10005, new ApiError(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {
                            }

                        }.setBinding(true))
                        .setAccountType(AccountType.NT_PASSPORT)
                        .setForceBind(true));
            }
        }, null, null).show();
    }

    /**
     * Email binding: stores any bind ticket from the error, then shows the email-bind hint with
     * bind and cancel buttons. Cancel reports the original error code with a CANCELLED error; bind
     * opens an email bind-with-ticket login whose outcomes are mapped onto the task callback.
     */
    private void showEmailBindDialog(final int code, ApiError error, final TaskCallback<LoginResponse> callback) {
        String bindText = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__go_bind);
        String cancelText = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__confirm_cancel);
        final String bindTargetString = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__force_bind_email_account_hint);

        if (error.getData() != null) {
            SessionManager.getInstance().getBindState().setTicket(error.getData().optString("bind_ticket", null));
        }

        AlertDialogs.create(mActivity, bindTargetString, bindText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the passport dialogs, the hint text is also passed into LoginData.
                ActivityLauncher.startLogin(mActivity, new LoginData(LoginType.BIND_WITH_TICKET.withOrigin(mLoginType.origin), bindTargetString,
                        new LoginCallback() {
                            @Override
                            public void onResponse(LoginResponse data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                if (user == null) {
                                    callback.onFailed(ApiError.CANCELLED, new ApiError(ApiError.CANCELLED, ""));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, int extra) {
                                // The callback code stays the screen's errorCode, but the ApiError
                                // is remapped: 1000 becomes CANCELLED with an empty message,
                                // anything else becomes 10001 with the screen's message. E.g.
                                // errorCode 1000 gives onFailed(1000, ApiError(CANCELLED, ""));
                                // errorCode 5 gives onFailed(5, ApiError(10001, errorMessage)).
                                callback.onFailed(errorCode, new ApiError(errorCode == 1000 ? ApiError.CANCELLED : 10001, errorCode == 1000 ? "" : errorMessage));
                            }

                            @Override
                            public void onUserLogout() {
                                // Logout is reported with callback code 100 and error code 10005.
                                callback.onFailed(100, new ApiError(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {
                            }

                        }.setBinding(true))
                        .setAccountType(AccountType.NT_EMAIL)
                        .setForceBind(true));
            }
        }, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback code is the one handleError received; only the ApiError carries
                // CANCELLED.
                callback.onFailed(code, new ApiError(ApiError.CANCELLED, ""));
            }
        }).show();
    }

    /**
     * Optional passport binding, reached only after handleError stored a non-empty ticket. Confirm
     * opens the passport bind screen. Both cancelling the dialog and a failure from the bind
     * screen start a BindLoginTask with the same passport bind-with-ticket request, and that task
     * reports to mCallback instead of the task callback.
     */
    private void showBindPassportDialog(final ApiError error, final TaskCallback<LoginResponse> callback) {
        String bindText = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__go_bind);
        String cancelText = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__confirm_cancel);

        final String bindTargetString = ResUtils.getString(mActivity, R.string.netease_mpay_oversea__bind_passport_hint);


        EventTracker.getInstance().trackShow(mActivity, "passport_bind");
        AlertDialogs.create(mActivity, bindTargetString, bindText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.getInstance().trackClick(mActivity, "passport_bind", "passport_bind_confirm");
                ActivityLauncher.startLogin(mActivity, new LoginData(LoginType.BIND_WITH_TICKET.withOrigin(mLoginType.origin), null,
                        new LoginCallback() {
                            @Override
                            public void onResponse(LoginResponse data) {
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                if (user == null) {
                                    callback.onFailed(ApiError.CANCELLED, new ApiError(ApiError.CANCELLED, ""));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, int extra) {
                                // binding failed: fall back to a passport login that binds with the ticket
                                LoginRequest bindRequest = LoginRequest.create(AccountType.NT_PASSPORT, mRequest.guestId, mRequest.account, mRequest.credential, mRequest.userKey, true, LoginType.BIND_WITH_TICKET.withOrigin(mLoginType.origin), mRequest.params);
                                // The outer task's activity and app id are named explicitly from
                                // inside the anonymous callback; on this path the task callback
                                // passed to this method receives nothing.
                                new BindLoginTask(LoginTask.this.mActivity, LoginTask.this.mAppId, bindRequest, true, mCallback).start();
                            }

                            @Override
                            public void onUserLogout() {
                                callback.onFailed(10005, new ApiError(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {
                            }

                        }.setBinding(true))
                        .setAccountType(AccountType.NT_PASSPORT)
                        .setForceBind(true));
            }
        }, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.getInstance().trackClick(mActivity, "passport_bind", "passport_bind_cancel");
                // Same arguments as the onFailure path above, so declining the dialog and a failed
                // bind both continue with the same passport bind login.
                LoginRequest bindRequest = LoginRequest.create(AccountType.NT_PASSPORT, mRequest.guestId, mRequest.account, mRequest.credential, mRequest.userKey, true, LoginType.BIND_WITH_TICKET.withOrigin(mLoginType.origin), mRequest.params);
                new BindLoginTask(mActivity, mAppId, bindRequest, true, mCallback).start();
            }
        }).show();
    }

    /**
     * Only tracked login types are traced: token logins record a token-verify start, all others a
     * get-token start under the account type's trace name. An ApiException thrown here, for
     * example by an override, stops executeLogin before doLogin runs.
     */
    protected void traceLoginStart(LoginRequest request, BaseTask.TaskContext context) throws ApiException {
        if (LoginType.isTracked(request.loginType)) {
            if (AccountType.TOKEN == request.accountType) {
                Monitor.getInstance().traceTokenVerifyStart(request.loginType.name());
            } else {
                Monitor.getInstance().traceGetTokenStart(request.loginType.name(), request.accountType.getTraceName(), false);
            }
        }
    }

    /**
     * Records a get-token finish with an empty uid, the value 10 and the error code, again only
     * for tracked login types.
     */
    @Override
    protected void traceTokenDone(int errorCode) {
        if (LoginType.isTracked(mRequest.loginType)) {
            Monitor.getInstance().traceGetTokenDone(mRequest.loginType.name(), mRequest.accountType.getTraceName(), "", 10, errorCode, false);
        }
    }

    /**
     * The order matters: tracing starts first, and attachSessionInfo runs only after doLogin
     * returns, so a thrown ApiException leaves mCache and mUserRecord unset.
     */
    protected LoginResponse executeLogin(BaseTask.TaskContext context) throws ApiException {
        traceLoginStart(mRequest, context);
        LoginResponse response = doLogin(context);
        attachSessionInfo(context, response);
        return response;
    }

    /**
     * Sends a LoginApiRequest built from mAccountId and the request through RequestExecutor; a
     * failure surfaces as ApiException, so attachSessionInfo is skipped.
     */
    protected LoginResponse doLogin(BaseTask.TaskContext context) throws ApiException {
        return new RequestExecutor<LoginResponse>(mActivity, mAppId, context).execute(new LoginApiRequest(mAccountId, mRequest));
    }


    /**
     * Final entry point used by the base task; mAccountId has to be set before executeLogin
     * because doLogin and the success callbacks read it.
     */
    @Override
    protected final LoginResponse requestLogin(BaseTask.TaskContext context) throws ApiException {
        mAccountId = context.getConfig().accountId;
        return executeLogin(context);
    }

    /**
     * Fills mCache and mUserRecord from the response, merging cached data for the same uid, and
     * fetches a cookie when one is needed.
     */
    private void attachSessionInfo(BaseTask.TaskContext context, LoginResponse data) {

        // Non-cacheable requests leave mUserRecord null and skip the cached-data merge and the
        // cookie fetch.
        mCache = mRequest.cacheable;
        if (mCache) {
            UserRecord cachedData = null;
            // Game-scoped logins look up the cached user by the request's user key in the accounts
            // table; other logins use the last saved user.
            if (LoginType.isGameScoped(mRequest.loginType)) {
                AccountEntry entry = new Database(mActivity, mAppId).accounts().find(mRequest.userKey);
                if (entry != null) {
                    cachedData = entry.getUser();
                }
            } else {
                cachedData = new Database(mActivity, mAppId).users().getLast();
            }
            AccountType sessionType = mRequest.accountType;
            // Cached values are merged only for the same uid. A TOKEN request takes the cached
            // account type instead, so e.g. a token login whose cached record is a passport
            // account is saved as a passport account.
            if (null != cachedData && data.uid.equals(cachedData.uid)) {
                if (AccountType.TOKEN == sessionType) {
                    sessionType = cachedData.accountType;
                }
                // An empty avatar in the response keeps the cached one rather than clearing it.
                if (TextUtils.isEmpty(data.avatar)) {
                    data.avatar = cachedData.avatar;
                }
            }
            // The setters after from(cachedData) apply the response's avatar, login type, contact,
            // real-name and extra fields to the record.
            mUserRecord = new UserRecord.Builder(data.uid, data.account,
                    data.nickname, data.token, sessionType,
                    data.channel, data.boundTypes, data.flags)
                    .from(cachedData)
                    .avatar(data.avatar)
                    .loginType(mLoginType)
                    .email(data.email)
                    .mobile(data.mobile)
                    .realNameStatus(data.realNameStatus)
                    .realNameSource(data.realNameSource)
                    .extra(data.extra)
                    .build();
            // The response gets the record's account type, so the listener sees the type that is
            // saved, including one taken from the cache for token logins.
            data.accountType = mUserRecord.accountType;

            // The cookie comes from the record first, then from the session's cookie store for
            // this uid and account type.
            String cookie = mUserRecord.cookie;
            if (TextUtils.isEmpty(cookie)) {
                cookie = SessionManager.getInstance().getCookie(mUserRecord.uid, mUserRecord.accountType);
            }
            boolean noCookie = TextUtils.isEmpty(cookie);


            try {
                // A cookie is requested when status is 2, the server asks for a refresh with
                // refreshCookie 1, or none is held; e.g. status 1, refreshCookie 0 and a stored
                // cookie skip the request.
                if (data.status == 2 || data.refreshCookie == 1 || noCookie) {
                    CookieResponse cookieResponse = new RequestExecutor<CookieResponse>(mActivity, mAppId, context)
                            .execute(new CookieRequest(context.getConfig().accountId, data.uid, data.account));
                    SessionManager.getInstance().saveCookies(mUserRecord.uid, cookieResponse);
                    // The cookie is chosen by sessionType, which after a token merge can differ
                    // from the request's account type.
                    mUserRecord.cookie = cookieResponse.getCookie(sessionType);
                }
            } catch (Throwable ie) {
                // a failed cookie refresh does not fail the login
            }
        }
    }

    /**
     * Acts only on error 10013; the account is the value of the first "user_id" param of the
     * request. When the current stored user has that uid it is set current again. Otherwise only
     * guest requests change storage: a current guest with the request's guest id stays current,
     * and in any other case remove is called with the request's guest id. E.g. a guest request
     * whose current user is a passport account removes that guest id.
     */
    @Override
    protected void handleTokenInvalid(ApiError error, BaseTask.TaskContext context) {
        if (10013 == error.code) {
            UserRecord cachedData = context.storage.users().getCurrent();
            String account = null;
            for (RequestParam p : mRequest.params) {
                if ("user_id".equals(p.getName())) {
                    account = p.getValue();
                    break;
                }
            }
            if (TextUtils.isEmpty(account) || null == cachedData || !TextUtils.equals(cachedData.uid, account)) {
                if (mRequest.accountType == AccountType.GUEST) {
                    if (null == cachedData || cachedData.accountType != AccountType.GUEST || !TextUtils.equals(cachedData.guestId, mRequest.guestId)) {
                        context.storage.users().remove(mRequest.guestId);
                    } else {
                        context.storage.users().setCurrent(cachedData);
                    }
                }
            } else {
                context.storage.users().setCurrent(cachedData);
            }
        }
    }

    /**
     * The callback argument is replaced by a LoginTaskCallback bound to this task and handle, so
     * results reach mCallback only through that class.
     */
    @Override
    protected final void runTask(TaskHandle<LoginResponse> handle, TaskCallback<LoginResponse> callback) {
        super.runTask(handle, new LoginTaskCallback(this, mActivity, mAppId, mLoginType, handle));
    }

    /**
     * Email binding is checked before passport binding. A passport-bind error with no data or no
     * bind_ticket falls through to the base handling; with a ticket, force_bind picks the
     * bind-only dialog over the one that can be declined. true is returned whenever a dialog is
     * shown.
     */
    @Override
    protected boolean handleError(int code, ApiError error, final TaskCallback<LoginResponse> callback) {
        if (error.needBindEmail()) {
            showEmailBindDialog(code, error, callback);
            return true;
        } else if (error.needBindPassport()) {
            JSONObject data = error.getData();
            boolean forceBind = false;
            String ticket = null;
            if (data != null) {
                forceBind = data.optBoolean("force_bind", false);
                ticket = data.optString("bind_ticket", null);
                // Stored even when null, which overwrites any earlier ticket in the shared bind
                // state.
                SessionManager.getInstance().getBindState().setTicket(ticket);
            }

            if (TextUtils.isEmpty(ticket)) {
                return super.handleError(code, error, callback);
            }

            if (forceBind) {
                showPassportBindOnly(error, callback);
            } else {
                showBindPassportDialog(error, callback);
            }

            return true;
        } else {
            return super.handleError(code, error, callback);
        }
    }
}
