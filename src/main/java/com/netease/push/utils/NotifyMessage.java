/*
 * Carries a push message's four strings through intents. putInto writes them as one JSON string
 * under EXTRA, and getFrom parses that string back. getFrom gives null when the extra is absent or
 * is not valid JSON. The icon is set separately and does not travel in the JSON.
 */
package com.netease.push.utils;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message: title, text, the game's extra data and the request id the server gave it. It
 * travels in an intent as one JSON extra.
 */
public class NotifyMessage {
    public static final String EXTRA = "com.netease.push.NotifyMessage";

    private final String title;
    private final String msg;
    private final String ext;
    private final String reqid;
    /**
     * 0 means unset; showNotification then falls back to the app's own icon.
     */
    private int icon;

    public NotifyMessage(String title, String msg, String ext, String reqid) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.reqid = reqid;
    }

    public static NotifyMessage getFrom(Activity activity) {
        return getFrom(activity.getIntent());
    }

    /**
     * Null when the intent carries no push message.
     */
    public static NotifyMessage getFrom(Intent intent) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // optString turns each missing key into an empty string, so a partial JSON still
            // yields a message.
            return new NotifyMessage(o.optString("title"), o.optString("msg"), o.optString("ext"), o.optString("reqid"));
        } catch (JSONException e) {
            return null;
        }
    }

    public Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA, getPassJsonString());
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getExt() {
        return ext;
    }

    public String getReqid() {
        return reqid;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getPassJsonString() {
        try {
            // org.json's put drops a key whose value is null, so a null field is left out here and
            // reads back as an empty string in getFrom.
            return new JSONObject().put("title", title).put("msg", msg).put("ext", ext).put("reqid", reqid).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return "NotifyMessage" + getPassJsonString();
    }
}
