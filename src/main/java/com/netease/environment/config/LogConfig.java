/*
 * Appends exception stack traces, each headed by the time and a tag, to a log file under the app's
 * files directory. init must run first, and RegexGetter calls it on each lookup; until then
 * saveExceptionLog does nothing.
 */
package com.netease.environment.config;

import android.content.Context;

import com.netease.environment.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Where the SDK keeps its logs: environment/exception.log in the app's files.
 */
public class LogConfig {
    private static File logFile;

    public static void init(Context context) {
        File dir = new File(context.getFilesDir(), "environment");
        // If the directory can't be made, opening the writer fails later and the failure is
        // logged.
        dir.mkdirs();
        logFile = new File(dir, "exception.log");
    }

    public static void saveExceptionLog(Exception e, String tag) {
        if (logFile == null) {
            return;
        }
        // Opened in append mode, so entries build up across runs.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(new Date() + " " + tag);
            e.printStackTrace(out);
        } catch (Exception io) {
            LogUtils.error("LogConfig", "exception log not kept: " + io);
        }
    }
}
