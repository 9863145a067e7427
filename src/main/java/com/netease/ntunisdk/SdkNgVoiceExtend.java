/*
 * Connects a voice module to the SdkBase channel framework, so that voice features are reached
 * through the framework's extend-function channel. Callers send a JSON string with a methodId to
 * extendFunc, which reads the parameters and calls the matching NgVoiceManager method. Results
 * come back as JSON strings through extendFuncCall, each shaped as methodId plus result. Some
 * replies are sent at once, and others later from Callback or from anonymous speech callbacks.
 * Settings for the voice module go into static NgVoiceSettings fields in ngVoiceInit,
 * ngVoiceSetProp and requestPermissions. The login, order and account overrides are empty or
 * return fixed values.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Printer;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.SpeechToTextCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel does no login or payment of its own; its only real work is routing voice requests
 * and replies.
 */
public class SdkNgVoiceExtend extends SdkBase{

    /**
     * Log tag for every debug and info line written by this class, including the main-looper
     * message trace.
     */
    private static final String TAG = "NGV#Extend";
    /**
     * The single manager that all voice calls go through. It is null until init or ngVoiceInit
     * runs, and only the two forwarding overrides check it for null.
     */
    private NgVoiceManager mVoiceManager;

    public SdkNgVoiceExtend(Context con) {
        super(con);
        setPropInt("INNER_MODE_SECOND_CHANNEL",  1);	// 第二渠道标示
        setPropInt("INNER_MODE_NO_PAY",  1);	// 不支持官方充值
    }

    /**
     * Asks the framework to read SERVER_PATH from the channel config; ngVoiceInit uses the
     * SERVER_PATH property as its last fallback for the server URL.
     */
    @Override
    protected void doSepcialConfigVal(JSONObject conf){
        doConfigVal(conf, "SERVER_PATH");
    }

