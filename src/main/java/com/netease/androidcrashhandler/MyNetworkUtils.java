/*
 * Builds multipart/form-data bodies from report entities and posts them over HTTP on one
 * background thread, so posts go out one at a time in the order they were submitted. Callers fill
 * an entity, usually a copy of the default one, optionally add device and version fields through
 * withDeviceInfo, then hand it to send, which returns a future. post drops that future. postNow
 * reads the server URL from the classpath properties on each post and returns the HTTP status,
 * which is only logged.
 */
package com.netease.androidcrashhandler;

import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Posts reports to the crash report server, named by "server" in the app's
 * androidcrashhandler.properties, as multipart forms on a background thread. Every report carries
 * the default entity's params.
 */
public class MyNetworkUtils {
    private static final String TAG = "CrashHandler";

    /**
     * A shared template. postUserInfo and the crash handler set fields on copies of it, so
     * per-report fields never reach later reports, while fields put on it through
     * getDefaultPostEntity reach every later copy.
     */
    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    /**
     * A single worker thread, so a slow or unanswering server delays every report queued behind
     * it.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Empty until set through the crash handler's setters. An unset version is still sent, as an
     * empty field.
     */
    String engineVersion = "";
    String resVersion = "";

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void post(final MyPostEntity entity) {
        send(entity);
    }

    /** Adds the device, engine and resource versions, then posts. */
    public void postErrorWithDeviceInfo(MyPostEntity entity) {
        post(withDeviceInfo(entity));
    }

    /**
     * Writes onto the entity passed in and returns that same object, so the caller's entity is
     * changed too.
     */
    MyPostEntity withDeviceInfo(MyPostEntity entity) {
        entity.setParam("brand", Build.BRAND);
        entity.setParam("model", Build.MODEL);
        entity.setParam("os_version", Build.VERSION.RELEASE);
        entity.setParam("engine_version", engineVersion);
        entity.setParam("res_version", resVersion);
        return entity;
    }

    public void postUserInfo(String server_name, String uid, String username) {
        postUserInfo(server_name, uid, username, null);
    }

    public void postUserInfo(String server_name, String uid, String username, String res) {
        // A copy, so these user fields stay off the shared default entity.
        MyPostEntity entity = new MyPostEntity(defaultPostEntity);
        entity.setParam("error_type", "USER_INFO");
        entity.setParam("server_name", server_name);
        entity.setParam("uid", uid);
        entity.setParam("username", username);
        // A null res leaves the field out of the form entirely rather than sending it empty.
        if (res != null) {
            entity.setParam("res", res);
        }
        post(entity);
    }

    /** Posts in the background; the future ends when the server has answered or the post failed. */
    Future<?> send(final MyPostEntity entity) {
        // Exceptions are caught inside the task, so the future completes normally even when the
        // post fails. A caller's get() only waits for the attempt to end and never sees the error.
        return sender.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "report answered " + postNow(entity));
                } catch (Exception e) {
                    Log.e(TAG, "report not posted: " + e);
                }
            }
        });
    }

    private int postNow(MyPostEntity entity) throws Exception {
        Properties settings = new Properties();
        // The properties are read again for every post. If the resource is absent, load gets null
        // and throws, and send logs the failure.
        try (InputStream in = MyNetworkUtils.class.getResourceAsStream("/androidcrashhandler.properties")) {
            settings.load(in);
        }
        String boundary = UUID.randomUUID().toString();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : entity.params.entrySet()) {
            // Each field becomes one part; for example uid=42 gives "--<boundary>", a
            // Content-Disposition line naming uid, a blank line, then "42".
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
        }
        // A file part is added only after setFile has been called. Its content goes in as text
        // inside the same UTF-8 body.
        if (entity.fileName != null) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(entity.fileName).append("\"\r\nContent-Type: ").append(entity.mimeType)
                    .append("\r\n\r\n").append(entity.fileContent).append("\r\n");
        }
        // The closing delimiter is the boundary followed by "--", which ends the form.
        body.append("--").append(boundary).append("--\r\n");
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.getProperty("server")).openConnection();
        try {
            // A connect or read timeout throws, and send logs it. This keeps an unanswering server
            // from holding a crash report's get() without limit.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status counts as answered. It is only logged and nothing is retried.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
