package com.netease.pushclient;

/**
 * Told the push server's answer to a subscribe: its code (0 for success), the key and the
 * server's message.
 */
public interface OnSubscriberListener {
    /**
     * Called on the main thread; code is -1 when the server could not be reached.
     */
    void SubscriberDone(int code, String key, String message);
}
