package com.netease.mpay.oversea.account;

/**
 * An account the login screens list.
 */
public class AccountRecord {
}
