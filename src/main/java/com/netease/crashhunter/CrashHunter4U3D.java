/*
 * Static entry points that drive the shared AndroidCrashHandler singleton: starting crash handling
 * for an activity, storing project, version and user fields, and sending user info, script dumps
 * and free-form messages. Project and user fields are written onto the default post entity from
 * the network utils. The two report methods build a new entity from that default entity and then
 * add their own identify, error_type and file fields.
 */
package com.netease.crashhunter;

import android.app.Activity;
import android.util.Log;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;

public class CrashHunter4U3D {
	
	/**
	 * Same as the two-argument overload called with a null callback.
	 */
	public static void start(Activity activity) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
        handler.startCrashHandle(activity, true);
	}
	
	public static void start(Activity activity, MyCrashCallBack callback) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		// A null callback leaves any previously set callback in place.
		if (callback != null) {
			handler.setCallBack(callback);
		}
        handler.startCrashHandle(activity, true);
	}
	
	/**
	 * The fields are set on the default post entity itself, not on a new one.
	 */
	public static void setProjectInfo(String project, String appkey) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = handler.getNetworkUtils();
		MyPostEntity postEntity = networkUtils.getDefaultPostEntity();
		postEntity.setParam("project", project);
		postEntity.setParam("appkey", appkey);
		
	}
	public static void setVersion(String engine,String res) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		handler.setEngineVersion(engine);
		handler.setResVersion(res);
	}
	public static void setUserInfo(String server_name, String uid, String username) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = handler.getNetworkUtils();
		MyPostEntity postEntity = networkUtils.getDefaultPostEntity();
		postEntity.setParam("server_name", server_name);
		postEntity.setParam("uid", uid);
		postEntity.setParam("username", username);
	}
	/**
	 * The returned string is always "ok" and says nothing about whether the post worked.
	 */
	public static String postUserInfo(String server_name, String uid, String username, String res) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = handler.getNetworkUtils();
		networkUtils.postUserInfo(server_name, uid, username, res);
		Log.v("CHU3D", "postUserInfo");
		return "ok";
	}
	public static String postUserInfo(String server_name, String uid, String username) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = handler.getNetworkUtils();
		networkUtils.postUserInfo(server_name, uid, username);
		Log.v("CHU3D", "postUserInfo");
		return "ok";
	}
	/**
	 * For example, message "NullRef" sends sourceText as a text/plain file named "NullRef.u3d",
	 * with error_type U3D_ERROR. Unlike postMessage, it is sent through postErrorWithDeviceInfo.
	 */
	public static String postScriptDump(String message, String sourceText) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = handler.getNetworkUtils();
		MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
		postEntity.setParam("identify", message);
		postEntity.setParam("error_type", "U3D_ERROR");
		postEntity.setFile(sourceText, message + ".u3d", "text/plain");
		
		networkUtils.postErrorWithDeviceInfo(postEntity);
		return "ok";
	}
	/**
	 * Same shape as postScriptDump, but with error_type OTHER and a ".other" file name, and it is
	 * sent with plain post.
	 */
	public static String postMessage(String message, String sourceText) {
		AndroidCrashHandler handler = AndroidCrashHandler.getInstance();
		MyNetworkUtils networkUtils = handler.getNetworkUtils();
		MyPostEntity postEntity = new MyPostEntity(networkUtils.getDefaultPostEntity());
		postEntity.setParam("identify", message);
		postEntity.setParam("error_type", "OTHER");
		postEntity.setFile(sourceText, message + ".other", "text/plain");
		networkUtils.post(postEntity);
		return "ok";
	}
}
