package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.data.Database;
import com.netease.mpay.oversea.login.bind.BaseLoginCallback;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.net.TaskRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task of the account SDK: its request runs off the main thread, and its result, or its error
 * after the token and error handling, comes back on the main thread. A guest login's success goes
 * to the login callback's guest answer.
 */
public abstract class BaseTask<T> {
    /**
     * Process-wide, so every started task gets a new code, counting from 1.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger();

    protected final Activity mActivity;
    public final String mAppId;
    protected final String mUserKey;
    protected Dialog mProgressDialog;
    private final TaskContext context;

    /**
     * The game's settings and storage that a task runs with.
     */
    public static class TaskContext {
        public final Database storage;
        private final Config config;

        public static class Config {
            /** The game's id in the account system. */
            public final String accountId;

            /**
             * The account id is the appId the task was built with.
             */
            Config(String accountId) {
                this.accountId = accountId;
            }
        }

        public TaskContext(Activity activity, String appId) {
            storage = new Database(activity, appId);
            config = new Config(appId);
        }

        public Config getConfig() {
            return config;
        }
    }

    /**
     * @param context the task's context, or null for the game's own
     */
    public BaseTask(Activity activity, String appId, String userKey, TaskContext context) {
        mActivity = activity;
        mAppId = appId;
        mUserKey = userKey;
        // Without a given context, each task builds its own storage and config from the activity
        // and appId.
        this.context = context != null ? context : new TaskContext(activity, appId);
    }

    public void start() {
        runTask(new TaskHandle<T>(requestCodes.incrementAndGet()), null);
    }

    /**
     * Runs off the main thread. Throw ApiException to report failure; the result is handed back on
     * the main thread.
     */
    protected abstract T requestLogin(TaskContext context) throws ApiException;

    protected void runTask(TaskHandle<T> handle, final TaskCallback<T> callback) {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        // Bound to the main looper, so results land on the main thread whatever thread called
        // runTask.
        final Handler main = new Handler(Looper.getMainLooper());
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = requestLogin(context);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            deliver(result, callback);
                        }
                    });
                } catch (final ApiException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            // Token handling and the trace run before the callback, so the
                            // callback sees their effects.
                            handleTokenInvalid(e.error, context);
                            traceTokenDone(e.error.code);
                            handleError(e.error.code, e.error, callback);
                        }
                    });
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(T result, TaskCallback<T> callback) {
        // A guest login's callback gets the user key along with the result.
        if (callback instanceof BaseLoginCallback && ((BaseLoginCallback<T>) callback).type == LoginType.GUEST) {
            ((BaseLoginCallback<T>) callback).onGuestSuccess(mUserKey, result);
        } else {
            callback.onSuccess(result);
        }
    }

    private void dismissProgress() {
        // The dialog may already be gone if it was never shown or was dismissed elsewhere.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns whether the error was taken care of; by default the callback fails with it.
     */
    protected boolean handleError(int code, ApiError error, TaskCallback<T> callback) {
        callback.onFailed(code, error);
        return true;
    }

    protected void handleTokenInvalid(ApiError error, TaskContext context) {
    }

    protected void traceTokenDone(int errorCode) {
    }
}
