/*
 * The base for calls to the account server. execute() takes the subclass's buildParams and
 * URL-encodes them into one form string. It sends that as a GET query or a POST body to the
 * configured server URL plus path, with getExtraParams as headers. It reads the body and passes
 * the parsed JSONObject to parseResponse. A non-2xx status raises ServerError instead. The helpers
 * accept a null object: the opt ones give the fallback, the find ones give null, and the get ones
 * throw JSONException.
 */
package com.netease.mpay.oversea.net.api;

import android.content.Context;

import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.session.SdkContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the account server (SdkContext's server URL): GET with its params in the query, or
 * POST with them as a form; the extra params go as headers. The server's JSON answer is parsed
 * into T.
 */
public abstract class ApiRequest<T> {
    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * Only GET and POST are acted on. Any other value sends neither a query nor a body.
     */
    private final int method;
    private final String path;

    /**
     * A status other than 2xx, with the server's JSON answer (empty when it sent none, or a page
     * that isn't JSON).
     */
    public static class ServerError extends IOException {
        public final int status;
        public final JSONObject body;

        public ServerError(int status, JSONObject body) {
            super("account server answered " + status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    /** The headers sent with the request. */
    public HashMap<String, String> getExtraParams(Context context) {
        // A subclass that overrides this without calling super drops the package-name header.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Package-Name", context.getPackageName());
        return headers;
    }

    protected abstract ArrayList<RequestParam> buildParams(Context context);

    protected abstract T parseResponse(Context context, JSONObject rawResponse) throws JSONException;

    /**
     * Sends the request and parses the answer; blocks, so it runs off the main thread.
     */
    public T execute(Context context) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (RequestParam param : buildParams(context)) {
            // Example: a="x y" and b=null encode as "a=x+y&b=null". String.valueOf turns a null
            // value into the text "null".
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        String url = SdkContext.getConfig().serverUrl + path;
        // A GET with no params gets no "?" at all.
        if (method == GET && form.length() > 0) {
            url += "?" + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second connect and read limits. A timeout leaves execute as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : getExtraParams(context).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The stream is closed before getResponseCode, which then reads the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // getErrorStream may be null when an error status has no body. The null check below
            // then leaves text empty.
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                text = bytes.toString("UTF-8");
            }
            JSONObject answer;
            try {
                // An empty body parses as an empty object. A non-JSON body rethrows JSONException
                // only on 2xx. On an error status it becomes an empty object, so the caller still
                // gets the status through ServerError.
                answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                if (status / 100 == 2) {
                    throw e;
                }
                answer = new JSONObject();
            }
            // Checked after parsing, so the ServerError carries whatever JSON the server sent.
            if (status / 100 != 2) {
                throw new ServerError(status, answer);
            }
            return parseResponse(context, answer);
        } finally {
            // Runs on every path, including a thrown ServerError or JSONException.
            connection.disconnect();
        }
    }

    protected boolean optBoolean(JSONObject json, String key, boolean fallback) {
        return json == null ? fallback : json.optBoolean(key, fallback);
    }

    protected int optInt(JSONObject json, String key, int fallback) {
        return json == null ? fallback : json.optInt(key, fallback);
    }

    protected String optString(JSONObject json, String key, String fallback) {
        return json == null ? fallback : json.optString(key, fallback);
    }

    /** The string under the key, or null. */
    protected String findString(JSONObject json, String key) {
        // isNull is true for both an absent key and JSON null, and both give null. Other values
        // are coerced to text, so 5 gives "5".
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    /** The object under the key, or null. */
    protected JSONObject findJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /** True for true, 1 or "1" under the key. */
    protected boolean getFlag(JSONObject json, String key) {
        if (json == null) {
            return false;
        }
        Object value = json.opt(key);
        // Example: true, 1 and "1" give true. "true", 1.0 and a missing key give false, since
        // their text isn't "1".
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value));
    }

    protected JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        if (json == null) {
            throw new JSONException("no " + key);
        }
        // Throws JSONException for a null object or a missing or non-object value.
        return json.getJSONObject(key);
    }

    protected String getString(JSONObject json, String key) throws JSONException {
        if (json == null) {
            throw new JSONException("no " + key);
        }
        // Throws JSONException for a null object or a missing key.
        return json.getString(key);
    }
}
