package com.netease.androidcrashhandler;

/**
 * Told about a crash before its report is posted.
 */
public interface MyCrashCallBack {
    /**
     * Runs on the crashing thread. If this throws, that crash's report isn't posted.
     */
    void crashCallBack(Thread thread, Throwable crash);
}
