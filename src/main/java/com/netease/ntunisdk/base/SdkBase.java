package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.function.ExtendFunc;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK base that each channel extends. The process's one instance takes the game's calls: it
 * hands each lifecycle call to its own hook and to the same hook of every channel it holds, and
 * each extend call to the inner functions or to the channels. Each instance keeps its own
 * properties; the one instance's come from the SDK configuration. Answers reach the game as
 * UnitySendMessage("UniSDK", "OnMessageReceived", {"callbackType": ...}).
 */
public class SdkBase implements GamerInterface {
    private static final String TAG = "UniSDK Base";
    /**
     * Process-wide flag, not a property of any instance.
     */
    public static boolean hasChangeLocation = false;

    protected Context myCtx;
    /** The channels by class name, in the order the configuration lists them. */
    public final Map<String, SdkBase> sdkInstMap = new LinkedHashMap<>();
    /**
     * Every value is kept as a string; getPropInt parses it on each read.
     */
    private final Map<String, String> props = new HashMap<>();

    public SdkBase(Context context) {
        myCtx = context;
    }

    public void init(OnFinishInitListener ofl) {
        // The base has nothing to set up, so it reports success (0) right away, before init
        // returns.
        ofl.finishInit(0);
    }

    /** Called with the channel's part of the SDK configuration, to take what the channel needs. */
    protected void doSepcialConfigVal(JSONObject conf) {
    }

    /**
     * A key absent from conf leaves any existing property as it is. A present one is stored as a
     * string, so 5 becomes "5".
     */
    protected void doConfigVal(JSONObject conf, String key) {
        if (conf.has(key)) {
            setPropStr(key, conf.optString(key));
        }
    }

