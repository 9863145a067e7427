/*
 * A task's answer: its result, or its failure code and error.
 */
package com.netease.mpay.oversea.task;

public interface TaskCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, ApiError error);
}
