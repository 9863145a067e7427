package com.netease.mpay.oversea.realname;

/**
 * Which real-name step the screen runs: the server's real-name status that asked for it (300:
 * register the real name).
 */
public class RealNameMode {
    public static final String EXTRA_MODE = "com.netease.mpay.oversea.REAL_NAME_MODE";

    public final int mode;

    private RealNameMode(int mode) {
        this.mode = mode;
    }

    /**
     * Any int is accepted unchecked; 300 asks for the real name to be registered.
     */
    public static RealNameMode of(int mode) {
        return new RealNameMode(mode);
    }
}
