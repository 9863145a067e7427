/*
 * The host's part of the start (not the game's code): it runs the manifest's launcher activity
 * under Robolectric, the Android host, with the Unity stand-in and the servers stand-in, and plays
 * the Unity scripts' part.
 * It reads one call a line from standard input, "Class.method arg ...": a public static method,
 * or an instance method of the running activity or of the class's getInst() object, as Unity's
 * AndroidJavaClass does. A Context or Activity parameter receives the running activity; the last
 * String parameter takes the rest of the line. Each call runs on the main thread; then the looper
 * and background work settle, and the start prints every UnitySendMessage, every activity started,
 * every notification posted, every request the servers stand-in receives, and the return value.
 * End of input finishes the activities.
 * It acts as the device would: the clock runs with the wall clock while it waits for a line, alarms
 * fire when due, permission requests are answered as a player who allows them, each speech engine
 * reports ready, media files that exist play for a second, and an activity of the app that the app
 * starts runs and hands its result back.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import standin.Servers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

public class UnityScripts {
    private static Application app;
    /** The running activities: the launcher first, the top last. */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** How each activity that the app started was started. */
    private static final Map<Activity, IntentForResult> starts = new HashMap<>();
    /** The notifications printed, the permission requests answered and the speech engines started. */
    private static final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The wall-clock time up to which the device's clock has run. */
    private static Instant clock = Instant.now();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void play() throws Exception {
            UnityPlayer.messageListener = (gameObject, method, message) ->
                    System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
            Servers.verbose = true;
            Servers.start();
            app = RuntimeEnvironment.getApplication();
            // a device: its storage has the machine's free space, and media files play for a second
            for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
                    new File(app.getFilesDir(), "ngvoice")}) {
                dir.mkdirs();
                ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                        (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
            }
            ShadowMediaPlayer.setMediaInfoProvider(source -> exists(source) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activities.add(Robolectric.buildActivity(activityClass(launch.getComponent().getClassName()), launch).setup());
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                catchUp();
                actAsDevice();
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    Object value = call(line);
                    settle();
                    System.out.println("= " + show(value));
                } catch (InvocationTargetException e) {
                    settle();
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                activities.get(i).get().finish();
                activities.get(i).pause().stop().destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name, true, UnityScripts.class.getClassLoader());
    }

    /**
     * Runs the device's clock on by the real time since it last ran (the start's own code sees the
     * device's clock, so the wall clock is read through java.time).
     */
    private static void catchUp() {
        Instant now = Instant.now();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.between(clock, now));
        clock = now;
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            catchUp();
            actAsDevice();
        }
    }

    /**
     * What the device and the player do between the app's own steps: fire the alarms that are
     * due, start the activities that the app asks for, allow what it asks, end the activities that
     * finished, start the speech engines and show the notifications.
     */
    private static void actAsDevice() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ScheduledAlarm alarm; (alarm = due(alarms)) != null; ) {
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (IntentForResult started; (started = shadowOf(top().get()).getNextStartedActivityForResult()) != null; ) {
            shadowOf(app).getNextStartedActivity();
            System.out.println("startActivity " + started.intent);
            start(started);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                end(i);
            }
        }
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (engine != null && handled.add(engine)) {
            shadowOf(engine).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if (handled.add(shown)) {
                System.out.println("notification " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScheduledAlarm due(ShadowAlarmManager alarms) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                return alarm;
            }
        }
        return null;
    }

    private static ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /**
     * A permission request is allowed; an activity of the app runs on top, or a running one of a
     * single launch mode gets the intent; other apps' activities are only printed.
     */
    private static void start(IntentForResult started) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            allow(started.intent);
            return;
        }
        ComponentName component = started.intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        for (ActivityController<? extends Activity> running : activities) {
            if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE && running.get().getClass().getName().equals(component.getClassName())) {
                running.newIntent(started.intent);
                return;
            }
        }
        ActivityController<? extends Activity> starter = top();
        starter.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass(component.getClassName()), started.intent).setup();
        starter.stop();
        activities.add(next);
        starts.put(next.get(), started);
    }

    private static void allow(Intent request) {
        for (ActivityController<? extends Activity> running : activities) {
            PermissionsRequest asked = shadowOf(running.get()).getLastRequestedPermission();
            if (asked != null && handled.add(asked)) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                shadowOf(running.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.requestedPermissions.length]));
                return;
            }
        }
    }

    /**
     * Ends a finished activity; the one below it comes back, with the result if it asked for one.
     */
    private static void end(int index) {
        ActivityController<? extends Activity> done = activities.remove(index);
        ActivityController<? extends Activity> below = activities.get(index - 1);
        boolean wasTop = index == activities.size();
        IntentForResult started = starts.remove(done.get());
        done.pause();
        if (wasTop) {
            below.restart();
        }
        if (started.requestCode >= 0) {
            shadowOf(below.get()).receiveResult(started.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        }
        if (wasTop) {
            below.resume();
        }
        done.stop().destroy();
    }

    /**
     * Whether a media source is a file that exists, as a device's player needs.
     */
    private static boolean exists(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            String path = Uri.parse((String) name.get(source)).getPath();
            return path != null && new File(path).exists();
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static Object call(String line) throws Exception {
        String[] head = line.split("\\s+", 2);
        int dot = head[0].lastIndexOf('.');
        Class<?> cls = findClass(head[0].substring(0, dot));
        String name = head[0].substring(dot + 1);
        String rest = head.length > 1 ? head[1] : "";
        Activity activity = UnityPlayer.currentActivity;
        for (Method method : cls.getMethods()) {
            Object[] values = method.getName().equals(name) ? arguments(method.getParameterTypes(), rest, activity) : null;
            if (values == null) {
                continue;
            }
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                target = cls.isInstance(activity) ? activity : cls.getMethod("getInst").invoke(null);
            }
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(head[0] + " taking the arguments '" + rest + "'");
    }

    private static Object[] arguments(Class<?>[] types, String rest, Activity activity) {
        int wanted = 0;
        for (Class<?> type : types) {
            if (!type.isAssignableFrom(activity.getClass())) {
                wanted++;
            }
        }
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+", wanted);
        if (words.length != wanted) {
            return null;
        }
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type.isAssignableFrom(activity.getClass())) {
                values[i] = activity;
                continue;
            }
            String word = words[next++];
            if (type == String.class) {
                values[i] = word;
            } else if (type == int.class || type == Integer.class) {
                values[i] = Integer.parseInt(word);
            } else if (type == long.class || type == Long.class) {
                values[i] = Long.parseLong(word);
            } else if (type == float.class || type == Float.class) {
                values[i] = Float.parseFloat(word);
            } else if (type == double.class || type == Double.class) {
                values[i] = Double.parseDouble(word);
            } else if (type == boolean.class || type == Boolean.class) {
                values[i] = Boolean.parseBoolean(word);
            } else {
                // Unity's AndroidJavaClass can also pass arrays and AndroidJavaObject arguments;
                // here any other parameter type makes the method never match.
                return null;
            }
        }
        return values;
    }

    private static Class<?> findClass(String name) throws Exception {
        ClassLoader loader = UnityScripts.class.getClassLoader();
        if (name.contains(".")) {
            return Class.forName(name, true, loader);
        }
        for (String classes : new String[]{"classes", "test-classes"}) {
            try (Stream<Path> files = Files.walk(Paths.get("target", classes))) {
                Optional<Path> file = files.filter(p -> p.getFileName().toString().equals(name + ".class")).findFirst();
                if (file.isPresent()) {
                    String path = Paths.get("target", classes).relativize(file.get()).toString();
                    return Class.forName(path.replace(".class", "").replace('/', '.'), true, loader);
                }
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static String show(Object value) {
        if (value instanceof byte[]) {
            return "byte[" + ((byte[]) value).length + "] " + new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return String.valueOf(value);
    }
}
