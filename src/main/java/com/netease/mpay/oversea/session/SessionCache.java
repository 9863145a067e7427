/*
 * Keeps string pairs for the life of the process in one static map, each access locked on the
 * class; SessionManager stores players' cookies here under uid/account type.
 */
package com.netease.mpay.oversea.session;

import java.util.HashMap;

/**
 * Session data cached for the process: the players' cookies.
 */
public class SessionCache {
    private static final HashMap<String, String> cache = new HashMap<>();

    static synchronized String get(String key) {
        return cache.get(key);
    }

    static synchronized void put(String key, String value) {
        cache.put(key, value);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
