package com.netease.mpay.oversea.data.record;

import com.netease.mpay.oversea.data.model.UserRecord;

/**
 * A game account kept on the device, with the player it belongs to.
 */
public class AccountEntry {
    private final UserRecord user;

    /**
     * Keeps the record it is given; no copy is made.
     */
    public AccountEntry(UserRecord user) {
        this.user = user;
    }

    public UserRecord getUser() {
        return user;
    }
}
