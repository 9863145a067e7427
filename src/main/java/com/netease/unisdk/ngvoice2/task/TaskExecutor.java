package com.netease.unisdk.ngvoice2.task;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {
    public static void runTaskOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
