package com.netease.mpay.oversea.common;

/**
 * The login page style, as bits: 1 offers the guest login, 2 marks the mainland page (without it
 * the page is the overseas one).
 */
public class PageStyles {
    public static boolean isGuestEnabled(int style) {
        return (style & 1) != 0;
    }

    public static boolean isInMainland(int style) {
        return (style & 2) != 0;
    }

    public static boolean isOverseasRegion(int style) {
        // Any style without bit 2 is overseas, 0 included. Style 1 is overseas with guest login.
        return !isInMainland(style);
    }
}
