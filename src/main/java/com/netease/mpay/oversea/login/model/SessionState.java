/*
 * Holds per-session login preferences (enabled, autoLogin and a locked flag that setters can only
 * turn on) together with an optional matched account id. These are persisted as a string map
 * through Serializer, with toBytes and fromBytes sharing keys "1" to "5".
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.login.Serializer;

import java.util.HashMap;

public class SessionState {

    public boolean enabled = true;
    public boolean autoLogin = false;
    private boolean locked = false;
    public String accountId;
    public boolean matched = false;

    /**
     * Needs both ids non-empty and equal, and the stored match flag true.
     */
    public boolean matchesAccount(String accountId) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(this.accountId)) {
            return false;
        }
        return this.accountId.equals(accountId) && this.matched;
    }

    public byte[] toBytes() {

        HashMap<String, String> maplikes = new HashMap<>();
        // Booleans are stored as "1" or "0"; fromBytes reads any other non-empty text as false.
        maplikes.put("1", enabled ? "1" : "0");
        maplikes.put("2", autoLogin ? "1" : "0");
        maplikes.put("5", locked ? "1" : "0");
        // The account id and its match flag are written only together, and fromBytes restores them
        // only together.
        if (!TextUtils.isEmpty(accountId)) {
            maplikes.put("4", matched ? "1" : "0");
            maplikes.put("3", accountId);
        }
        return Serializer.serialize(maplikes);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setAccount(String targetAccountId, boolean targetMatched) {
        // An empty id is ignored, leaving the previous account and match flag as they were.
        if (TextUtils.isEmpty(targetAccountId)) return;
        accountId = targetAccountId;
        matched = targetMatched;
    }

    public void setLocked(boolean locked) {
        // Once locked is true, this setter cannot clear it; only fromBytes assigns the field
        // directly.
        if (!this.locked) {
            this.locked = locked;
        }
    }

    /**
     * Resets only the account fields; enabled, autoLogin and locked keep their values.
     */
    public void clear() {
        accountId = null;
        matched = false;
    }

    public static SessionState fromBytes(byte[] bytes) {
        HashMap<String, String> maplikes = null;
        try {
            HashMap<byte[], byte[]> map = Serializer.deserialize(bytes);
            maplikes = Serializer.castMap(map, String.class, String.class);
        } catch (ClassCastException e) {
            // A cast failure yields a default state, while a null or empty map yields null, so
            // callers must handle both outcomes.
            return new SessionState();
        }
        if (maplikes == null || maplikes.isEmpty()) {
            return null;
        }
        String enabled = maplikes.remove("1");
        String autoLogin = maplikes.remove("2");
        String accountId = maplikes.remove("3");
        String matched = maplikes.remove("4");
        String locked = maplikes.remove("5");

        SessionState state = new SessionState();
        // Missing flags keep the defaults: enabled is true, and autoLogin and locked are false.
        if (!TextUtils.isEmpty(enabled)) {
            state.enabled = "1".equals(enabled);
        }
        if (!TextUtils.isEmpty(autoLogin)) {
            state.autoLogin = "1".equals(autoLogin);
        }

        // An account id stored without its match flag is dropped, leaving accountId null.
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(matched)) {
            state.accountId = accountId;
            state.matched = "1".equals(matched);
        }

        if (!TextUtils.isEmpty(locked)) {

            state.locked = "1".equals(locked);
        }
        return state;
    }
}
