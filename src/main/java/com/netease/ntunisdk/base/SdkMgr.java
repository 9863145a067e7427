package com.netease.ntunisdk.base;

import android.content.Context;

/**
 * Holds the one SDK instance of the process.
 */
public class SdkMgr {
    /**
     * Null before init and after destroyInst; init replaces whatever instance is held.
     */
    private static SdkBase inst;

    public static GamerInterface getInst() {
        return inst;
    }

    static void init(Context context) {
        inst = new SdkBase(context);
    }

    static void destroyInst() {
        inst = null;
    }
}
