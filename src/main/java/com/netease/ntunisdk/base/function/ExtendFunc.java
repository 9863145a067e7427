/*
 * Keeps a static table from method ids to sets of SdkBase workers, and dispatches internal
 * extend-function calls to fixed handlers by method id, ignoring case. The handlers save client
 * logs, build a device diagnostic report and queue it for HTTP upload, open deep links, and finish
 * real-name checks, AI-detect logins and protocol prompts during login. Others take a login plugin
 * result, set the language, or point the log URLs at a player region. Most handlers report a
 * result through the SdkBase passed in, and the boolean return tells whether the id was handled.
 * The varargs overload only covers "fromAiDetect" with an OrderInfo, to continue order setup.
 */
package com.netease.ntunisdk.base.function;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.deeplink.DeepLinkHelper;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层独立端延伸能力
 */
public class ExtendFunc {
	private static final String TAG = "ExtendFunc";
	/**
	 * Shared by register and getInst without synchronization; a HashSet stores a worker that is
	 * registered twice for the same id only once.
	 */
	private static final HashMap<String, HashSet<SdkBase>> methodIdTable = new HashMap<String, HashSet<SdkBase>>();

	/**
	 * An empty id or a null worker is ignored, and the set for an id is created on its first
	 * registration.
	 */
	public static void register(String methodId, SdkBase worker) {
		if (!TextUtils.isEmpty(methodId) && worker != null) {
			HashSet<SdkBase> set = methodIdTable.get(methodId);
			if (set == null) {
				set = new HashSet<SdkBase>();
				methodIdTable.put(methodId, set);
			}
			set.add(worker);
		}
	}

	/**
	 * Hands back the set stored in the table, not a copy; gives null for an empty id or an id
	 * never registered.
	 */
	public static HashSet<SdkBase> getInst(String methodId) {
		HashSet<SdkBase> ret = null;

		if (!TextUtils.isEmpty(methodId)) {
			ret = methodIdTable.get(methodId);
		}
		return ret;
	}

