package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Local notifications. Each alarm is kept by id; once started it is scheduled with AlarmManager,
 * and when it fires its message reaches the app's PushClientReceivers, which show it. An alarm
 * fires once, some seconds later, or at a time of day in a time zone, every day or on the days of
 * its week mode: bit 0 for Sunday up to bit 6 for Saturday, 0 for every day.
 */
public class NativePushManager {
    private static final String TAG = "NGPush_NativePushManager";
    /**
     * Only the intents of local alarms carry it; the receiver uses it to drop or reschedule the
     * alarm.
     */
    static final String EXTRA_ALARM_ID = "com.netease.push.alarmId";

    /**
     * Replaces everything kept for the id, time and started flag included, so later setters only
     * store until startAlarm.
     */
    public static void newAlarm(String alarmId, String title, String msg, String ext) {
        try {
            save(PushManager.context, alarmId, new JSONObject().put("title", title).put("msg", msg).put("ext", ext));
        } catch (JSONException e) {
            Log.e(TAG, "newAlarm " + e);
        }
    }

    public static void setOnceLater(String alarmId, int seconds) {
        // Stores an absolute time; e.g. 90 seconds at now = 1,000,000 ms stores 1,090,000. The
        // long multiply keeps large seconds from overflowing int.
        update(alarmId, "at", System.currentTimeMillis() + seconds * 1000L);
    }

    public static void setAlarmTime(String alarmId, int hour, int minute, int second, String timeZone) {
        JSONObject alarm = load(PushManager.context, alarmId);
        // While "at" is kept, next and fired treat the alarm as once, so it must go before the
        // time of day applies.
        alarm.remove("at");
        try {
            alarm.put("hour", hour).put("minute", minute).put("second", second).put("tz", timeZone);
        } catch (JSONException e) {
            Log.e(TAG, "setAlarmTime " + e);
        }
        save(PushManager.context, alarmId, alarm);
        reschedule(PushManager.context, alarmId);
    }

    public static void setWeekRepeat(String alarmId, int weekMode) {
        update(alarmId, "week", weekMode);
    }

    public static void startAlarm(String alarmId) {
        update(alarmId, "started", true);
    }

    /**
     * Every change saves, then reschedules: before startAlarm changes are only stored, and after
     * it they take effect at once.
     */
    private static void update(String alarmId, String key, Object value) {
        JSONObject alarm = load(PushManager.context, alarmId);
        try {
            alarm.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, key + " " + e);
        }
        save(PushManager.context, alarmId, alarm);
        reschedule(PushManager.context, alarmId);
    }

    /**
     * A once alarm that fired is dropped; a repeating one is scheduled for its next time. The
     * receiver's context serves, as the game may not run.
     */
    static void fired(Context context, String alarmId) {
        // A once alarm's entry is removed, so a later setter on that id starts from empty.
        if (load(context, alarmId).has("at")) {
            prefs(context).edit().remove(alarmId).apply();
        } else {
            reschedule(context, alarmId);
        }
    }

    private static void reschedule(Context context, String alarmId) {
        JSONObject alarm = load(context, alarmId);
        if (!alarm.optBoolean("started")) {
            return;
        }
        NotifyMessage message = new NotifyMessage(alarm.optString("title"), alarm.optString("msg"), alarm.optString("ext"), alarmId);
        Intent intent = message.putInto(new Intent(PushClientReceiver.ACTION_MESSAGE))
                .setPackage(context.getPackageName()).putExtra(EXTRA_ALARM_ID, alarmId);
        // The id's hash is the request code, so rescheduling the same id replaces its pending
        // alarm rather than adding one.
        PendingIntent operation = PendingIntent.getBroadcast(context, alarmId.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, next(alarm, System.currentTimeMillis()), operation);
    }

    /**
     * A once alarm's time, or the repeating alarm's next time after now.
     */
    private static long next(JSONObject alarm, long now) {
        if (alarm.has("at")) {
            return alarm.optLong("at");
        }
        // A missing "tz" means GMT, and TimeZone.getTimeZone also gives GMT for an id it does not
        // know.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(alarm.optString("tz", "GMT")));
        day.setTimeInMillis(now);
        // E.g. at now 09:00 with hour 8, today's 08:00 is not after now, so the loop below moves
        // it to tomorrow.
        day.set(Calendar.HOUR_OF_DAY, alarm.optInt("hour"));
        day.set(Calendar.MINUTE, alarm.optInt("minute"));
        day.set(Calendar.SECOND, alarm.optInt("second"));
        day.set(Calendar.MILLISECOND, 0);
        int week = alarm.optInt("week");
        // Advances a day at a time until after now and, with a week mode, on a set day; e.g. week
        // 34 (bits 1 and 5, Monday and Friday) from a Wednesday gives Friday.
        while (day.getTimeInMillis() <= now
                || (week != 0 && (week & (1 << (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))) == 0)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.getTimeInMillis();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ngpush_alarms", Context.MODE_PRIVATE);
    }

    private static JSONObject load(Context context, String alarmId) {
        try {
            // An unknown id gives an empty alarm, which is not started.
            return new JSONObject(prefs(context).getString(alarmId, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void save(Context context, String alarmId, JSONObject alarm) {
        prefs(context).edit().putString(alarmId, alarm.toString()).apply();
    }
}
