package com.netease.mpay.oversea.common.data.model;

import com.netease.mpay.oversea.login.model.LoginType;

import java.util.HashMap;

/**
 * A product's value for each login channel.
 */
public class ChannelValues {
    private final HashMap<LoginType, String> values = new HashMap<>();

    public String getValue(LoginType type) {
        // null for a channel that has no value.
        return values.get(type);
    }
}