	/**
	 * Returns true for a matched id, except that "loginPluginCallback" and "setLanguage" always
	 * return false, "toApp" returns the deep link result, and "fromAiDetect" with an unknown src
	 * returns false. Every matched branch reads extendParam, so it must be non-null.
	 */
	public static boolean extendFuncForInner(final SdkBase base, final Context context, final String methodId, final JSONObject extendParam) {
		boolean ret = true;
		if (TextUtils.isEmpty(methodId)) {
			UniSdkUtils.w(TAG, "methodId invalid.");
			return false;
		}

		if ("saveClientLog".equalsIgnoreCase(methodId)) {
			base.saveClientLog(null, extendParam.toString());
		} else if ("lazyDiagnose".equalsIgnoreCase(methodId)) {
			// detect_model holds a JSON string rather than a nested object; if it is missing or
			// empty the call stops but still counts as handled.
			String jsonStr = extendParam.optString("detect_model");
			if(TextUtils.isEmpty(jsonStr)) {
				UniSdkUtils.d("DetectHelper", "jsonStr is empty");
				return true;
			}
			try {
				JSONObject detectPara = new JSONObject(jsonStr);
				String scene = detectPara.optString("scene");
				// Falls back to collect_condition, and the value is then stored only under
				// collect_condition, so {"scene":"login"} becomes {"collect_condition":"login"}.
				if (TextUtils.isEmpty(scene)) {
					scene = detectPara.optString("collect_condition");
				}
				if (TextUtils.isEmpty(scene)) {
					UniSdkUtils.d("DetectHelper", "scene is empty");
					return true;
				}
				if (detectPara.has("scene")){
					detectPara.remove("scene");
				}
				detectPara.put("collect_condition", scene);

				detectPara.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
				detectPara.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
				String xmGameId = SdkMgr.getInst().getPropStr("XM_GAMEID");
				String product = TextUtils.isEmpty(xmGameId) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : xmGameId;
				detectPara.put("product", product);
				// Unix time in whole seconds as a string: 1700000000123 ms gives "1700000000".
				detectPara.put("push_time", "" + System.currentTimeMillis() / 1000);
				detectPara.put("data_source", "unisdk");
				detectPara.put("os", "Android");
				detectPara.put("os_version", Build.VERSION.RELEASE);
				detectPara.put("mobile_type", Build.BRAND + " " + Build.MODEL);
				detectPara.put("network_type", NetConnectivity.getNetworkType(context));
				detectPara.put("device_id", UniSdkUtils.getDeviceUDID(context));
                detectPara.put("channel_name", SdkMgr.getInst().getChannel());
				String[] mems = UniSdkUtils.getRamMemory(context);
				// RAM figures are added only when exactly two values come back, total first and
				// available second.
				if(mems != null && mems.length == 2){
					detectPara.put("total_mem", mems[0]);
					detectPara.put("avl_mem", mems[1]);
				}
				String queueUrl = SdkMgr.getInst().getPropStr("SDK_DETECT_URL");
				// EB defaults to -1 when unset, and only the value 1 adds region "2" and picks the
				// first default endpoint.
				int isEbEnv = SdkMgr.getInst().getPropInt("EB", -1);
				if (isEbEnv == 1) {
					detectPara.put("region", "2");
				}
				// A configured SDK_DETECT_URL takes precedence over both built-in endpoints.
				if (TextUtils.isEmpty(queueUrl)) {
					queueUrl = isEbEnv == 1 ? "https://data-detect.nie.easebar.com/client/mobile_upload" : "https://data-detect.nie.netease.com/client/mobile_upload";
				}
				if ( TextUtils.isEmpty(queueUrl)) {
					UniSdkUtils.i("DetectHelper", "null or empty url, detect service will not go on");
					return true;
				}
				HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "POST";
				item.url = queueUrl;
				item.bSync = true;
				item.setBody(detectPara.toString());
				item.transParam = "DETECT";
				HTTPQueue.getInstance("UniSDK").checkResend();
				HTTPQueue.getInstance("UniSDK").addItem(item);
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.e("DetectHelper", "json parse error");
			}
		} else if ("toApp".equalsIgnoreCase(methodId)) {
			ret = DeepLinkHelper.toApp(context, extendParam);
		} else if ("checkRealnameWithSnCallback".equalsIgnoreCase(methodId)) {
			try {
				boolean checkStat = false;
				String loginErrorMsg = "check client_enter error, no result returned";
				// A missing result, a missing code (-999), -1, or any other non-zero code fails
				// the check. Only the first three get their own message, so a code of 5 keeps "no
				// result returned".
				JSONObject checkResult = extendParam.optJSONObject("result");
				if (checkResult != null) {
					int state = checkResult.optInt("code", -999);
					if (state == -999) {
						loginErrorMsg = "check client_enter error, no code return";
					} else if (state == -1) {
						loginErrorMsg = "check client_enter state error";
					}
					checkStat = (state == 0);
				}
				// Success reports 0; failure first stores the message and sets LOGIN_STAT to 0,
				// then reports 10.
				if (checkStat) {
					base.jfCheckRealNameDone(0);
				} else {
					base.setPropStr("UNISDK_LOGIN_ERR_MSG", loginErrorMsg);
					base.setPropInt("LOGIN_STAT", 0);
					base.jfCheckRealNameDone(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("fromAiDetect".equalsIgnoreCase(methodId)) {
			UniSdkUtils.i(TAG, String.valueOf(extendParam));
			String src = extendParam.optString("src");
			// Only the aiDetect4Login source is handled, with loginDoneCode defaulting to 0 when
			// absent.
			if ("aiDetect4Login".equalsIgnoreCase(src)) {
				int loginDoneCode = extendParam.optInt("loginDoneCode", 0);
				LoginDoneHelper.onAiDetectLoginDone(base, loginDoneCode);
			} else {
				ret = false;
			}

		} else if ("showProtocolInLoginCallback".equalsIgnoreCase(methodId)) {
			UniSdkUtils.i(TAG, String.valueOf(extendParam));
			// The stored src decides which flow resumes; it is cleared only after a matched
			// resume, so it stays set on a reject or an unknown src.
			String src = base.getPropStr("PROTOCOL_IN_LOGIN_SRC", "");
			JSONObject result = extendParam.optJSONObject("result");
			boolean isSuccess = false;
			// Success requires result.code to be exactly 1; a missing result or code counts as a
			// reject.
			if (result != null && 1 == result.optInt("code")) { //成功按允许忽略错误码处理
				isSuccess = true;
			}
			if (isSuccess) {
				if ("login".equalsIgnoreCase(src)) {
					LoginDoneHelper.continueLogin(base, 0);
					base.setPropStr("PROTOCOL_IN_LOGIN_SRC", null); // 清理
				} else if ("gameLoginSuccess".equalsIgnoreCase(src)) {
					ProtocolAcceptHandler.onProtocolAccepted();
					base.setPropStr("PROTOCOL_IN_LOGIN_SRC", null); // 清理
				} else {
					UniSdkUtils.e(TAG, "no protocol src found");
				}
			} else {
				UniSdkUtils.e(TAG, "user protocol reject");
			}
		} else if ("loginPluginCallback".equalsIgnoreCase(methodId)) {
			//重置登录状态，可重新登录
			int loginDoneCode = extendParam.optInt("loginDoneCode", 0);
			// A non-zero code resets the common properties so the user can log in again, and the
			// code is then passed on unchanged.
			if (loginDoneCode != 0) {
				base.resetCommonProp();
			}
			base.jfCheckRealNameDone(loginDoneCode);
			return false;
		} else if ("setLanguage".equalsIgnoreCase(methodId)) {
			// 通知SDK来设置语言
			String language = extendParam.optString("language");
			// An empty or missing language leaves LANGUAGE_CODE as it was.
			if (!TextUtils.isEmpty(language)) {
				base.setPropStr("LANGUAGE_CODE", language);
			}
			return false;
		} else if ("changeLocationFromGame".equalsIgnoreCase(methodId)) {
			try {
				// Each of the three outcomes writes errorCode and errorMsg into extendParam and
				// sends it back through base.extendFuncCall; an exception skips that reply but the
				// method still returns true.
				if (SdkMgr.getInst().hasFeature("ENABLE_CHANGE_LOCATION")) {
					String playerRegion = extendParam.optString("playerRegion");
					if (!TextUtils.isEmpty(playerRegion)) {
						SdkMgr.getInst().setPropStr("PLAYER_REGION", playerRegion);

						//修改以下接口地址
						String urlPrefix = "https://mgb-os-" + playerRegion + ".matrix.easebar.com/";
						String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
						SdkMgr.getInst().setPropStr("JF_CLIENT_LOG_URL", urlPrefix + gameId + "/sdk/clientlog");
						SdkMgr.getInst().setPropStr("JF_OVERSEA_CLIENT_LOG_URL", urlPrefix + gameId + "/sdk/clientlog");
						SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL", urlPrefix + gameId + "/sdk/open_log");
						SdkMgr.getInst().setPropStr("JF_OVERSEA_OPEN_LOG_URL", urlPrefix + gameId + "/sdk/open_log");
						SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL", urlPrefix + gameId + "/sdk/ff_log");
						SdkMgr.getInst().setPropStr("JF_OVERSEA_PAY_LOG_URL", urlPrefix + gameId + "/sdk/ff_log");
						SdkBase.hasChangeLocation = true;

						// Runs after the URLs are rewritten, so it reads the new client log URL.
						HTTPQueue.getInstance("UniSDK").checkResendDelay(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"), "clientlog");


						extendParam.put("errorCode", 0);
						extendParam.put("errorMsg", "success");
					} else {
						extendParam.put("errorCode", 1);
						extendParam.put("errorMsg", "playerRegion is empty");
					}
				} else {
					extendParam.put("errorCode", 1);
					extendParam.put("errorMsg", "ENABLE_CHANGE_LOCATION is not set");
				}

				base.extendFuncCall(extendParam.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Unknown ids are left to the caller.
			ret = false;
		}

		return ret;
	}

	/**
	 * Only "fromAiDetect" is handled, and only when the first extra argument is an OrderInfo;
	 * autoRegProduct defaults to false. With no usable OrderInfo nothing happens, yet the result
	 * is still true. Other ids return false and are not passed on to the four-argument overload.
	 */
	public static boolean extendFuncForInner(final SdkBase base, final Context context, final String methodId, final JSONObject extendParam, Object... otherParam) {
		boolean ret = true;
		if ("fromAiDetect".equalsIgnoreCase(methodId)) {
			if (otherParam != null && 1 <= otherParam.length && otherParam[0] instanceof OrderInfo) {
				OrderInfo orderInfo = (OrderInfo) otherParam[0];
				boolean autoRegProduct = extendParam.optBoolean("autoRegProduct");
				base.continueOrderSetting(orderInfo, autoRegProduct);
			}
		} else {
			ret = false;
		}

		return ret;
	}
}
