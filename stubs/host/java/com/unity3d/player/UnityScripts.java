/*
 * The host's part of the start (not the game's code): it runs the manifest's launcher activity
 * under Robolectric, the Android host, with the Unity stand-in and the servers stand-in, and plays
 * the Unity scripts' part.
 * It reads one call a line from standard input, "Class.method arg ...": a public static method,
 * or an instance method of the running activity or of the class's getInst() object, as Unity's
 * AndroidJavaClass does. A Context or Activity parameter receives the running activity; the last
 * String parameter takes the rest of the line. Each call runs on the main thread; then the looper
 * and background work settle, and the start prints every UnitySendMessage, every activity started,
 * every request the servers stand-in receives, and the return value. End of input finishes the
 * activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import standin.Servers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Optional;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

public class UnityScripts {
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
            Application app = RuntimeEnvironment.getApplication();
            // a device: its storage has the machine's free space, and media files play for a second
            for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
                    new File(app.getFilesDir(), "ngvoice")}) {
                dir.mkdirs();
                ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                        (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
            }
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(launcherClass(launch), launch).setup();
            settle(app);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    Object value = call(line);
                    settle(app);
                    System.out.println("= " + show(value));
                } catch (InvocationTargetException e) {
                    settle(app);
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
            controller.get().finish();
            controller.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launch) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName(),
                true, UnityScripts.class.getClassLoader());
    }

    private static void settle(Application app) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("startActivity " + started);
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
