package com.netease.mpay.oversea.task;

/**
 * One run of a task, by its request code.
 */
public class TaskHandle<T> {
    /**
     * Taken from BaseTask's process-wide counter, so unique within the process.
     */
    public final int requestCode;

    public TaskHandle(int requestCode) {
        this.requestCode = requestCode;
    }
}
