/*
 * Talks to the push server with JSON POSTs, each run on a new background thread, and hands answers
 * back through the main looper. init stores the application context in the static context field.
 * post, createPushChannel and NativePushManager's setters all read that field. init also asks for
 * notification permission on API 33+, registers the device and keeps the devId the server returns.
 * Opened-notification reports made before any devId is known wait in openedBeforeDevId until init
 * succeeds. showNotification posts on one default channel, which is created on first use with the
 * sound and vibrate settings of that moment.
 */
package com.netease.pushclient;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The push client: registers the device with the push server (whose base URL is the manifest
 * meta-data com.netease.push.SERVER), subscribes and binds the player, reports opened
 * notifications, and shows the messages it is handed as notifications. Answers come on the main
 * thread.
 */
public class PushManager {
    private static final String TAG = "NGPush_PushManager";
    static final String SERVER_SETTING = "com.netease.push.SERVER";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only logs results that
     * carry it.
     */
    static final int NOTIFICATION_PERMISSION_REQUEST = 0x4e47;
    private static final String DEFAULT_CHANNEL = "ngpush_default";

    /**
     * Must be set, by init or reportNotificationOpened, before post, createPushChannel or
     * NativePushManager's setters use it.
     */
    static Context context;
    /**
     * Empty until registration succeeds. It is written on the main thread and read by the
     * background threads in send and subscribe.
     */
    private static String devId = "";
    private static int niepushMode;
    private static boolean sound = true;
    private static boolean vibrate = true;
    private static boolean forceShowMsgOnFront;
    private static OnSubscriberListener subscriberListener;
    /**
     * reqids reported while no devId was known; init sends them and clears the list only after
     * registration succeeds, so they stay queued when init fails.
     */
    private static final List<String> openedBeforeDevId = new ArrayList<>();

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String reason);
    }

    /**
     * Registers this device; a devId other than the one kept before is also broadcast to the
     * app's PushClientReceivers.
     */
    public static void init(Context ctx, final PushManagerCallback callback) {
        // Keeps the application context rather than ctx, because ctx may be a short-lived
        // activity.
        context = ctx.getApplicationContext();
        // Only an Activity can ask, and only on API 33+. The answer arrives through
        // onRequestPermissionsResult, and the registration below does not wait for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ctx instanceof Activity
                && ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) ctx).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST);
        }
        // Read on the calling thread; String.valueOf below turns a null ANDROID_ID into the text
        // "null".
        final String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    // getString throws when the answer has no devId, and that path ends in
                    // onInitFailed.
                    final String id = post("/register", new JSONObject().put("brand", Build.BRAND)
                            .put("device", String.valueOf(device)).put("package", context.getPackageName())).getString("devId");
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            devId = id;
                            SharedPreferences prefs = context.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
                            // Compares against the devId saved by earlier runs, so the broadcast
                            // goes out on the first registration and whenever the server changes
                            // the id, not on every init.
                            if (!id.equals(prefs.getString("devId", null))) {
                                prefs.edit().putString("devId", id).apply();
                                context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID)
                                        .setPackage(context.getPackageName()).putExtra("devId", id));
                            }
                            // devId is already set at this point, so send fills it in for these
                            // queued reqids.
                            for (String reqid : openedBeforeDevId) {
                                send("/open", "reqid", reqid);
                            }
                            openedBeforeDevId.clear();
                            callback.onInitSuccess();
                        }
                    });
                } catch (final Exception e) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            // The exception's text becomes the reason; callback is called on both
                            // paths, so it cannot be null.
                            callback.onInitFailed(String.valueOf(e));
                        }
                    });
                }
            }
        });
    }

    public static String getDevId() {
        return devId;
    }

    public static void setNiepushMode(int mode) {
        niepushMode = mode;
    }

    /**
     * Tells the server that this device's push service runs, in the mode set before.
     */
    public static void startService() {
        // niepushMode is 0 when setNiepushMode was never called; the server's answer is only
        // logged.
        send("/start", "mode", String.valueOf(niepushMode));
    }

    /**
     * sound and vibrate are read only when showNotification first creates the default channel.
     */
    public static void enableSound(boolean enable) {
        sound = enable;
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static boolean isForceShowMsgOnFront() {
        return forceShowMsgOnFront;
    }

    public static void setSubscriberListener(OnSubscriberListener listener) {
        subscriberListener = listener;
    }

    /**
     * The booleans travel as the strings "true" or "false"; the answer is only logged.
     */
    public static void bindAccount(String account, boolean unbindOthers, boolean isTest) {
        send("/bind", "account", account, "unbindOthers", String.valueOf(unbindOthers), "isTest", String.valueOf(isTest));
    }

    /**
     * The server's answer, or -1 with the error when it can't be reached, goes to the subscriber
     * listener.
     */
    public static void subscribe(final String key, final String secretKey, final String region, final String userName, final String meta) {
        background(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                try {
                    // devId is read on this thread when the request is built, so it is empty if
                    // registration has not finished yet.
                    JSONObject answer = post("/subscribe", new JSONObject().put("devId", devId).put("key", key)
                            .put("secretKey", secretKey).put("region", region).put("userName", userName).put("meta", meta));
                    // getInt throws when the answer lacks an integer code, which gives -1, the
                    // same as a network error.
                    code = answer.getInt("code");
                    message = answer.optString("message");
                } catch (Exception e) {
                    code = -1;
                    message = String.valueOf(e);
                }
                final int c = code;
                final String m = message;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set, the answer is dropped.
                        if (subscriberListener != null) {
                            subscriberListener.SubscriberDone(c, key, m);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports a tapped notification with this device's devId: the one kept from before, or the
     * one that registration gives when none was kept.
     */
    public static void reportNotificationOpened(Context ctx, String reqid) {
        context = ctx.getApplicationContext();
        // Prefers the devId from this run, then the one an earlier run saved in prefs, and
        // otherwise gives an empty string.
        String kept = devId.isEmpty() ? context.getSharedPreferences("ngpush", Context.MODE_PRIVATE).getString("devId", "") : devId;
        if (kept.isEmpty()) {
            openedBeforeDevId.add(reqid);
        } else {
            // This devId pair replaces the in-memory devId that send puts first, which is still
            // empty when kept came from prefs.
            send("/open", "devId", kept, "reqid", reqid);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because init asks for a single permission.
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST && grantResults.length > 0) {
            Log.i(TAG, "notifications " + (grantResults[0] == PackageManager.PERMISSION_GRANTED ? "allowed" : "denied"));
        }
    }

    public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
                                         boolean enableLights, boolean enableVibration, boolean showBadge, Uri sound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Needs context set by init; the group is created before the channel that joins it.
        manager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setGroup(groupId);
        channel.enableLights(enableLights);
        channel.enableVibration(enableVibration);
        channel.setShowBadge(showBadge);
        if (sound != null) {
            channel.setSound(sound, null);
        }
        manager.createNotificationChannel(channel);
    }

    /**
     * Shows the message; tapping it opens the app's launcher activity with the message.
     */
    static void showNotification(Context ctx, NotifyMessage message) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only once. After that, Android keeps its vibration and sound as
        // first set, whatever enableSound or enableVibrate say later.
        if (manager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            if (!sound) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        // The launcher intent carries the message JSON, so the opened activity can read it back
        // with NotifyMessage.getFrom.
        Intent open = message.putInto(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        // Equal reqids give equal ids, so a repeated reqid replaces the shown notification, and
        // FLAG_UPDATE_CURRENT updates its pending intent instead of adding a second one.
        int id = message.getReqid().hashCode();
        Notification notification = new Notification.Builder(ctx, DEFAULT_CHANNEL)
                .setSmallIcon(message.getIcon() != 0 ? message.getIcon() : ctx.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, id, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(id, notification);
    }

    /** Posts name/value pairs with this device's devId (unless a pair names one) in the background; the answer is only logged. */
    private static void send(final String path, final String... pairs) {
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    // devId goes in first, so a "devId" pair in the loop below overrides it.
                    JSONObject body = new JSONObject().put("devId", devId);
                    // i + 1 < length skips a trailing name without a value: with five strings,
                    // pairs 0-1 and 2-3 are put and the fifth is ignored.
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        body.put(pairs[i], pairs[i + 1]);
                    }
                    Log.d(TAG, path + " " + post(path, body));
                } catch (Exception e) {
                    Log.e(TAG, path + " failed: " + e);
                }
            }
        });
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // The base URL is read from the manifest on every call, and path is appended as it stands,
        // giving base + "/register".
        String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(SERVER_SETTING);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success; any other code, 204 included, throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("push server answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // The answer must be a JSON object; anything else throws JSONException to the
                // caller.
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            // Runs both after the answer is read and on any exception.
            connection.disconnect();
        }
    }

    private static void background(Runnable task) {
        // A new thread per call, so requests may run in parallel and finish in any order.
        new Thread(task, "ngpush").start();
    }

    private static void onMain(Runnable task) {
        // Tasks posted from one thread run on the main thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(task);
    }
}
