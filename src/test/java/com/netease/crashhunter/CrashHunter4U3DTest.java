/*
 * Checks the reports CrashHunter4U3D posts, as recorded by Servers under the "/crash" path. setUp
 * starts the server, builds an activity, and sets the project and version info that later reports
 * carry. reported runs a call and returns the first report received after it. User info, script
 * dumps, messages and uncaught exceptions are each checked for the fields their report has or
 * lacks.
 */
package com.netease.crashhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Servers;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class CrashHunter4U3DTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        CrashHunter4U3D.setProjectInfo("p1", "key1");
        CrashHunter4U3D.setVersion("e1", "r1");
    }

    /** The next report the stand-in receives after running the call. */
    private static JSONObject reported(Runnable call) throws Exception {
        // The count is taken before the call so that earlier reports are skipped. With 3 already
        // recorded, it waits for a fourth and returns index 3.
        int before = Servers.received("/crash").size();
        call.run();
        Wait.until(() -> Servers.received("/crash").size() > before);
        return Servers.received("/crash").get(before);
    }

    @Test
    public void uncaughtExceptionsAreReportedThenHandedOn() throws Exception {
        // The default handler is process-wide, so the earlier one is restored in the finally block
        // for other tests.
        Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
        List<String> told = new ArrayList<>();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before start, so this handler is the one a crash is handed on to after
        // reporting.
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> handedOn.add(crash));
        try {
            CrashHunter4U3D.start(activity, (thread, crash) -> told.add(crash.getMessage()));
            // A second start with a null listener leaves the first listener in place: told still
            // receives "boom", and exactly once.
            CrashHunter4U3D.start(activity, null);
            JSONObject report = reported(() -> {
                Thread thread = new Thread(() -> {
                    throw new IllegalStateException("boom");
                });
                thread.start();
            });
            assertEquals("JAVA_CRASH", report.getString("error_type"));
            assertEquals("p1", report.getString("project"));
            assertEquals("key1", report.getString("appkey"));
            assertEquals("e1", report.getString("engine_version"));
            assertEquals("r1", report.getString("res_version"));
            // The report's file content carries the exception's text as it appears in a stack
            // trace.
            assertTrue(report.getString("file_content").contains("IllegalStateException: boom"));
            Wait.until(() -> !handedOn.isEmpty());
            assertEquals(List.of("boom"), told);
            assertEquals("boom", handedOn.get(0).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(earlier);
        }
    }

    @Test
    public void userInfoGoesWithLaterPostsAndIsPostedInBothForms() throws Exception {
        CrashHunter4U3D.setUserInfo("s1", "u1", "n1");
        // The server name set earlier travels with a later message post.
        assertEquals("s1", reported(() -> CrashHunter4U3D.postMessage("m", "t")).getString("server_name"));

        JSONObject three = reported(() -> assertEquals("ok", CrashHunter4U3D.postUserInfo("s2", "u2", "n2")));
        assertEquals("USER_INFO", three.getString("error_type"));
        assertEquals("u2", three.getString("uid"));
        // The three-argument form sends no "res" field, while the four-argument form adds it and
        // still carries the project.
        assertFalse(three.has("res"));
        JSONObject four = reported(() -> CrashHunter4U3D.postUserInfo("s2", "u2", "n2", "r9"));
        assertEquals("r9", four.getString("res"));
        assertEquals("p1", four.getString("project"));
    }

    @Test
    public void scriptDumpsAndMessagesCarryTheirFiles() throws Exception {
        JSONObject dump = reported(() -> assertEquals("ok", CrashHunter4U3D.postScriptDump("boom", "stacktext")));
        assertEquals("boom", dump.getString("identify"));
        assertEquals("U3D_ERROR", dump.getString("error_type"));
        assertEquals("boom.u3d", dump.getString("file_name"));
        assertEquals("stacktext", dump.getString("file_content"));
        assertEquals("e1", dump.getString("engine_version"));

        JSONObject message = reported(() -> assertEquals("ok", CrashHunter4U3D.postMessage("note", "text")));
        assertEquals("OTHER", message.getString("error_type"));
        assertEquals("note.other", message.getString("file_name"));
        // Messages are sent without the engine version that script dumps carry.
        assertFalse(message.has("engine_version"));

        JSONObject next = reported(() -> CrashHunter4U3D.postUserInfo("s", "u", "n"));
        // The identify and file name from earlier posts do not carry over to a user info report.
        assertFalse(next.has("identify"));
        assertFalse(next.has("file_name"));
    }

    @Test
    public void unreachableServerIsNoError() throws Exception {
        Servers.stop();
        try {
            // The post still returns "ok" while the server is down. The sleep gives the failed
            // send time to finish, and the next post after restart arrives normally.
            assertEquals("ok", CrashHunter4U3D.postMessage("lost", "text"));
            Thread.sleep(300);
        } finally {
            Servers.start();
        }
        assertEquals("back", reported(() -> CrashHunter4U3D.postMessage("back", "text")).getString("identify"));
    }
}
