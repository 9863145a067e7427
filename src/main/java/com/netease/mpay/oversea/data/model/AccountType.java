package com.netease.mpay.oversea.data.model;

/**
 * The kind of account a player logs in with, by the server's name for it.
 */
public enum AccountType {
    GUEST("guest"),
    TOKEN("token"),
    NT_PASSPORT("passport"),
    NT_EMAIL("email"),
    THIRD_PARTY("third_party");

    private final String serverName;

    AccountType(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    /** How the monitor names it. */
    public String getTraceName() {
        // Returns the same text as getServerName, so a change to a server name also changes the
        // traced name.
        return serverName;
    }

    /** The type the server names, or null. */
    public static AccountType fromServerName(String name) {
        // Returns null for a null or unknown name; the constant's name is compared, so a null
        // argument doesn't throw.
        for (AccountType type : values()) {
            if (type.serverName.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
