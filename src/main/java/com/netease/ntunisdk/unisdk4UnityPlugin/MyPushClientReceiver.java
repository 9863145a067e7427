/*
 * Receives push-client events: a new device id is forwarded to Unity as JSON with callbackType
 * OnPushServiceGetNewDevId, and an incoming notification gets its icon and a foreground-display
 * setting before the superclass handles it. Unlike the init-success message in AndroidPlugin, the
 * id here travels under the key "regid".
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushClientReceiver extends PushClientReceiver {
     public static final String TAG = "NGPush_" + MyPushClientReceiver.class.getSimpleName();
     private static final Random random = new Random(System.currentTimeMillis());

     /**
      * 当获取到新devId的时候回调方法
      *
      * @param context 上下文
      * @param newDevId 新获取的devId
      */
     @Override
     public void onGetNewDevId(Context context, String newDevId) {
          Log.d(TAG, "onGetNewDevId");
          Log.d(TAG, "regid:" + newDevId);
          try {
                JSONObject jsObject = new JSONObject();
                jsObject.put("callbackType","OnPushServiceGetNewDevId");
                jsObject.put("regid", newDevId);
                UnityPlayer.UnitySendMessage("UniSDK","OnMessageReceived",jsObject.toString());
          } catch (JSONException e) {
                e.printStackTrace();
          }

     }

     /**
      * 当收到推送消息时回调该方法
      *
      * @param context 上下文
      * @param notifyMessage 通知消息的详细信息
      */
     @Override
     public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
          Log.i(TAG, "onReceiveNotifyMessage");
          Log.d(TAG, "notifyMessage=" + notifyMessage);
          // 设置通知图标
          int resId = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
          notifyMessage.setIcon(resId);

          // 程序处于前台时也显示消息
          setForceShowMsgOnFront(true);
          // Called last so the icon and foreground flag are set before the superclass handles the
          // message.
          super.onReceiveNotifyMessage(context, notifyMessage);
     }
}
