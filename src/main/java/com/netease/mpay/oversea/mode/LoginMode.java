package com.netease.mpay.oversea.mode;

/**
 * How a login came about.
 */
public enum LoginMode {
    BIND_USER,
    API_BIND,
    INHERIT_LOGIN
}
