/*
 * A player kept on the device: built from a login's answer through Builder, written out by toJson
 * and read back by fromJson. The Builder fills one record, and build() finishes it by carrying
 * over the saved cookie and deriving guestId. toJson writes the two enum fields by their constant
 * names, not by AccountType's server names, and fromJson reads them back with valueOf. The names
 * the two methods use must therefore stay in step.
 */
package com.netease.mpay.oversea.data.model;

import com.netease.mpay.oversea.login.model.LoginType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A player saved on the device: who they are, how they logged in, their token and cookie. A
 * guest's guest id is their account.
 */
public class UserRecord {
    public String uid;
    public String account;
    public String nickname;
    public String token;
    public AccountType accountType;
    public String channel;
    /**
     * Starts as an empty list, so the loops in toJson and fromJson never meet null. The Builder
     * replaces it only with a non-null list.
     */
    public ArrayList<AccountType> boundTypes = new ArrayList<>();
    public int flags;
    public String avatar;
    public LoginType loginType;
    public String email;
    public String mobile;
    public int realNameStatus;
    public String realNameSource;
    public String extra;
    public String cookie;
    /**
     * Derived by build(): the account for a GUEST record, null for every other type.
     */
    public String guestId;

    public static class Builder {
        private final UserRecord record = new UserRecord();
        /**
         * The record saved earlier. build() reads its cookie only, and only when its uid matches
         * the new record's uid.
         */
        private UserRecord cached;

        public Builder(String uid, String account, String nickname, String token, AccountType accountType,
                       String channel, ArrayList<AccountType> boundTypes, int flags) {
            record.uid = uid;
            record.account = account;
            record.nickname = nickname;
            record.token = token;
            record.accountType = accountType;
            record.channel = channel;
            // A null list keeps the empty default, so boundTypes is never null after construction.
            if (boundTypes != null) {
                record.boundTypes = boundTypes;
            }
            record.flags = flags;
        }

        /** The same player saved before: their cookie is kept. */
        public Builder from(UserRecord cached) {
            this.cached = cached;
            return this;
        }

        public Builder avatar(String avatar) {
            record.avatar = avatar;
            return this;
        }

        public Builder loginType(LoginType loginType) {
            record.loginType = loginType;
            return this;
        }

        public Builder email(String email) {
            record.email = email;
            return this;
        }

        public Builder mobile(String mobile) {
            record.mobile = mobile;
            return this;
        }

        public Builder realNameStatus(int status) {
            record.realNameStatus = status;
            return this;
        }

        public Builder realNameSource(String source) {
            record.realNameSource = source;
            return this;
        }

        public Builder extra(String extra) {
            record.extra = extra;
            return this;
        }

        public UserRecord build() {
            // Example: cached uid "u1" and new uid "u1" copies the cookie. A cached uid of null or
            // "u2" leaves the cookie null. Calling from() is optional.
            if (cached != null && cached.uid != null && cached.uid.equals(record.uid)) {
                record.cookie = cached.cookie;
            }
            // Recomputed on every build, so a record built as a non-guest always carries a null
            // guestId.
            record.guestId = record.accountType == AccountType.GUEST ? record.account : null;
            return record;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONArray bound = new JSONArray();
        for (AccountType type : boundTypes) {
            bound.put(type.name());
        }
        // A null value passed to org.json's put removes the key. fromJson's has() checks then
        // yield null for a missing accountType or loginType.
        return new JSONObject().put("uid", uid).put("account", account).put("nickname", nickname).put("token", token)
                .put("accountType", accountType == null ? null : accountType.name()).put("channel", channel)
                .put("boundTypes", bound).put("flags", flags).put("avatar", avatar)
                .put("loginType", loginType == null ? null : loginType.name()).put("email", email).put("mobile", mobile)
                .put("realNameStatus", realNameStatus).put("realNameSource", realNameSource).put("extra", extra)
                .put("cookie", cookie).put("guestId", guestId);
    }

    public static UserRecord fromJson(JSONObject json) {
        UserRecord record = new UserRecord();
        record.uid = json.optString("uid", null);
        record.account = json.optString("account", null);
        record.nickname = json.optString("nickname", null);
        record.token = json.optString("token", null);
        // valueOf throws IllegalArgumentException for a name that matches no constant. Renaming a
        // constant therefore makes records saved under the old name unreadable.
        record.accountType = json.has("accountType") ? AccountType.valueOf(json.optString("accountType")) : null;
        record.channel = json.optString("channel", null);
        JSONArray bound = json.optJSONArray("boundTypes");
        for (int i = 0; bound != null && i < bound.length(); i++) {
            record.boundTypes.add(AccountType.valueOf(bound.optString(i)));
        }
        // An absent flags or realNameStatus reads as 0.
        record.flags = json.optInt("flags");
        record.avatar = json.optString("avatar", null);
        record.loginType = json.has("loginType") ? LoginType.valueOf(json.optString("loginType")) : null;
        record.email = json.optString("email", null);
        record.mobile = json.optString("mobile", null);
        record.realNameStatus = json.optInt("realNameStatus");
        record.realNameSource = json.optString("realNameSource", null);
        record.extra = json.optString("extra", null);
        // The cookie is restored directly from the stored JSON, without the uid check that build()
        // applies.
        record.cookie = json.optString("cookie", null);
        record.guestId = json.optString("guestId", null);
        return record;
    }
}