    /**
     * 渠道初始化接口
     */
    @Override
    public void init(OnFinishInitListener ofl) {
        UniSdkUtils.d(TAG, "init");
        // Installs a Printer on the main looper, so each message dispatched on the main thread is
        // echoed to the debug log under TAG. This replaces any printer set on that looper before.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                UniSdkUtils.d(TAG, x);
            }
        });
        // The voice module's own logger follows the UniSdk debug switch.
        L.setDebug(UniSdkUtils.isDebug);

	    // Creates the manager and attaches Callback before init reports back, so events raised
	    // from now on are turned into JSON replies.
	    mVoiceManager = NgVoiceManager.getInstance(myCtx);
	    mVoiceManager.setCallback(new Callback());

        // Reports success (0) at once; the voice module still needs ngVoiceInit or ngVoiceSetProp
        // to get its server and user settings.
        ofl.finishInit(0);
    }

    /**
     * Forwards activity results to the manager; the null check covers results that arrive before
     * init has created it.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mVoiceManager != null) {
            mVoiceManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards permission results so the manager can finish requestPermissions; its outcome comes
     * back as onRequestPermissions.
     */
    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mVoiceManager != null) {
            mVoiceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Turns each manager event into {"methodId": event name, "result": {...}} and hands it to
     * extendFuncCall. Any exception while building the JSON is swallowed, so that event is never
     * reported.
     */
    class Callback implements NgVoiceCallback {

        @Override
        public void onRequestPermissions(boolean granted) {
            // Sent as {"success": granted}, using the same shape as the synchronous boolean
            // replies.
            backFuncCall("onRequestPermissions", granted);
        }

        @Override
        public void onVMInitFinish(int code) {
            try {
                JSONObject retObject = new JSONObject();
                JSONObject resObject = new JSONObject();
                resObject.put("code", code);
                retObject.put("methodId", "onVMInitFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onVMRegisterFinish(int code) {
            try {
                JSONObject retObject = new JSONObject();
                retObject.put("methodId", "onVMRegisterFinish");
                JSONObject resObject = new JSONObject();
                resObject.put("code", code);
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onVMRecognizeFinish(int code, int id) {
            try {
                JSONObject retObject = new JSONObject();
                JSONObject resObject = new JSONObject();
                resObject.put("code", code);
                resObject.put("id", id);
                retObject.put("methodId", "onVMRecognizeFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onRecordFinish(boolean success, String voiceFilePath, float duration, int errorCode, String errMsg) {
            JSONObject retObject = new JSONObject();
            JSONObject resObject = new JSONObject();
            try {
                resObject.put("success", success);
                resObject.put("voiceFilePath", voiceFilePath);
                resObject.put("duration", duration);
                resObject.put("errorCode", errorCode);
                resObject.put("errMsg", errMsg);
                retObject.put("methodId", "onRecordFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onUploadFinish(boolean success, String filePath, String key) {
            JSONObject retObject = new JSONObject();
            JSONObject resObject = new JSONObject();
            try {
                resObject.put("success", success);
                resObject.put("filePath", filePath);
                resObject.put("key", key);
                if(success) {
                    resObject.put("errorCode", 0);
                }else{
                    resObject.put("errorCode", 12);
                    resObject.put("errMsg", "上传失败");
                }
                retObject.put("methodId", "onUploadFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onTranslateFinish(String key, String translatedText) {
            JSONObject retObject = new JSONObject();
            JSONObject resObject = new JSONObject();
            try {
                resObject.put("key", key);
                resObject.put("translatedText", translatedText);
                UniSdkUtils.i(TAG, "translatedText:" + translatedText);
                if(TextUtils.isEmpty(translatedText)) {
                    resObject.put("errorCode", 12);
                    resObject.put("errMsg", "转换失败，内容为空");
                }else{
                    resObject.put("errorCode", 0);
                }
                retObject.put("methodId", "onTranslateFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onDownloadFinish(boolean success, String key, String voiceFilePath) {
            JSONObject retObject = new JSONObject();
            JSONObject resObject = new JSONObject();
            UniSdkUtils.d(TAG, "success:" + success);
            UniSdkUtils.d(TAG, "voiceFilePath:" + voiceFilePath);
            try {
                resObject.put("success", success);
                resObject.put("key", key);
                if(success) {
                    resObject.put("voiceFilePath", voiceFilePath);
                }else{
                    resObject.put("voiceFilePath", "");
                }

                if(success) {
                    resObject.put("errorCode", 0);
                }else if("404".equals(voiceFilePath)){
                    resObject.put("errorCode", 2);
                    resObject.put("errMsg", voiceFilePath);
                }else if("400".equals(voiceFilePath)){
                    resObject.put("errorCode", 1);
                    resObject.put("errMsg", voiceFilePath);
                }else {
                    resObject.put("errorCode", 12);
                    resObject.put("errMsg", voiceFilePath);
                }
                retObject.put("methodId", "onDownloadFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }

        @Override
        public void onPlaybackFinish(boolean success, String voiceFilePath, int errorCode) {
            UniSdkUtils.d(TAG, "onPlaybackFinish,voiceFilePath = " + voiceFilePath);
            JSONObject retObject = new JSONObject();
            JSONObject resObject = new JSONObject();
            try {
                resObject.put("success", success);
                resObject.put("voiceFilePath", voiceFilePath);

                if(success) {
                    resObject.put("errorCode", 0);
                }else{
                    resObject.put("errorCode", errorCode == 0 ? 12 : errorCode);
                    resObject.put("errMsg", "播放失败");
                }
                retObject.put("methodId", "onPlaybackFinish");
                retObject.put("result", resObject);
                extendFuncCall(retObject.toString());
            } catch (Exception e) {}
        }
    }

    /**
     * Builds the common boolean reply {"methodId": nativeFunc, "result": {"success": result}} for
     * both synchronous answers and permission events.
     */
    private void backFuncCall(String nativeFunc, boolean result) {
        try {
            JSONObject retObject = new JSONObject();
            JSONObject resObject = new JSONObject();
            resObject.put("success", result);
            retObject.put("methodId", nativeFunc);
            retObject.put("result", resObject);
            extendFuncCall(retObject.toString());
        } catch (Exception e) {}

    }

    /**
     * Fixed channel name and version strings reported to the framework.
     */
    @Override
    public String getChannel() {
        return "ngvoice_extend";
    }

    @Override
    public String getSDKVersion() {
        return "1.2.5";
    }

    @Override
    public String getUniSDKVersion() {
        return "1.2.5";
    }

    /**
     * The five overrides from here to openManager do nothing, since this channel has no accounts
     * or orders.
     */
    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo order) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        // Gives the stored UIN only when the framework reports a login, and "" otherwise.
        if (hasLogin())  return getPropStr("UIN");
        return "";
    }

    @Override
    public String getLoginSession() {
        // Returns the sentinel "not_login" instead of "" when there is no login.
        if (hasLogin()) return getPropStr("SESSION");
        return "not_login";
    }

    @Override
    public void extendFunc(String json) {
	    UniSdkUtils.d(TAG, "extendFunc: " + json);
        try {
            JSONObject jsobj = new JSONObject(json);
            String methodId = jsobj.optString("methodId");

            // The recording outcome arrives later as onRecordFinish.
            if("ntStartRecord".equals(methodId)) {
                String voiceFileName = jsobj.optString("voiceFileName");
		        mVoiceManager.ntStartRecord(voiceFileName);
            }else if("ntStopRecord".equals(methodId)) {
	            mVoiceManager.ntStopRecord();
            }else if("ntCancelRecord".equals(methodId)) {
	            mVoiceManager.ntCancelRecord();
            }else if("ntUploadVoiceFile".equals(methodId)) {
                String filePath = jsobj.optString("filePath");
                mVoiceManager.ntUploadVoiceFile(filePath);
            }else if("ntDownloadVoiceFile".equals(methodId)) {
                String key = jsobj.optString("key");
                String voiceFileName = jsobj.optString("voiceFileName");
		        mVoiceManager.ntDownloadVoiceFile(key, voiceFileName);
            }else if("ntGetTranslation".equals(methodId)) {
                String key = jsobj.optString("key");
		        mVoiceManager.ntGetTranslation(key);
            }else if("ntStartPlayback".equals(methodId)) {
                String voiceFilePath = jsobj.optString("voiceFilePath");
                // A missing seekTo means 0.
                int seekTo = jsobj.optInt("seekTo");
                mVoiceManager.ntStartPlayback(voiceFilePath, seekTo);
            }else if("ntStopPlayback".equals(methodId)) {
                String voiceFilePath = jsobj.optString("voiceFilePath");
		        mVoiceManager.ntStopPlayback(voiceFilePath);
            }else if("ntPausePlayback".equals(methodId)) {
                String voiceFilePath = jsobj.optString("voiceFilePath");
		        mVoiceManager.ntPausePlayback(voiceFilePath);
            }else if("ntResumePlayback".equals(methodId)) {
                String voiceFilePath = jsobj.optString("voiceFilePath");
		        mVoiceManager.ntResumePlayback(voiceFilePath);
            }else if("ntClearVoiceCache".equals(methodId)) {
                // A missing time reaches the manager as 0.
                long time = jsobj.optLong("time");
		        mVoiceManager.ntClearVoiceCache(time);
            }else if("ntSetPlaybackVolume".equals(methodId)) {
                String voiceFilePath = jsobj.optString("voiceFilePath");
                int volume = jsobj.optInt("volume");
                // Converts a 0–100 percentage to a float fraction, e.g. volume 80 gives 0.8f.
                // optInt truncates fractional input, so 37.9 becomes 37 and then 0.37f.
                mVoiceManager.ntSetVolume(voiceFilePath, (float)volume / 100);
            }else if("ntSetSeekTo".equals(methodId)) {
                String voiceFilePath = jsobj.optString("voiceFilePath");
                int seekTo = jsobj.optInt("seekTo");
                mVoiceManager.ntSeekTo(voiceFilePath, seekTo);
            }else if("ntGetVoiceAmplitude".equals(methodId)) {
                try {
	                // The amplitude is read synchronously, and the reply puts the bare number
	                // under result instead of an object.
	                float amplitude = mVoiceManager.ntGetVoiceAmplitude();
                    JSONObject retObject = new JSONObject();
                    retObject.put("methodId", "ntGetVoiceAmplitude");
                    retObject.put("result", amplitude);
                    extendFuncCall(retObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if("hasPermissions".equals(methodId)) {
	            // Answered synchronously with the {"success": ...} shape; no permission is
	            // requested here.
	            boolean result = mVoiceManager.hasPermissions();
                JSONObject retObject = new JSONObject();
                JSONObject resObject = new JSONObject();
                try {
                    resObject.put("success", result);
                    retObject.put("methodId", "hasPermissions");
                    retObject.put("result", resObject);
                    extendFuncCall(retObject.toString());
                } catch (Exception e) {}

            }else if("requestPermissions".equals(methodId)){
                // Copies the permission tip settings from the global SdkMgr properties into
                // NgVoiceSettings before the request. The enable flag is only ever set to 1, never
                // cleared back, when the property is not "1".
                String enableUnisdkPermissionTips = SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS");
                if("1".equals(enableUnisdkPermissionTips)) {
                    NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                }
                NgVoiceSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_NGVOICE_PERMISSION_TIPS");
                NgVoiceSettings.TIP_SETPERMISSIONINAPPSETTING = SdkMgr.getInst().getPropStr("TIP_SETPERMISSIONINAPPSETTING");
	            mVoiceManager.requestPermissions();
            }else if("clear".equals(methodId)) {
	            // Calls the static clear and then always reports success. mVoiceManager keeps its
	            // reference, so a later ngVoiceInit does not create a new instance.
	            NgVoiceManager.clear();
                JSONObject retObject = new JSONObject();
                JSONObject resObject = new JSONObject();
                try {
                    resObject.put("success", true);
                    retObject.put("methodId", "clear");
                    retObject.put("result", resObject);
                    extendFuncCall(retObject.toString());
                } catch (Exception e) {}
            }else if("ngVoiceInit".equals(methodId)) {
                // Lets ngVoiceInit work even when init was never called, creating the manager and
                // Callback the same way init does.
                if(mVoiceManager == null) {
	                mVoiceManager = NgVoiceManager.getInstance(myCtx);

	                mVoiceManager.setCallback(new Callback());
                }
                String url = jsobj.optString("url");
                String useragent = jsobj.optString("useragent");
                String uid = jsobj.optString("uid");
                //依次取参数url、SERVER_PATH，均为空时取配置中的SERVER_PATH
                if(TextUtils.isEmpty(url)) {
                    url = jsobj.optString("SERVER_PATH");
                }
                if (TextUtils.isEmpty(url)) {
                    url = getPropStr("SERVER_PATH");
                }
                // Logs the configured property, which may differ from the url chosen above.
                UniSdkUtils.d(TAG, "SERVER_PATH:" + getPropStr("SERVER_PATH"));
                // The user agent falls back only to the USER_AGENT key in the request; unlike url,
                // it has no config fallback.
                if (TextUtils.isEmpty(useragent)) {
                    useragent = jsobj.optString("USER_AGENT");
                }
                UniSdkUtils.d(TAG, "NgVoiceSettings.url:" + url);
                // These writes overwrite earlier settings even with "", for example a request
                // without uid clears NgVoiceSettings.uid.
                NgVoiceSettings.url = url;
                NgVoiceSettings.useragent = useragent;
                NgVoiceSettings.uid = uid;
                // Always reports success; the URL and other values are not checked.
                backFuncCall( "ngVoiceInit", true);
            }else if("ngVoiceSetProp".equals(methodId)) {
                // Unlike ngVoiceInit, only non-empty strings and non-zero numbers overwrite a
                // setting, so keys left out keep their earlier values. Example: MAX_DURATION 60
                // sets maxDuration to 60000, while a missing MAX_DURATION leaves it unchanged.
                String uid = jsobj.optString("USERINFO_UID");
                int maxDuration = jsobj.optInt("MAX_DURATION");
                int minDuration = jsobj.optInt("MIN_DURATION");
                String host = jsobj.optString("SERVER_HOST");
                String url = jsobj.optString("SERVER_PATH");
                String tousers = jsobj.optString("SERVER_TOUSER");
                String keepType = jsobj.optString("KEEP_TYPE");
                String useragent = jsobj.optString("USER_AGENT");
                String lan = jsobj.optString("LANGUAGE");
                String local_path = jsobj.optString("LOCAL_PATH");
                int useAMRWB = jsobj.optInt("USE_AMRWB");

                if(!TextUtils.isEmpty(uid)) NgVoiceSettings.uid = uid;
                if(maxDuration != 0) NgVoiceSettings.maxDuration = maxDuration * 1000;//config中设置单位为秒，传入底层类的参数单位为毫秒
                if(minDuration != 0) NgVoiceSettings.minDuration = minDuration * 1000;//config中设置单位为秒，传入底层类的参数单位为毫秒
                if(!TextUtils.isEmpty(host)) NgVoiceSettings.host = host;
                if(!TextUtils.isEmpty(tousers)) NgVoiceSettings.tousers = tousers;
                if(!TextUtils.isEmpty(keepType)) NgVoiceSettings.keep_type = keepType;
                if(!TextUtils.isEmpty(url)) NgVoiceSettings.url = url;
                if(!TextUtils.isEmpty(useragent)) NgVoiceSettings.useragent = useragent;
                if(!TextUtils.isEmpty(lan)) NgVoiceSettings.lang = lan;
                if(!TextUtils.isEmpty(local_path)) NgVoiceSettings.local_path = local_path;
                if(useAMRWB != 0) NgVoiceSettings.use_AMRWB = useAMRWB;

                String supportMultiPlayStr = jsobj.optString("SUPPORT_MULTI_PLAY");
                // Only "1" turns multi-play on; no value here turns it off again.
                if("1".equals(supportMultiPlayStr)) {
                    NgVoiceSettings.supportMultiPlay = true;
                }
                backFuncCall("ngVoiceSetProp", true);
            }else if("textToSpeechAvailable".equals(methodId)) {
	            boolean result = mVoiceManager.textToSpeechAvailable();
                backFuncCall("textToSpeechAvailable", result);
            }else if("speechToTextAvailable".equals(methodId)) {
	            boolean result = mVoiceManager.speechToTextAvailable();
                backFuncCall("speechToTextAvailable", result);
            }else if("textToSpeech".equals(methodId)){
                String text = jsobj.optString("text");
                int create = jsobj.optInt("needGenerateVoiceFile");
                // Only an exact 1 asks for a voice file; a missing key or any other number means
                // false.
                boolean needGenerateVoiceFile = create == 1;
	            mVoiceManager.textToSpeech(text, needGenerateVoiceFile, new TextToSpeechCallback() {
                    @Override
                    public void onResult(String path) {
                        JSONObject retObject = new JSONObject();
                        JSONObject resObject = new JSONObject();
                        try {
                            resObject.put("success", true);
                            resObject.put("voiceFile", path);
                            retObject.put("methodId", "textToSpeech");
                            retObject.put("result", resObject);
                            extendFuncCall(retObject.toString());
                        } catch (Exception e) {}
                    }
                });
            }else if("speechToText".equals(methodId)){
	            mVoiceManager.speechToText(new SpeechToTextCallback() {
                    @Override
                    public void onResult(List<String> list) {
                        JSONObject retObject = new JSONObject();
                        JSONObject resObject = new JSONObject();
                        try {
                            resObject.put("success", true);
                            resObject.put("texts", getSpeechToText(list));
                            retObject.put("methodId", "speechToText");
                            retObject.put("result", resObject);
                            extendFuncCall(retObject.toString());
                        } catch (Exception e) {}
                    }
                });
            }else if("setSpeechToTextLanguage".equals(methodId)){
                String lan = jsobj.optString("lan");
		        mVoiceManager.setSpeechToTextLanguage(lan);
                // Success is reported right after setting the language, without any check of the
                // value.
                backFuncCall("setSpeechToTextLanguage", true);
            }else if("initVM".equals(methodId)) {
                // Starts the voice-match module; its outcome comes back as onVMInitFinish.
                String token = jsobj.optString("token");
                mVoiceManager.initVoiceMatchModule(token);
            }else if("startRegister".equals(methodId)) {
                // A missing id reaches startRegister as 0.
                int cmdId = jsobj.optInt("id");
                mVoiceManager.startRegister(cmdId);
            }else if("stopRegister".equals(methodId)) {
                mVoiceManager.stopRegister();
            }else if("startRecognize".equals(methodId)) {
                mVoiceManager.startRecognize();
            }else if("stopRecognize".equals(methodId)) {
                mVoiceManager.stopRecognize();
            }else if("deleteVoiceCmd".equals(methodId)) {
                int cmdId = jsobj.optInt("id");
                mVoiceManager.delete(cmdId);
            }else if("stopDecoder".equals(methodId)) {
                mVoiceManager.stopDecoder();
            }else if("setVMOption".equals(methodId)) {
                // Passes the whole raw request string, methodId included, to the manager.
                mVoiceManager.setOption(json);
            }else if("getCacheCmd".equals(methodId)) {

                // The reply uses methodId onGetCacheCmdFinish and puts an array of {"id", "path"}
                // objects under result. If the map is null, the result key is left out entirely,
                // and an empty map gives an empty array. Array order follows the map's key order.
                Map<Integer, String> cmdMap = mVoiceManager.getCacheCmdFiles();
                try {
                    JSONObject retObject = new JSONObject();
                    retObject.put("methodId", "onGetCacheCmdFinish");
                    if(cmdMap != null) {
                        JSONArray array = new JSONArray();
                        for (int cmdId : cmdMap.keySet()) {
                            JSONObject obj = new JSONObject();
                            obj.put("id", cmdId);
                            obj.put("path", cmdMap.get(cmdId));
                            array.put(obj);
                        }
                        retObject.put("result", array);
                    }
                    extendFuncCall(retObject.toString());
                } catch (Exception e) {}
            }
        } catch (JSONException e) {}
    }


    /**
     * Wraps each string in a JSONArray and returns its text, e.g. ["hi", "yo"] becomes
     * "[\"hi\",\"yo\"]"; a null list returns null.
     */
    private String getSpeechToText(List<String> voices) {
        if(voices == null) return null;
        JSONArray array = new JSONArray();
        for(String voice : voices) {
            array.put(voice);
        }
        return array.toString();
    }

}
