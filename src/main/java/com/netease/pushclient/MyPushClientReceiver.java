/*
 * Receives push callbacks as a PushClientReceiver. A new device id is logged, and for ids
 * containing a certain substring a notification channel is created. Notification clicks are
 * logged. Incoming notify messages get an icon and the foreground-display setting before the base
 * class handles them.
 */
package com.netease.pushclient;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import java.util.Random;

/**
 * 用户自定义消息接收回调
 */
public class MyPushClientReceiver extends PushClientReceiver {
  public static final String TAG = "NGPush_" + MyPushClientReceiver.class.getSimpleName();

  private static final Random random = new Random(System.currentTimeMillis());

  /**
   * 新的device id获取
   * @param context
   * @param devId
   */
  @Override public void onGetNewDevId(Context context, String devId) {
    Log.d(TAG, "onGetNewDevId");
    Log.d(TAG, "regid:" + devId);
    if(devId.contains("oppo")) {
      // oppo设备创建推送渠道
      PushManager.createPushChannel("oppo_group_id", "oppo_group_name", "oppo_channel_id", "oppo_channel_name", true, true, true, null);
    }
  }

  /**
   * 用户点击厂商渠道服务器发送过来的通知
   * @param context
   * @param notifyMessage
   */
  @Override
  public void onChannelNotiClickMessage(Context context, NotifyMessage notifyMessage){
    Log.d(TAG, "onChannelNotiClickMessage");
    Log.d(TAG, "notifyMessage:" + notifyMessage);
  }

  @Override
  public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
    Log.i(TAG, "onReceiveNotifyMessage");
    Log.d(TAG, "notifyMessage="+notifyMessage.toString());

    // 设置通知图标
    int icon = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
    // getIdentifier gives 0 when that drawable is absent, and 0 is passed on unchanged.
    notifyMessage.setIcon(icon);
    Log.d(TAG, "isBackground:" + isBackground(context));

    Log.d(TAG, "notifyMessage passJsonString:" + notifyMessage.getPassJsonString());
    // Copies the PushManager setting onto this receiver before handing the message to the base
    // class.
    this.setForceShowMsgOnFront(PushManager.isForceShowMsgOnFront());
    super.onReceiveNotifyMessage(context, notifyMessage);
  }
}
