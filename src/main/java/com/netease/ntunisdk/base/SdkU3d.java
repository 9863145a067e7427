package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The SDK's bridge to Unity. The instance is made for Unity's current activity, which is read
 * from the engine by reflection.
 */
public class SdkU3d {
    private static final String TAG = "UniSDK SdkU3d";
    /**
     * The SDK configuration in the app's assets: a JSON object of the SDK's properties, whose
     * "channels" gives each channel class its own configuration.
     */
    static final String CONFIG_FILE = "ntunisdk_config";

    /**
     * Returns null while Unity has no current activity.
     */
    public static GamerInterface getInst() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // Unity's activity is read only while no instance is held; later calls return that
        // instance even after the activity changes.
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
     * Reads the SDK configuration into the SDK's properties, creates each channel it lists that
     * is not there yet, hands it its configuration and initialises it.
     */
    public static void init() {
        // getInst must have made the instance first; otherwise nothing is read.
        SdkBase sdk = (SdkBase) SdkMgr.getInst();
        if (sdk == null) {
            Log.w(TAG, "init before getInst");
            return;
        }
        JSONObject config = readConfig(sdk.myCtx);
        // Taken out first so the loop below hands doConfigVal only the top-level properties. It
        // must be a JSON object or absent, or the cast throws out of init.
        JSONObject channels = (JSONObject) config.remove("channels");
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            sdk.doConfigVal(config, keys.next());
        }
        for (Iterator<String> names = channels == null ? null : channels.keys(); names != null && names.hasNext(); ) {
            final String name = names.next();
            // A channel already created is skipped, so a second init only adds new ones and does
            // not configure existing ones again.
            if (sdk.sdkInstMap.containsKey(name)) {
                continue;
            }
            try {
                SdkBase channel = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(sdk.myCtx);
                // Stored before it is configured, so a channel whose configuration or init throws
                // stays in the map and a later init does not retry it.
                sdk.sdkInstMap.put(name, channel);
                channel.doSepcialConfigVal(channels.getJSONObject(name));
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

    /**
     * Unity's extend call: a JSON request with its "methodId".
     */
    public static void ntExtendFunc(String json) {
        ((SdkBase) SdkMgr.getInst()).ntExtendFunc(json);
    }

    public static void destroyInst() {
        SdkMgr.destroyInst();
    }

    /**
     * Any failure to open or parse gives an empty object, which means no properties and no
     * channels.
     */
    static JSONObject readConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "no SDK configuration", e);
            return new JSONObject();
        }
    }
}