    @Override
    public String getPropStr(String key) {
        // A missing key reads as "".
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String defaultValue) {
        String value = props.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public int getPropInt(String key, int defaultValue) {
        try {
            // A missing key passes null, which parseInt rejects like any non-number. So "12" gives
            // 12, while null or "yes" gives defaultValue.
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A null value removes the property. */
    @Override
    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    /** A feature is on when its property is 1. */
    @Override
    public boolean hasFeature(String key) {
        // "1" turns the feature on; "0", "true", a missing key or any other value leaves it off.
        return getPropInt(key, 0) == 1;
    }

    @Override
    public String getChannel() {
        return getPropStr("CHANNEL");
    }

    public String getSDKVersion() {
        return getPropStr("SDK_VERSION");
    }

    public String getUniSDKVersion() {
        return getPropStr("SDK_VERSION");
    }

    public void login() {
    }

    public void logout() {
    }

    public void upLoadUserInfo() {
    }

    public void checkOrder(OrderInfo order) {
    }

    public void openManager() {
    }

    public boolean hasLogin() {
        // A session counts as logged in only while LOGIN_STAT is 1; resetCommonProp sets it to 0.
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public String getLoginUid() {
        return getPropStr("UIN");
    }

    public String getLoginSession() {
        return getPropStr("SESSION");
    }

    /** A channel's own extend calls. */
    public void extendFunc(String json) {
    }

    /**
     * The game's extend call, {"methodId": ...}: the inner functions take theirs; the rest, and
     * those the inner functions pass on, go to the channels that registered the id, or else to
     * every channel.
     */
    public void ntExtendFunc(String json) {
        JSONObject param;
        try {
            param = new JSONObject(json);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extend call not JSON: " + json);
            return;
        }
        // A missing methodId reads as "".
        String methodId = param.optString("methodId");
        // Inner functions come first; a true result means they handled the call and the channels
        // never see it.
        if (ExtendFunc.extendFuncForInner(this, myCtx, methodId, param)) {
            return;
        }
        Collection<SdkBase> workers = ExtendFunc.getInst(methodId);
        // Channels that registered the id get it; with none registered, every channel does, in
        // configuration order. Each is given the original string.
        for (SdkBase channel : workers != null ? workers : sdkInstMap.values()) {
            channel.extendFunc(json);
        }
    }

    /** Hands a channel's answer to an extend call to the game. */
    public void extendFuncCall(String json) {
        try {
            // data is added as a string, so the game receives the channel's JSON escaped inside
            // this message, not as a nested object.
            toGame(new JSONObject().put("callbackType", "OnExtendFuncCall").put("data", json));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFuncCall: " + e);
        }
    }

    /** The login-done answer to the game; 0 is a success, other codes carry UNISDK_LOGIN_ERR_MSG. */
    public void jfCheckRealNameDone(int code) {
        try {
            // errMsg is "" on success, so UNISDK_LOGIN_ERR_MSG reaches the game only with a
            // nonzero code.
            toGame(new JSONObject().put("callbackType", "OnLoginDone").put("code", code)
                    .put("errMsg", code == 0 ? "" : getPropStr("UNISDK_LOGIN_ERR_MSG")));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "jfCheckRealNameDone: " + e);
        }
    }

    public void resetCommonProp() {
        // The null values remove UIN and SESSION, so getLoginUid and getLoginSession then return
        // "".
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        setPropInt("LOGIN_STAT", 0);
    }

    /** Goes on with an order that waited for a check. */
    public void continueOrderSetting(OrderInfo order, boolean autoRegProduct) {
        // Set before checkOrder so the check reads the new AUTO_REG_PRODUCT value.
        setPropInt("AUTO_REG_PRODUCT", autoRegProduct ? 1 : 0);
        checkOrder(order);
    }

    /**
     * Posts the log to JF_CLIENT_LOG_URL, through the queue that sends it again when it fails.
     */
    public void saveClientLog(String tag, String log) {
        String url = getPropStr("JF_CLIENT_LOG_URL");
        // Without a log URL, the log only goes to the local log at info level and is not sent.
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.i(TAG, "client log " + tag + ": " + log);
            return;
        }
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.setBody(log);
        item.transParam = "clientlog";
        // Queued on the shared "UniSDK" queue; the post happens later, not before this returns.
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    private static void toGame(JSONObject message) {
        // The answer to the game: object "UniSDK", method "OnMessageReceived", with the message as
        // a JSON string.
        UnityPlayer.UnitySendMessage("UniSDK", "OnMessageReceived", message.toString());
    }

    private List<SdkBase> all() {
        // A new list per call: this instance first, then the channels in map order. A channel
        // added while the hooks run is left out until the next call.
        List<SdkBase> all = new ArrayList<>();
        all.add(this);
        all.addAll(sdkInstMap.values());
        return all;
    }

    @Override
    public void handleOnCreate(Bundle savedInstanceState) {
        // Each lifecycle call reaches this instance's hook before any channel's.
        for (SdkBase sdk : all()) sdk.sdkOnCreate(savedInstanceState);
    }

    @Override
    public void handleOnStart() {
        for (SdkBase sdk : all()) sdk.sdkOnStart();
    }

    @Override
    public void handleOnResume() {
        for (SdkBase sdk : all()) sdk.sdkOnResume();
    }

    @Override
    public void handleOnPause() {
        for (SdkBase sdk : all()) sdk.sdkOnPause();
    }

    @Override
    public void handleOnRestart() {
        for (SdkBase sdk : all()) sdk.sdkOnRestart();
    }

    @Override
    public void handleOnStop() {
        for (SdkBase sdk : all()) sdk.sdkOnStop();
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : all()) sdk.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleOnNewIntent(Intent intent) {
        for (SdkBase sdk : all()) sdk.sdkOnNewIntent(intent);
    }

    @Override
    public void handleOnSaveInstanceState(Bundle outState) {
        for (SdkBase sdk : all()) sdk.sdkOnSaveInstanceState(outState);
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        for (SdkBase sdk : all()) sdk.sdkOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
        for (SdkBase sdk : all()) sdk.sdkOnConfigurationChanged(newConfig);
    }

    @Override
    public void handleOnBackPressed() {
        for (SdkBase sdk : all()) sdk.sdkOnBackPressed();
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase sdk : all()) sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Hooks for the base and each channel to override; by default they do nothing.
     */
    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnSaveInstanceState(Bundle outState) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnBackPressed() {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
