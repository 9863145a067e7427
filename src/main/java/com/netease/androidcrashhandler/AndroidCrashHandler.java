package com.netease.androidcrashhandler;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports the app's uncaught Java exceptions: the callback is told, the crash is posted with the
 * device info, and the handler that was there before still gets it.
 */
public class AndroidCrashHandler {
    private static final String TAG = "CrashHandler";
    private static AndroidCrashHandler instance;

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private boolean started;

    public static synchronized AndroidCrashHandler getInstance() {
        if (instance == null) {
            instance = new AndroidCrashHandler();
        }
        return instance;
    }

    /**
     * Installs the handler once; with javaCrash false, Java exceptions are left alone.
     */
    public synchronized void startCrashHandle(Activity activity, boolean javaCrash) {
        // Once started, later calls change nothing. A call with javaCrash false doesn't count as
        // the start, so a later call with true still installs the handler.
        if (started || !javaCrash) {
            return;
        }
        started = true;
        // Kept so that every crash still goes on to the handler that was installed before this
        // one.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable crash) {
                // A report that fails must not keep the crash from the previous handler.
                try {
                    report(thread, crash);
                } catch (Exception e) {
                    Log.e(TAG, "crash not reported: " + e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, crash);
                }
            }
        });
    }

    /**
     * Runs on the crashing thread and blocks until the post is answered or has failed. If the
     * callback throws, nothing is posted.
     */
    private void report(Thread thread, Throwable crash) throws Exception {
        if (callBack != null) {
            callBack.crashCallBack(thread, crash);
        }
        StringWriter stack = new StringWriter();
        crash.printStackTrace(new PrintWriter(stack));
        // A copy, so the crash params never stay on the default entity for later reports.
        MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        entity.setParam("identify", String.valueOf(crash));
        entity.setParam("error_type", "JAVA_CRASH");
        entity.setFile(stack.toString(), "crash.txt", "text/plain");
        // the process ends after this, so the report is waited for
        networkUtils.send(networkUtils.withDeviceInfo(entity)).get();
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    /**
     * Read when withDeviceInfo runs, so it applies only to reports made after it is set.
     */
    public void setEngineVersion(String version) {
        networkUtils.engineVersion = version;
    }

    public void setResVersion(String version) {
        networkUtils.resVersion = version;
    }
}
