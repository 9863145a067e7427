package com.netease.mpay.oversea.task;

import android.app.Activity;

import com.netease.mpay.oversea.net.api.ApiRequest;

/**
 * Runs a request for a task: the server's error answer, or no answer, becomes an ApiException.
 */
public class RequestExecutor<T> {
    private final Activity activity;

    public RequestExecutor(Activity activity, String appId, BaseTask.TaskContext context) {
        this.activity = activity;
    }

    public T execute(ApiRequest<T> request) throws ApiException {
        try {
            return request.execute(activity);
        } catch (ApiRequest.ServerError e) {
            // The server's own "code" wins; without one, the status from the error is used. A
            // missing reason becomes "".
            throw new ApiException(new ApiError(e.body.optInt("code", e.status), e.body.optString("reason"), e.body));
        } catch (Exception e) {
            // Any other failure, including no connection, becomes the SDK's NO_ANSWER code with
            // the exception's text.
            throw new ApiException(new ApiError(ApiError.NO_ANSWER, String.valueOf(e)));
        }
    }
}
