/*
 * Stand-in for the native voice chat engine (plain): no audio. It keeps what it is told (whether
 * it runs, the audio format, which audio services are on) and answers from that: ControlMini with
 * the service's new state as JSON, or an error text for a call without a service; GetJsonData with
 * the whole state as JSON while it runs, and empty text while it doesn't.
 */
package com.netease.cc.voice;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class CCVoiceEngine {
    private static boolean started;
    private static boolean startFlag;
    private static int audioFormat;
    private static final Map<String, Integer> services = new TreeMap<>();

    public static void StartCCMini(Activity activity, boolean flag) {
        started = true;
        startFlag = flag;
    }

    public static void CloseCCMini() {
        started = false;
        services.clear();
    }

    public static void SetAudioFormat(int format) {
        audioFormat = format;
    }

    public static JNIRetObject ControlMini(String service, int enable) {
        if (service == null || service.isEmpty()) {
            return new JNIRetObject("error: no audio service named");
        }
        services.put(service, enable);
        try {
            return new JNIRetObject(new JSONObject().put("svc", service).put("enable", enable)
                    .put("running", started).toString());
        } catch (JSONException e) {
            return new JNIRetObject("");
        }
    }

    public static JNIRetObject GetJsonData() {
        if (!started) {
            return new JNIRetObject("");
        }
        try {
            return new JNIRetObject(new JSONObject().put("format", audioFormat).put("flag", startFlag)
                    .put("services", new JSONObject(services)).toString());
        } catch (JSONException e) {
            return new JNIRetObject("");
        }
    }
}
