package com.netease.mpay.oversea.task;

import org.json.JSONObject;

/**
 * An error of the account SDK: the server's code and reason with its whole answer, or one of the
 * SDK's own codes (10 no answer, 10001 failed, 10003 cancelled, 10005 logged out, 10013 token
 * invalid).
 */
public class ApiError {
    /**
     * The SDK's own code when the request got no usable answer.
     */
    public static final int NO_ANSWER = 10;
    public static final int CANCELLED = 10003;
    /** The server asks for the account to be bound to an email first. */
    public static final int BIND_EMAIL = 1401;
    /** The server asks for the account to be bound to a passport first. */
    public static final int BIND_PASSPORT = 1402;

    public final int code;
    public final String message;
    /**
     * The server's whole answer, or null for the SDK's own errors made with two arguments.
     */
    private final JSONObject data;

    public ApiError(int code, String message) {
        this(code, message, null);
    }

    public ApiError(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean needBindEmail() {
        return code == BIND_EMAIL;
    }

    public boolean needBindPassport() {
        return code == BIND_PASSPORT;
    }

    @Override
    public String toString() {
        // For example ApiError(1401, "bind") gives "ApiError(1401, bind)".
        return "ApiError(" + code + ", " + message + ")";
    }
}
