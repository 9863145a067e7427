package com.netease.mpay.oversea;

/**
 * The game's callback for a login.
 */
public abstract class LoginCallback {
}
