package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.SdkBase;

/**
 * Finishes a login that waited on another step (the AI detection, the protocol) with the
 * login-done answer to the game.
 */
public class LoginDoneHelper {
    /**
     * Both paths end the same way, handing the code to jfCheckRealNameDone.
     */
    public static void onAiDetectLoginDone(SdkBase base, int loginDoneCode) {
        base.jfCheckRealNameDone(loginDoneCode);
    }

    public static void continueLogin(SdkBase base, int loginDoneCode) {
        base.jfCheckRealNameDone(loginDoneCode);
    }
}
