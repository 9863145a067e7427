/*
 * Builds the caller's JSON answer string. Both public variants and the exception case go through
 * one builder, with a list of ids becoming a JSON array.
 */
package com.netease.environment.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The caller's answer: {"code", "message", "regexId", "tag"}; regexId is "-1" or the ids that
 * matched.
 */
public class JsonUtils {
    public static String getResultJsonString(int code, String message, String regexId, String tag) {
        return result(code, message, regexId, tag);
    }

    public static String getResultJsonString(int code, String message, List<String> matchedRegexIds, String tag) {
        return result(code, message, new JSONArray(matchedRegexIds), tag);
    }

    /** Code 500 with the exception as the message. */
    public static String getExceptionJsonString(Exception e, String tag) {
        // String.valueOf gives the class name and message, for example
        // "java.lang.IllegalStateException: bad".
        return result(500, String.valueOf(e), "-1", tag);
    }

    private static String result(int code, String message, Object regexId, String tag) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("regexId", regexId)
                    .put("tag", tag).toString();
        } catch (JSONException e) {
            // The fallback keeps only the code and tag.
            return "{\"code\":500,\"tag\":\"" + tag + "\"}";
        }
    }
}
