/*
 * Models one signed-in account: its credentials, the login types linked to it, and its age, minor
 * and device status. It also moves that record to and from a byte form. LoginInfo.Builder builds
 * an instance from fresh login data and folds in the previous record when the uid is the same. It
 * then lets LoginTypeResolver pick the effective login type from the bind list and the
 * loginAccounts bitmask. toBytes writes a map with numeric string keys through Serializer, nesting
 * the bind-type list as a StringCodec-encoded string under "6". fromBytes reads the same keys back
 * and keeps any other keys in extraData, so they survive the next save.
 */
package com.netease.mpay.oversea.login.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.login.Serializer;
import com.netease.mpay.oversea.login.codec.StringCodec;
import com.netease.mpay.oversea.mode.LoginMode;
import com.netease.mpay.oversea.session.SessionManager;
import com.netease.mpay.oversea.widget.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginInfo {

    /**
     * Static helpers that choose a login type and edit loginAccounts. loginAccounts is a bitmask
     * holding one LoginType.bitMask bit for each account linked to the uid.
     */
    public static class LoginTypeResolver {
        /**
         * Picks the effective login type and writes it to both loginType and resolvedType. Does
         * nothing unless resolve is true, so the stored type then stays as given.
         */
        public static void applyLoginType(LoginInfo info, boolean resolve) {
            if (info == null) {
                return;
            }
            if (!resolve) {
                return;
            }
            Logger.log("before:" + info.loginAccounts);
            LoginType supportedLastLoginType = LoginType.UNKNOWN;
            LoginType unsupportedBind = null;
            // Walks bindTypes in list order. The first supported type becomes the fallback, and a
            // supported type whose bit is set in loginAccounts wins outright. Example: bindTypes
            // [GOOGLE, FACEBOOK] with loginAccounts 0x0002 gives FACEBOOK, and with loginAccounts
            // 0 it gives GOOGLE.
            for (LoginType type : info.bindTypes) {
                // An unsupported type never becomes the candidate inside the loop; only the first
                // one is remembered, for the token case further down.
                if (!SessionManager.getInstance().isSupported(type)) {
                    if (unsupportedBind == null) {
                        unsupportedBind = type;
                    }
                    continue;
                } else if (supportedLastLoginType == LoginType.UNKNOWN) {
                    supportedLastLoginType = type;
                }
                // A zero mask would pass the bit test below for any loginAccounts value, so types
                // like GUEST can only be the fallback, never a match.
                if (type.bitMask == 0) {
                    continue;
                }

                if ((info.loginAccounts & type.bitMask) == type.bitMask) {
                    supportedLastLoginType = type;
                    break;
                }
            }
            Logger.log("after:" + info.loginAccounts);
            // When every bind type is unsupported, the first one is still chosen rather than
            // leaving UNKNOWN.
            if (supportedLastLoginType == LoginType.UNKNOWN && info.bindTypes != null && info.bindTypes.size() > 0) {
                supportedLastLoginType = info.bindTypes.get(0);
            }
            // Only reached when bindTypes is empty, since a non-empty list was handled just above.
            // In practice unsupportedBind is then null.
            if (supportedLastLoginType == LoginType.UNKNOWN && unsupportedBind != null && !TextUtils.isEmpty(info.token)) {
                supportedLastLoginType = unsupportedBind;
            }
            // Both fields get the same choice; toBytes persists resolvedType, not loginType, under
            // key "7".
            info.loginType = supportedLastLoginType;
            info.resolvedType = supportedLastLoginType;
        }

        public static int removeBindFlag(int old, LoginType bindType) {
            return updateBitMask(old, bindType, false);
        }

        public static int addBindFlag(int old, LoginType bindType) {
            return updateBitMask(old, bindType, true);
        }

        /**
         * Finds bindType among the enum values and either ORs in its bit or clears it with AND
         * NOT. A null type or a type with bitMask 0 returns old unchanged. Example: removing
         * FACEBOOK (0x0002) from 0x0003 gives 0x0001, and adding it back gives 0x0003.
         */
        private static int updateBitMask(int old, LoginType bindType, boolean append) {
            for (LoginType type : LoginType.values()) {
                if (bindType == type) {
                    if (append) {
                        old = old | type.bitMask;
                        continue;
                    }
                    old = old & ~type.bitMask;
                }
            }
            return old;
        }
    }

    public String uid;
    public String token;
    public String thirdPartyId;
    public String account;
    /**
     * Also treated as true by fromBytes when the stored flag is missing.
     */
    public boolean needReFresh = true;
    public boolean hasLogout = false;
    /**
     * Bitmask of LoginType.bitMask values, one per linked account. It starts at 0, is filled by
     * mergePrevious or fromBytes, and is read by applyLoginType.
     */
    public int loginAccounts = 0;
    /**
     * Holds the entries fromBytes did not recognise. toBytes writes them first, so a known key
     * with the same name overwrites the extra.
     */
    private HashMap<String, String> extraData;
    public ArrayList<LoginType> bindTypes;
    public LoginType loginType;
    /**
     * The type that toBytes persists. It equals loginType after construction and after any
     * resolving call.
     */
    public LoginType resolvedType;
    public String nickname;
    public String bindIdList;
    public String securityEmail = "";
    public int ageStatus = 2;//1:已年龄验证，2:未年龄验证
    public int minorStatus = 102;//101:未成年,102:非未成年
    public String hydra;
    public String isoCode;
    public int deviceStatus;
    public boolean quickLoginEnable = true;

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    public boolean isCredentialsValid(){
        // Also requires the session manager to be ready.
        return hasCredentials() && SessionManager.getInstance().getStatus() == SessionManager.STATUS_READY;
    }

    public boolean isLoggedOut() {
        return hasLogout;
    }

    /**
     * 已完成年龄
     */
    public boolean isAgeVerified() {
        return ageStatus == 1;
    }

    /**
     * 是否未被拦截
     */
    public boolean isAllowedOnDevice() {
        // Only a minor (101) is blocked, by a non-zero deviceStatus.
        return deviceStatus == 0 || minorStatus != 101;
    }

    /**
     * 是否受到未成年限制
     */
    public boolean isMinorRestricted() {
        // True for every value except 102, so an unrecognised status counts as restricted, not
        // only 101.
        return minorStatus != 102;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LoginInfo:\n")
                .append("uid:").append(uid).append("\n")
                .append("nikename:").append(nickname).append("\n")
                .append("type:").append(loginType.getTypeId()).append("\n")
                .append("token:").append(token).append("\n")
                .append("hydra:").append(hydra).append("\n")
                .append("login accounts:").append(loginAccounts).append("\n")
                .append("account:").append(account).append("\n")
                .append("securityEmail:").append(securityEmail).append("\n")
                .append("bindIDList:").append(bindIdList).append("\n")
                .append("needReFresh:").append(needReFresh).append("\n")
                .append("ageStatus:").append(ageStatus).append("\n")
                .append("minorStatus:").append(minorStatus).append("\n")
                .append("iso_code:").append(isoCode).append("\n")
                .append("deviceStatus:").append(deviceStatus).append("\n")
                .append("hasLogout:").append(hasLogout).append("\n")
                .append("quickLoginEnable:").append(quickLoginEnable);
        return builder.toString();
    }

    public static class Builder {
        private String uid;
        private String token;
        private String thirdPartyId;
        private String account;
        private String securityEmail = "";
        private String hydra;
        private ArrayList<LoginType> bindTypes;
        private LoginType loginType;
        private String nickname;
        private String bindIdList;
        private String isoCode;
        private int ageStatus;
        private int minorStatus;
        private int deviceStatus;
        private boolean shouldResolveLoginType;
        private boolean quickLoginEnable = true;

        private LoginInfo previousInfo;
        private LoginType switchType;

        /**
         * A null bindTypes becomes an empty list and a null loginType becomes UNKNOWN. Age and
         * minor status start at 2 and 102, the unverified and non-minor values from the field
         * comments.
         */
        public Builder(String uid, String token, String thirdPartyId, String account, LoginType loginType, String bindIdList,
                ArrayList<LoginType> bindTypes, Boolean quickLoginEnable) {
            this.uid = uid;
            this.token = token;
            this.thirdPartyId = thirdPartyId;
            this.account = account;
            if (bindTypes == null) {
                bindTypes = new ArrayList<>();
            }
            this.bindTypes = bindTypes;
            this.bindIdList = bindIdList;
            this.loginType = loginType == null ? LoginType.UNKNOWN : loginType;
            this.ageStatus = 2;
            this.minorStatus = 102;
            // Since && binds before ||, resolution is needed in two cases. One is when the passed
            // type was exactly UNKNOWN and there are at least two bind types. The other is when
            // the list is non-empty and lacks the normalised type. A null loginType fails the
            // first test, but as UNKNOWN it fails contains in the second, so null with [GOOGLE]
            // still resolves.
            this.shouldResolveLoginType = loginType == LoginType.UNKNOWN && bindTypes.size() > 1
                    || (!this.bindTypes.isEmpty() && !this.bindTypes.contains(this.loginType));
            this.quickLoginEnable = quickLoginEnable;
        }

        public Builder setAgeStatus(int ageStatus) {
            this.ageStatus = ageStatus;
            return this;
        }

        public Builder setDeviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus;
            return this;
        }

        public Builder setMinorStatus(int minorStatus) {
            this.minorStatus = minorStatus;
            return this;
        }

        public Builder setSecurityEmail(String email) {
            this.securityEmail = TextUtils.isEmpty(email) ? "" : email;
            return this;
        }

        public Builder setBindMode(LoginMode mode) {
            // These three modes force resolution; no setter turns it back off.
            if (LoginMode.BIND_USER == mode || LoginMode.API_BIND == mode || LoginMode.INHERIT_LOGIN == mode) {
                this.shouldResolveLoginType = true;
            }
            return this;
        }

        public Builder setPrevious(LoginInfo previousInfo) {
            this.previousInfo = previousInfo;
            return this;
        }

        public Builder setIsoCode(String isoCode) {
            this.isoCode = isoCode;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setHydra(String hydra) {
            this.hydra = hydra;
            return this;
        }

        public Builder setSwitchType(LoginType switchType) {
            this.switchType = switchType;
            return this;
        }

        private void mergePrevious(LoginInfo info) {
            if (info == null) {
                return;
            }
            // With no previous record, or a different uid, the mask starts fresh with only the
            // current type's bit. For example, FACEBOOK gives 0x0002.
            if (previousInfo == null || TextUtils.isEmpty(previousInfo.uid) || !previousInfo.uid.equals(info.uid)) {
                info.loginAccounts = LoginTypeResolver.addBindFlag(info.loginAccounts, info.loginType);
                return;
            }

            // Same uid: the previous record's extras are carried over before the switch handling
            // below.
            info.extraData.putAll(previousInfo.extraData);
            if (switchType != null) {
                // A switch to Facebook drops every carried-over extra.
                if (LoginType.FACEBOOK == switchType && info.extraData != null) {
                    info.extraData.clear();
                }
                if (previousInfo.loginType != switchType) {
                    // needReFresh copies the previous value only when the previous type differs
                    // from the switch type; otherwise it keeps its default of true.
                    info.needReFresh = previousInfo.needReFresh;
                }
                // The switch type's bit is cleared from the previous mask. Example: 0x0003 with
                // switchType GOOGLE gives 0x0002.
                info.loginAccounts = LoginTypeResolver.removeBindFlag(previousInfo.loginAccounts, switchType);
            } else {
                info.loginAccounts = previousInfo.loginAccounts;
                // Without a switch, a changed type adds its bit to the previous mask. An unchanged
                // type instead keeps the previous nickname, replacing the one build() just set.
                if (previousInfo.loginType != info.loginType) {
                    info.loginAccounts = LoginTypeResolver.addBindFlag(previousInfo.loginAccounts, info.loginType);
                } else {
                    info.nickname = previousInfo.nickname;
                }
            }

        }

        public LoginInfo build() {
            LoginInfo info = new LoginInfo(uid, token, thirdPartyId, account, securityEmail, hydra, loginType,
                    bindIdList, bindTypes, ageStatus, minorStatus, deviceStatus);
            info.quickLoginEnable = this.quickLoginEnable;
            info.nickname = nickname;
            info.isoCode = isoCode;
            // Merging must come before resolving, because applyLoginType reads the loginAccounts
            // that mergePrevious fills. The nickname is set first so that a same-type previous
            // record can override it.
            mergePrevious(info);
            LoginTypeResolver.applyLoginType(info, shouldResolveLoginType);
            return info;
        }
    }

    /**
     * Resolves when SessionManager does not support the stored type, or supports it but it is
     * absent from a non-empty bind list. Otherwise applyLoginType gets false and changes nothing.
     */
    public void refreshLoginType() {
        boolean resolve = false;
        if (SessionManager.getInstance().isSupported(loginType)) {
            if (bindTypes != null && !bindTypes.isEmpty() && !bindTypes.contains(loginType)) {
                resolve = true;
            }
        } else {
            resolve = true;
        }
        LoginTypeResolver.applyLoginType(this, resolve);
    }

    /**
     * resolvedType starts equal to loginType. extraData starts empty, and fromBytes may replace it
     * with the leftover keys.
     */
    private LoginInfo(String uid, String token, String thirdPartyId, String account, String securityEmail,
            String hydra, LoginType loginType, String bindIdList, ArrayList<LoginType> bindTypes,
            int ageStatus, int minorStatus, int deviceStatus
    ) {
        this.uid = uid;
        this.token = token;
        this.thirdPartyId = thirdPartyId;
        this.loginType = loginType;
        this.resolvedType = loginType;
        this.bindTypes = bindTypes;
        this.account = account;
        this.hydra = hydra;
        this.securityEmail = TextUtils.isEmpty(securityEmail) ? "" : securityEmail;
        this.bindIdList = bindIdList;
        this.extraData = new HashMap<>();
        this.ageStatus = ageStatus;
        this.minorStatus = minorStatus;
        this.deviceStatus = deviceStatus;
    }

    /**
     * Treats bindIds as a JSON object keyed by decimal type ids and returns the array under key as
     * JSON text; for example, key 3 reads "3". Null input, a missing or non-array entry, or
     * unparsable JSON all give null.
     */
    public static String extractJsonArray(int key, String bindIds) {
        if (bindIds == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(bindIds);
            JSONArray array = json.optJSONArray(Integer.toString(key));
            if (array == null) {
                return null;
            }
            return array.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static LoginInfo fromBytes(byte[] bytes) {
        HashMap<String, String> maplikes = null;
        try {
            HashMap<byte[], byte[]> map = Serializer.deserialize(bytes);
            maplikes = Serializer.castMap(map, String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        if (maplikes.isEmpty()) {
            return null;
        }
        ArrayList<byte[]> bindTypes = null;
        try {
            // Key "6" holds a StringCodec string that wraps a serialized list of id byte arrays. A
            // cast failure leaves the list null, so the record gets no bind types.
            String bindTypesStr = maplikes.remove("6");
            if (bindTypesStr != null) {
                byte[] bindTypesBytes = StringCodec.decode(bindTypesStr);
                ArrayList<byte[]> list = Serializer.deserialize(bindTypesBytes);
                bindTypes = Serializer.castList(list, byte[].class);
            }

        } catch (ClassCastException e) {
        }

        ArrayList<LoginType> loginTypes = new ArrayList<>();
        if (bindTypes != null) {
            for (byte[] item : bindTypes) {
                try {
                    // Each id is decimal text. An entry that fails to parse is skipped, and an id
                    // matching no constant becomes UNKNOWN through fromId.
                    int value = Integer.valueOf(new String(item));
                    loginTypes.add(LoginType.fromId(value));
                } catch (Exception e) {

                }
            }
        }

        // Every known key is removed from maplikes, so only unrecognised keys remain to become
        // extraData.
        String refresh = maplikes.remove("8");
        String loginTypeStr = maplikes.remove("7");
        String deprecatedLoginTypeStr = maplikes.remove("4");

        String loginAccountsStr = maplikes.remove("10");
        String bindIdList = maplikes.remove("11");
        String logout = maplikes.remove("12");
        String nickname = maplikes.remove("13");
        String quickLoginStr = maplikes.remove("14");
        String securityEmail = maplikes.remove("15");
        String hydra = maplikes.remove("18");

        // Missing or non-numeric values fall back to 2, 102 and 0. parseInt(null) throws
        // NumberFormatException, which these catches absorb.
        int status = 2;
        try {
            String statusStr = maplikes.remove("16");
            status = Integer.parseInt(statusStr);
        } catch (Exception e) {

        }

        int minorStatus = 102;
        try {
            String minorStr = maplikes.remove("17");
            minorStatus = Integer.parseInt(minorStr);
        } catch (Exception e) {

        }

        int deviceStatus = 0;
        try {
            String deviceStr = maplikes.remove("19");
            deviceStatus = Integer.parseInt(deviceStr);
        } catch (Exception e) {

        }

        // Key "7" is preferred. Key "4" is used only when "7" is empty, and a record with neither
        // is rejected.
        String useLoginTypeStr = TextUtils.isEmpty(loginTypeStr) ? deprecatedLoginTypeStr : loginTypeStr;
        if (TextUtils.isEmpty(useLoginTypeStr)) {
            return null;
        }
        try {
            // A non-numeric login type or login-accounts value throws NumberFormatException, which
            // is caught below so the method returns null.
            LoginInfo info = new LoginInfo(maplikes.remove("1"), maplikes.remove("2"), maplikes.remove("3"), maplikes.remove("5"),
                    TextUtils.isEmpty(securityEmail) ? "" : securityEmail,
                    TextUtils.isEmpty(hydra) ? "" : hydra,
                    LoginType.fromId(Integer.parseInt(useLoginTypeStr)), bindIdList, loginTypes,
                    status, minorStatus, deviceStatus);
            info.extraData = maplikes;
            // A missing refresh flag counts as true, and any logout value other than "0" counts as
            // logged out.
            info.needReFresh = TextUtils.isEmpty(refresh) || refresh.equals("1");
            info.hasLogout = !TextUtils.isEmpty(logout) && !logout.equals("0");
            if (!TextUtils.isEmpty(loginAccountsStr)) {
                info.loginAccounts = Integer.parseInt(loginAccountsStr);
            }
            info.nickname = nickname;
            // Quick login is on only for exactly "1", so a missing key turns it off even though
            // the field defaults to true.
            info.quickLoginEnable = "1".equals(quickLoginStr);
            return info;
        } catch (NumberFormatException e) {

        }
        return null;
    }

    public byte[] toBytes() {
        HashMap<String, String> maplikes = new HashMap<>();
        if (extraData != null) {
            // Extras go in first so that each known key written below replaces any clashing extra.
            maplikes.putAll(extraData);
        }
        maplikes.put("1", uid);
        // The token is kept only while isAllowedOnDevice holds; otherwise key "2" maps to null.
        maplikes.put("2", isAllowedOnDevice() ? token : null);
        maplikes.put("3", thirdPartyId);
        maplikes.put("5", account);

        // fromBytes reads this value back as both loginType and resolvedType.
        maplikes.put("7", String.valueOf(this.resolvedType.getTypeId()));
        maplikes.put("8", needReFresh ? "1" : "0");
        maplikes.put("12", hasLogout ? "1" : "0");
        maplikes.put("14", !quickLoginEnable ? "0" : "1");
        maplikes.put("13", nickname);
        maplikes.put("15", securityEmail);
        maplikes.put("18", hydra);
        maplikes.put("10", "" + loginAccounts);
        maplikes.put("16", "" + ageStatus);
        maplikes.put("17", "" + minorStatus);
        maplikes.put("19", "" + deviceStatus);

        // When bindIdList is null, key "11" is omitted, and fromBytes then reads null.
        if (bindIdList != null) {
            maplikes.put("11", bindIdList);
        }

        // Each bind type is written as decimal id bytes, the form fromBytes parses back with
        // Integer.valueOf.
        ArrayList<byte[]> bindTypesBytes = new ArrayList<>();
        if (bindTypes != null) {
            for (LoginType item : bindTypes) {
                bindTypesBytes.add(String.valueOf(item.getTypeId()).getBytes());
            }
        }

        // Key "4" is the login type when it is Facebook, Google or guest; otherwise GUEST, or the
        // first Facebook/Google bind type.
        if (loginType == LoginType.FACEBOOK
                || loginType == LoginType.GOOGLE
                || loginType == LoginType.GUEST) {
            maplikes.put("4", String.valueOf(loginType.getTypeId()));
        } else {
            maplikes.put("4", String.valueOf(LoginType.GUEST.getTypeId()));
            if (bindTypes != null) {
                for (LoginType item : bindTypes) {
                    if (item == LoginType.FACEBOOK || item == LoginType.GOOGLE) {
                        maplikes.put("4", String.valueOf(item.getTypeId()));
                        break;
                    }
                }
            }
        }
        // The id list is serialized and then StringCodec-encoded so it fits as a string value in
        // the outer map under "6".
        byte[] bindTypesRaw = Serializer.serialize(bindTypesBytes);
        String bindTypesStr = StringCodec.encode(bindTypesRaw);
        maplikes.put("6", bindTypesStr);

        return Serializer.serialize(maplikes);
    }

}
