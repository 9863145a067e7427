package com.netease.mpay.oversea.session;

/**
 * What a login session keeps beside its configuration.
 */
public class SessionStore {
}
