/*
 * Holds a player's uid and account as final fields, set once at construction.
 */
package com.netease.mpay.oversea;

/**
 * A logged-in player.
 */
public class User {
    public final String uid;
    public final String account;

    public User(String uid, String account) {
        this.uid = uid;
        this.account = account;
    }
}
