/*
 * Enumerates login methods, each with a numeric type id, a bit for the loginAccounts bitmask, a
 * server API path and a label. fromId maps stored ids back to constants, and toIdArray turns lists
 * back into ids. The static helpers group types for selection, tracking and account checks.
 * Constants are shared singletons, so setTypeId, setSubId and withOrigin change state that every
 * holder of the constant sees.
 */
package com.netease.mpay.oversea.login.model;

import com.netease.mpay.oversea.widget.util.Logger;

import java.util.ArrayList;

public enum LoginType {

    UNKNOWN(0, 0, "", "unknown"),
    INHERIT(100, 0, "", "inherit"),

    GUEST(1, 0, "/api/users/login/guest", "guest"),
    GAME_CENTER(2, 0, "", "game_center"),
    WECHAT(14, 0x0400, "/api/users/login/v2/wechat", "wechat"),
    HUAWEI(18, 0x1000, "/api/users/login/v2/huawei", "huawei"),

    NINTENDO(13, 0x0200, "/api/users/login/v2/login_code/get_info", "nintendo"),
    PSN(11, 0x0100, "", "psn"),
    DMM(6, 0x0008, "/api/users/login/v2/dmm", "dmm"),
    AMAZON(8, 0x0020, "/api/users/login/v2/amazon", "amazon"),
    STEAM(7, 0x0010, "", "steam"),
    LINE(9, 0x0040, "/api/users/login/v2/line", "line"),
    LINE_GAME(10, 0x0080, "/api/users/login/v2/line_v1", "linegame"),
    TWITTER(5, 0x0004, "/api/users/login/v2/twitter", "twitter"),
    FACEBOOK(4, 0x0002, "/api/users/login/v2/facebook", "facebook"),
    VK(17, 0x0800, "/api/users/login/v2/vk", "vk"),
    KAKAO(19, 0x2000, "/api/users/login/v2/kakao", "kakao"),
    NAVER(20, 0x4000, "/api/users/login/v2/naver", "naver"),
    GOOGLE(3, 0x0001, "/api/users/login/v2/google", "google"),
    TIKTOK(23, 0x10000, "/api/users/login/v2/tiktok", "tiktok"),
    NT_EMAIL(22, 0x20000, "/api/users/login/v2/email/login", "email"),
    SIGN_IN_WITH_APPLE(16, 0x40000, "/api/users/login/v2/login_code/get_info", "apple"),
    DISCORD(24, 0x80000, "/api/users/login/v2/login_code/get_info", "discord"),
    NT_PASSPORT(25, 0x100000, "/api/users/login/v2/nt_passport/auth", "passport"),

    /**
     * EPIC's id 0x10 (16) equals SIGN_IN_WITH_APPLE's, which is declared earlier, so fromId(16)
     * returns SIGN_IN_WITH_APPLE.
     */
    EPIC(0x10, 0, "", "epic"),

    NT_PASSPORT_WEB(0x3E3, 0, "/api/users/login/v2/nt_passport/page/redirect", "passport"),
    NT_PASSPORT_UPDATE(0x3E4, 0, "/api/users/login/v2/nt_passport/bind_email/redirect", "passport"),

    MORE(0x3E7, 0, "", "more"),
    TOKEN(0x3E6, 0, "/api/users/login/v2/sdk_token", "token"),
    QUICK_LOGIN(0x3E5, 0, "", ""),

    BIND_WITH_TICKET(0x3E8, 0, "/api/users/login/v2/bind_ticket", "bind"),
    BIND_RESET_PWD(0x3E9, 0, "/api/users/login/v2/bind_ticket/reset_password", "bind"),
    LOGIN_REGISTER_LVU(0x3EA, 0, "", "register"),

    /**
     * Shares type id 3 with GOOGLE, which is declared earlier, so fromId(3) returns GOOGLE, never
     * this constant.
     */
    LINK_RESTORE_ACCOUNT_PGS(3, 0, "/api/users/login/v2/user_link_account/restore", "google");

    /**
     * typeId can change through setTypeId, while loginCode keeps the id given in the declaration.
     */
    int typeId;
    int loginCode;
    /**
     * Each non-zero mask is a single bit distinct from the others. A mask of 0 means the type is
     * never recorded in loginAccounts.
     */
    int bitMask;
    public final String apiPath;
    /**
     * Only UNKNOWN adds to this list, through setTypeId.
     */
    ArrayList<Integer> bindIds;
    String label;
    private int subId = 0;
    /** The login type a bind started from; a type's own origin is itself. */
    public LoginType origin;

