package com.netease.mpay.oversea.realname;

import com.netease.mpay.oversea.realname.model.RealNameInfo;

/**
 * What the real-name screen tells its caller.
 */
public abstract class RealNameCallback {
    public abstract void onUserInfo(String uin, String pid, RealNameInfo info);

    public abstract void onFailure(int errorCode, String errorMessage, int extra);
}
