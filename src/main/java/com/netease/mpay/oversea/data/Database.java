package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.data.model.UserRecord;
import com.netease.mpay.oversea.data.record.AccountEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The game's saved players, in the app's preferences (one file per game): each player under
 * "user:" and their uid, and which player was saved last and which is current.
 */
public class Database {
    private final SharedPreferences prefs;

    public Database(Context context, String appId) {
        // One file per appId, so games on the same device keep separate players.
        prefs = context.getSharedPreferences("mpay_users_" + appId, Context.MODE_PRIVATE);
    }

    public Users users() {
        return new Users();
    }

    public Accounts accounts() {
        return new Accounts();
    }

    /**
     * null for a null uid, a player that was never saved, or a record that doesn't parse.
     */
    private UserRecord read(String uid) {
        String json = uid == null ? null : prefs.getString("user:" + uid, null);
        try {
            return json == null ? null : UserRecord.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public class Users {
        /** Keeps the player as the last saved and the current one. */
        public void save(UserRecord user) {
            try {
                // One apply for all three keys, so they are written together. Afterwards both last
                // and current name this player.
                prefs.edit().putString("user:" + user.uid, user.toJson().toString())
                        .putString("last", user.uid).putString("current", user.uid).apply();
            } catch (JSONException e) {
                // Nothing is saved when the record can't be written as JSON.
                throw new IllegalStateException(e);
            }
        }

        public UserRecord getLast() {
            return read(prefs.getString("last", null));
        }

        public UserRecord getCurrent() {
            return read(prefs.getString("current", null));
        }

        /**
         * Saves the record again, which also makes it the last one saved.
         */
        public void setCurrent(UserRecord user) {
            save(user);
        }

        /** Forgets the guest with that guest id. */
        public void remove(String guestId) {
            // Every saved player with that guest id is removed, not just the first. A null guest
            // id removes nothing.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // substring(5) drops the "user:" prefix to get the uid.
                UserRecord user = entry.getKey().startsWith("user:") ? read(entry.getKey().substring(5)) : null;
                if (user != null && guestId != null && guestId.equals(user.guestId)) {
                    SharedPreferences.Editor editor = prefs.edit().remove(entry.getKey());
                    for (String pointer : new String[]{"last", "current"}) {
                        // A pointer left on the removed player is cleared, so getLast and
                        // getCurrent give null rather than a record that is gone.
                        if (user.uid.equals(prefs.getString(pointer, null))) {
                            editor.remove(pointer);
                        }
                    }
                    editor.apply();
                }
            }
        }
    }

    public class Accounts {
        /** The saved player whose account is the user key, or null. */
        public AccountEntry find(String userKey) {
            // Gives the first match in the order getAll yields, which isn't fixed. A null key
            // finds nothing.
            for (String key : prefs.getAll().keySet()) {
                UserRecord user = key.startsWith("user:") ? read(key.substring(5)) : null;
                if (user != null && userKey != null && userKey.equals(user.account)) {
                    return new AccountEntry(user);
                }
            }
            return null;
        }
    }
}
