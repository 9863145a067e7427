package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The protocol accepted after the game's own login succeeded: the login is done.
 */
public class ProtocolAcceptHandler {
    /**
     * Always passes code 0; an SDK instance must already be held.
     */
    public static void onProtocolAccepted() {
        ((SdkBase) SdkMgr.getInst()).jfCheckRealNameDone(0);
    }
}
