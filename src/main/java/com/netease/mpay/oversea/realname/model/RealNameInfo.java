package com.netease.mpay.oversea.realname.model;

/**
 * A player's real-name status and where it was verified.
 */
public class RealNameInfo {
    /**
     * The status code as given; its values are not interpreted here.
     */
    public final int status;
    public final String source;

    public RealNameInfo(int status, String source) {
        this.status = status;
        this.source = source;
    }
}
