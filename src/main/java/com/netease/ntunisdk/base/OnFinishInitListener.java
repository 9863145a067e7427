package com.netease.ntunisdk.base;

/**
 * Told by a channel when its init has finished, with 0 for success.
 */
public interface OnFinishInitListener {
    /**
     * Channels in this base call it at once and in the calling thread.
     */
    void finishInit(int code);
}
