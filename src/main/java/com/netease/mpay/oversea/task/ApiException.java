/*
 * Wraps an ApiError to throw; the message is its toString text.
 */
package com.netease.mpay.oversea.task;

public class ApiException extends Exception {
    public final ApiError error;

    public ApiException(ApiError error) {
        super(error.toString());
        this.error = error;
    }
}
