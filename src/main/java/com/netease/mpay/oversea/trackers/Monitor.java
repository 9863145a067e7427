/*
 * Writes token fetch and verify steps as debug log lines through Logger from one shared instance;
 * each start and done pair shares a Trace: prefix, and done lines add uid and error code.
 */
package com.netease.mpay.oversea.trackers;

import com.netease.mpay.oversea.widget.util.Logger;

/**
 * Traces how logins fetch and verify their tokens.
 */
public class Monitor {
    private static final Monitor instance = new Monitor();

    public static Monitor getInstance() {
        return instance;
    }

    public void traceTokenVerifyStart(String loginType) {
        Logger.log("Trace:token verify start:" + loginType);
    }

    public void traceTokenVerifyDone(String loginType, String uid, int errorCode) {
        Logger.log("Trace:token verify done:" + loginType + ":" + uid + ":" + errorCode);
    }

    public void traceGetTokenStart(String loginType, String accountType, boolean retry) {
        Logger.log("Trace:get token start:" + loginType + ":" + accountType + ":" + retry);
    }

    /**
     * Fields join with colons in argument order, so guest, 1, u, 2, 0, false logs get token
     * done:guest:1:u:2:0:false.
     */
    public void traceGetTokenDone(String loginType, String accountType, String uid, int step, int errorCode, boolean retry) {
        Logger.log("Trace:get token done:" + loginType + ":" + accountType + ":" + uid + ":" + step + ":" + errorCode + ":" + retry);
    }
}
