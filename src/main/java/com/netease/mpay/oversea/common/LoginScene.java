package com.netease.mpay.oversea.common;

/**
 * Where a login starts; only the login screen itself is subject to login blocking.
 */
public enum LoginScene {
    LOGIN;

    public static boolean isExempt(LoginScene scene) {
        // Every scene but LOGIN is exempt, and null counts as exempt.
        return scene != LOGIN;
    }
}
