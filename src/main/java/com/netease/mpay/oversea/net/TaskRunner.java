/*
 * Runs the SDK's background work on one shared cached thread pool. The pool starts each task at
 * once, reusing an idle thread or creating a new one, so tasks run in no fixed order.
 */
package com.netease.mpay.oversea.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account SDK's background work.
 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
