package com.netease.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's pool for background work.
 */
public class TaskExecutor {
    private static ThreadPoolExecutor executor;

    /**
     * @param coreSize    threads kept
     * @param maxSize     threads at most
     * @param keepAliveMs how long a thread over the core size waits for work
     */
    public static synchronized void init(int coreSize, int maxSize, int keepAliveMs) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveMs, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    public static synchronized void executeTask(Runnable task) {
        executor.execute(task);
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }
}
