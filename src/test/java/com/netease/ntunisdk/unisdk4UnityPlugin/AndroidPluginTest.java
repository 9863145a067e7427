package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.NgpushActvity;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.Servers;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {
    /**
     * Unity messages in arrival order; received returns the first match, so a repeated callback
     * type only ever yields its earliest message.
     */
    private final List<JSONObject> unity = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    /** A channel that notes the lifecycle calls that reach it. */
    public static class Recorder extends SdkBase {
        /**
         * Lifecycle names in call order; tests compare whole lists, so an extra or repeated call
         * fails them.
         */
        final List<String> calls = new ArrayList<>();

        public Recorder(Context context) {
            super(context);
        }

        @Override
        public void sdkOnStart() {
            calls.add("start");
        }

        @Override
        public void sdkOnResume() {
            calls.add("resume");
        }

        @Override
        public void sdkOnPause() {
            calls.add("pause");
        }

        @Override
        public void sdkOnNewIntent(Intent intent) {
            calls.add("newIntent");
        }
    }

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // The SDK singleton outlives a test, so it is dropped here and each launch builds a new
        // one.
        SdkU3d.destroyInst();
        // isFirstInit is static and private, so reflection sets it back to true; without this,
        // init in a later test would see the flag left by an earlier one.
        Field first = AndroidPlugin.class.getDeclaredField("isFirstInit");
        first.setAccessible(true);
        first.set(null, true);
        // Runs for every UnitySendMessage; a payload that is not a JSON object fails the test at
        // once with the raw text.
        UnityPlayer.messageListener = (object, method, message) -> {
            try {
                unity.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(message);
            }
        };
    }

    @After
    public void tearDown() {
        // Cleared so messages sent after a test ends do not land in the next test's list.
        UnityPlayer.messageListener = null;
    }

    private ActivityController<AndroidPlugin> launch(Intent intent) throws Exception {
        ActivityController<AndroidPlugin> controller = Robolectric.buildActivity(AndroidPlugin.class, intent).setup();
        // Push init finishes in the background, so this keeps running the main looper until either
        // outcome has reached Unity, giving up after Wait's limit.
        Wait.until(() -> received("OnPushServiceInitSuccess") != null || received("OnPushServiceInitFailed") != null);
        return controller;
    }

    /** The push client's static state as a new process has it (the game was closed). */
    private static void freshProcess() throws Exception {
        // Clears the push client's cached context to null and devId to an empty string, so the
        // next code path must rebuild them as a cold start would.
        for (String name : new String[]{"context", "devId"}) {
            Field field = PushManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("devId") ? "" : null);
        }
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private JSONObject received(String callbackType) {
        for (JSONObject message : unity) {
            if (callbackType.equals(message.optString("callbackType"))) {
                return message;
            }
        }
        return null;
    }

    private Recorder recorder() {
        Recorder recorder = new Recorder(app);
        ((SdkBase) SdkMgr.getInst()).sdkInstMap.put("recorder", recorder);
        return recorder;
    }

    @Test
    public void launchTellsUnityThePushDevIdAndHandsLifecycleToChannels() throws Exception {
        ActivityController<AndroidPlugin> controller = launch(launchIntent());
        String devId = received("OnPushServiceInitSuccess").getString("devId");
        // The devId the push service hands out under Robolectric begins with robolectric_, and the
        // same value must appear in PushManager and in the new-devId callback.
        assertTrue(devId, devId.startsWith("robolectric_"));
        assertEquals(devId, PushManager.getDevId());
        assertEquals(devId, received("OnPushServiceGetNewDevId").getString("regid"));

        Recorder recorder = recorder();
        // No start is expected: pause then resume on the controller does not restart the activity.
        controller.pause().resume().newIntent(new Intent());
        assertEquals(List.of("pause", "resume", "newIntent"), recorder.calls);
    }

    @Test
    public void initReplaysStartAndResumeOnce() throws Exception {
        launch(launchIntent());
        Recorder recorder = recorder();
        // Calling init twice must replay start and resume to the new channel only once; the looper
        // runs after each call because the replay is posted to the main thread.
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "resume"), recorder.calls);
    }

    @Test
    public void pushServerUnreachableTellsUnityTheReason() throws Exception {
        // With the servers stopped the connection is refused, and the failure reason sent to Unity
        // must name ConnectException; finally brings the servers back even if the assertion fails.
        Servers.stop();
        try {
            launch(launchIntent());
            assertTrue(received("OnPushServiceInitFailed").getString("reason").contains("ConnectException"));
        } finally {
            Servers.start();
        }
    }

    @Test
    public void oppoDevicesGetTheirPushChannel() throws Exception {
        // Only the OPPO brand should get the extra notification channel, which must sit in its own
        // group.
        ShadowBuild.setBrand("OPPO");
        launch(launchIntent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("oppo_group_id", manager.getNotificationChannel("oppo_channel_id").getGroup());
    }

    @Test
    public void subscribeBindsThePlayerAndTellsUnity() throws Exception {
        launch(launchIntent());
        AndroidPlugin.subscribe("k", "s", "cn", "player1", "m");
        Wait.until(() -> received("OnSubscriberDone") != null);
        assertEquals(0, received("OnSubscriberDone").getInt("code"));
        // The last subscribe request must carry the player as userName, and the last bind request
        // must carry it as account.
        List<JSONObject> subscribed = Servers.received("/push/subscribe");
        assertEquals("player1", subscribed.get(subscribed.size() - 1).getString("userName"));
        List<JSONObject> bound = Servers.received("/push/bind");
        assertEquals("player1", bound.get(bound.size() - 1).getString("account"));
    }

    @Test
    public void oncePushShowsItsNotificationWhenTheAlarmFiresAfterTheGameClosed() throws Exception {
        launch(launchIntent());
        long before = System.currentTimeMillis();
        // A delay of 5 seconds must give a trigger time between the call time plus 5000 ms and the
        // check time plus 5000 ms.
        AndroidPlugin.uniCall("startOncePush", "{\"alarmID\":\"a1\",\"title\":\"T\",\"msg\":\"M\",\"delaySecond\":5}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 5000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5000);

        // The alarm fires after the push client's static state is cleared, so the notification
        // must be built without anything the launch set up.
        freshProcess();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("T", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("M", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The once push leaves nothing scheduled after it fires.
        assertEquals(null, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmTimeAndWeekRepeatReschedule() throws Exception {
        launch(launchIntent());
        AndroidPlugin.uniCall("startOncePush", "{\"alarmID\":\"a2\",\"title\":\"T\",\"msg\":\"M\",\"delaySecond\":60}");
        AndroidPlugin.uniCall("setAlarmTime", "{\"alarmID\":\"a2\",\"hour\":8,\"minute\":30,\"second\":0,\"tz\":\"GMT\"}");
        AndroidPlugin.uniCall("setWeekRepeat", "{\"alarmID\":\"a2\",\"weekMode\":2}");
        // Bad JSON and an unknown call name must be absorbed without throwing and without adding
        // an alarm, so one alarm is expected.
        AndroidPlugin.uniCall("setWeekRepeat", "{bad json");
        AndroidPlugin.uniCall("noSuchCall", "{}");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // setAlarmTime and setWeekRepeat change alarm a2 in place rather than adding alarms.
        assertEquals(1, scheduled.size());
        Calendar when = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        when.setTimeInMillis(scheduled.get(0).triggerAtTime);
        // weekMode 2 must land on a Monday at 08:30 GMT (Calendar.MONDAY is 2), within the coming
        // seven days and not in the past.
        assertEquals(Calendar.MONDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, when.get(Calendar.MINUTE));
        assertTrue(when.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(when.getTimeInMillis() <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
    }

    @Test
    public void notificationTapsAreReportedColdAndWhileRunning() throws Exception {
        freshProcess();
        // A tap that starts the game from a cleared process carries reqid cold-1; a tap while
        // running arrives through newIntent as warm-2.
        ActivityController<AndroidPlugin> controller =
                launch(new NotifyMessage("T", "M", "", "cold-1").putInto(launchIntent()));
        controller.newIntent(new NotifyMessage("T", "M", "", "warm-2").putInto(new Intent()));
        // Each tap's open report is logged as /open with code 0, so the wait ends once both have
        // been answered.
        Wait.until(() -> ShadowLog.getLogsForTag("NGPush_PushManager").stream().filter(log -> log.msg.startsWith("/open {\"code\":0")).count() == 2);
        String devId = received("OnPushServiceInitSuccess").getString("devId");
        List<JSONObject> opened = Servers.received("/push/open");
        // The cold report must carry the devId from this launch, although freshProcess cleared it
        // beforehand.
        assertTrue(opened.stream().anyMatch(o -> "cold-1".equals(o.optString("reqid")) && devId.equals(o.optString("devId"))));
        assertTrue(opened.stream().anyMatch(o -> "warm-2".equals(o.optString("reqid"))));
    }

    @Test
    public void pushActivityOpensTheLauncher() {
        // Built alone, the push activity must start the app's launcher entry point.
        NgpushActvity activity = Robolectric.buildActivity(NgpushActvity.class).setup().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, main.getAction());
        assertTrue(main.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("com.netease.sq2", main.getPackage());
    }

    @Test
    public void screenshotIsCopiedAndAddedToTheGallery() throws Exception {
        AndroidPlugin plugin = launch(launchIntent()).get();
        File dir = new File(app.getCacheDir(), "shots");
        dir.mkdirs();
        File shot = new File(dir, "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The copy is expected beside the source in a ScreenShots folder, not under the second
        // argument.
        plugin.SaveImageToPhotosAlbum(shot.getPath(), "/ignored", "copy.png");
        assertEquals(shot.length(), new File(dir, "ScreenShots/copy.png").length());

        // The gallery entry is inserted and then updated in the background; waiting for the update
        // means both statements exist.
        Wait.until(() -> !shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());
        ContentValues inserted = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("copy.png", inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_DCIM + "/ScreenShots", inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The insert goes under DCIM/ScreenShots as a PNG, and the later update setting IS_PENDING
        // to 0 makes the image visible.
        assertEquals(0, (int) shadowOf(app.getContentResolver()).getUpdateStatements().get(0).getContentValues()
                .getAsInteger(MediaStore.Images.Media.IS_PENDING));
    }

    @Test
    public void settingsPageAndAvailableSize() throws Exception {
        AndroidPlugin plugin = launch(launchIntent()).get();
        // With the shadow's 4096-byte blocks, 768 available blocks are 3,145,728 bytes, which
        // getAvailableSize must report as 3.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 900, 768);
        assertEquals(3, AndroidPlugin.getAvailableSize());

        plugin.jumpToAppSettingsPage();
        Intent settings = shadowOf(plugin).getNextStartedActivity();
        // Skips any other activity starts queued before the settings page.
        while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.getAction())) {
            settings = shadowOf(plugin).getNextStartedActivity();
        }
        assertEquals("package:com.netease.sq2", settings.getDataString());
    }
}
