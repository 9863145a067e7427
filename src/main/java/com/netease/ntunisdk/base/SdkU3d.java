package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's bridge to Unity. The instance is made for Unity's current activity, which is read
 * from the engine by reflection, as this bridge does not link against the engine.
 */
public class SdkU3d {
    private static final String TAG = "UniSDK SdkU3d";
    /** The SDK configuration in the app's assets: a JSON object whose "channels" lists the channel classes. */
    static final String CONFIG_FILE = "ntunisdk_config";

    /**
     * Returns null while Unity has no current activity.
     */
    public static GamerInterface getInst() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        if (SdkMgr.getInst() == null) {
            Activity activity = (Activity) Class.forName("com.unity3d.player.UnityPlayer")
                    .getField("currentActivity").get(null);
            if (activity == null) {
                return null;
            }
            SdkMgr.init(activity);
        }
        return SdkMgr.getInst();
    }

    /**
     * Reads the SDK configuration, creates each channel it lists that is not there yet and
     * initialises it.
     */
    public static void init() {
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        if (sdk == null) {
            Log.w(TAG, "init before getInst");
            return;
        }
        JSONObject config = readConfig(sdk.myCtx);
        JSONArray channels = config.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            final String name = channels.optString(i);
            if (sdk.sdkInstMap.containsKey(name)) {
                continue;
            }
            try {
                SdkBase channel = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(sdk.myCtx);
                sdk.sdkInstMap.put(name, channel);
                channel.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        Log.i(TAG, name + " finishInit " + code);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "channel " + name + " not created", e);
            }
        }
    }

    public static void destroyInst() {
        SdkMgr.destroyInst();
    }

    static JSONObject readConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "no SDK configuration", e);
            return new JSONObject();
        }
    }
}