    LoginType(int typeId, int bitMask, String apiPath, String label) {
        this.typeId = typeId;
        this.loginCode = typeId;
        this.bitMask = bitMask;
        this.apiPath = apiPath;
        this.label = label;
        this.bindIds = new ArrayList<>();
        this.origin = this;
    }

    /**
     * Scans in declaration order, so the first constant with a matching id wins, and no match
     * yields UNKNOWN. setTypeId then writes the id back: a matched constant keeps its id, while
     * UNKNOWN takes the unmatched id. Example: fromId(50) returns UNKNOWN with typeId 50 and 50 in
     * its bindIds.
     */
    public static LoginType fromId(int typeId) {
        LoginType convert = LoginType.UNKNOWN;
        for (LoginType item : LoginType.values()) {
            if (item.getTypeId() == typeId) {
                convert = item;
                break;
            }
        }
        Logger.log("convert:" + convert.name());
        convert.setTypeId(typeId);
        return convert;
    }

    public int getLoginCode() {
        return loginCode;
    }

    public int getSubId() {
        return subId;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<Integer> getBindIds() {
        return bindIds;
    }

    public int getTypeId() {
        return typeId;
    }

    public boolean isNtEmail() {
        return this == NT_EMAIL;
    }

    public boolean isNtPassport() {
        return this == NT_PASSPORT;
    }

    /**
     * Excludes the helper entries that do not stand for a login a player can choose.
     */
    public boolean isSelectable() {
        return !(this == QUICK_LOGIN || this == MORE || this == INHERIT || this == TOKEN || this == UNKNOWN);
    }

    /**
     * A zero mask never counts, matching how applyLoginType skips such types. Example:
     * GOOGLE.hasFlag(0x0003) is true, and FACEBOOK.hasFlag(0x0001) is false.
     */
    public boolean hasFlag(int accounts) {
        return (bitMask != 0 && (accounts & bitMask) == bitMask);
    }

    public LoginType withOrigin(LoginType origin) {
        this.origin = origin;
        return this;
    }

    public LoginType setSubId(int subId) {
        this.subId = subId;
        return this;
    }

    /**
     * For UNKNOWN each distinct id is recorded once in bindIds; other constants only change
     * typeId.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
        if (this == UNKNOWN) {
            for (int i = 0; i < bindIds.size(); i++) {
                if (bindIds.get(i) == typeId) {
                    return;
                }
            }
            bindIds.add(typeId);
        }
    }

    /**
     * Logins the monitor traces: those a player picks.
     */
    public static boolean isTracked(LoginType type) {
        return type != null && type.isSelectable();
    }

    /**
     * Logins whose account is the game's own, kept under the game's user key.
     */
    public static boolean isGameScoped(LoginType type) {
        return type == TOKEN;
    }

    public static boolean isBind(LoginType type) {
        return type == BIND_WITH_TICKET || type == BIND_RESET_PWD;
    }

    public static boolean isLegacyType(LoginType type) {
        return type == STEAM || type == NT_PASSPORT_WEB || type == INHERIT;
    }

    /**
     * The first UNKNOWN expands to all ids recorded in its bindIds, so ids that map to no constant
     * still round-trip. Null or empty input gives an empty array.
     */
    public static int[] toIdArray(ArrayList<LoginType> in) {
        int[] result;
        if (in == null || in.isEmpty()) {
            result = new int[0];
        } else {
            ArrayList<Integer> ids = new ArrayList<>();
            boolean unknownAdded = false;
            for (LoginType item : in) {
                // Example: [GOOGLE, UNKNOWN, UNKNOWN], with UNKNOWN's bindIds holding [50, 51],
                // gives [3, 50, 51]. The second UNKNOWN adds nothing.
                if (item == LoginType.UNKNOWN) {
                    if (!unknownAdded) {
                        ids.addAll(item.getBindIds());
                    }
                    unknownAdded = true;
                } else {
                    ids.add(item.getTypeId());
                }
            }
            result = new int[ids.size()];
            for (int i = 0; i < ids.size(); ++i) {
                result[i] = ids.get(i);
            }
        }
        return result;
    }

    public void clearBindIds() {
        bindIds.clear();
    }

    /**
     * False for null, for GUEST, for the non-selectable helper entries and for the legacy types
     * STEAM, NT_PASSPORT_WEB and INHERIT. Every other constant counts as an account type.
     */
    public static boolean isAccountType(LoginType type){
        return type != null
                && type != GUEST
                && type != QUICK_LOGIN
                && type != MORE
                && type != INHERIT
                && type != TOKEN
                && type != UNKNOWN
                && !LoginType.isLegacyType(type);
    }
}
