package com.netease.pushclient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

/**
 * The app's receiver of the push client's broadcasts: a new devId, a message to show (from the
 * server or a local alarm), and a tap on a vendor channel's notification.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.push.action.NEW_DEVID";
    public static final String ACTION_MESSAGE = "com.netease.push.action.MESSAGE";
    public static final String ACTION_CHANNEL_CLICK = "com.netease.push.action.CHANNEL_CLICK";

    /**
     * Per instance and false by default, separate from PushManager's flag of the same name. A
     * receiver declared in the manifest is made anew for each broadcast, so a value set on another
     * instance does not apply.
     */
    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NEW_DEVID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra("devId"));
        } else if (ACTION_MESSAGE.equals(action)) {
            String alarmId = intent.getStringExtra(NativePushManager.EXTRA_ALARM_ID);
            if (alarmId != null) {
                // The alarm is dropped or rescheduled whether or not the message is then shown.
                NativePushManager.fired(context, alarmId);
            }
            // getFrom gives null when the intent carries no message.
            onReceiveNotifyMessage(context, NotifyMessage.getFrom(intent));
        } else if (ACTION_CHANNEL_CLICK.equals(action)) {
            onChannelNotiClickMessage(context, NotifyMessage.getFrom(intent));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    public void onChannelNotiClickMessage(Context context, NotifyMessage notifyMessage) {
    }

    /**
     * Shows the message, unless the app is in the foreground and forcing is off.
     */
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        if (forceShowMsgOnFront || isBackground(context)) {
            PushManager.showNotification(context, notifyMessage);
        }
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    public boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        // Any importance but foreground counts as background, a visible app included.
        return state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
