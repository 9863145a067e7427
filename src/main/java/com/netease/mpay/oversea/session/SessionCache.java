package com.netease.mpay.oversea.session;

import java.util.HashMap;

/**
 * Session data cached for the process.
 */
public class SessionCache {
    private static final HashMap<String, String> cache = new HashMap<>();

    public static synchronized void clear() {
        cache.clear();
    }
}
