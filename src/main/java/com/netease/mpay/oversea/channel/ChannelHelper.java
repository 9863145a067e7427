package com.netease.mpay.oversea.channel;

import android.app.Activity;

import com.netease.mpay.oversea.login.model.LoginType;

/**
 * The login channels this build carries.
 */
public class ChannelHelper {
    /** The Google sign-in this build supports: 1 plays games sign-in only, 2 also its v2. */
    private static final int GOOGLE_LOGIN_VERSION = 1;

    public static String getGoogleLoginVersion() {
        // Returned as text, for example "1".
        return String.valueOf(GOOGLE_LOGIN_VERSION);
    }

    /**
     * Every channel is available; Google's "games_v2" falls back to "games" where this build's
     * sign-in doesn't support it.
     */
    public static boolean isChannelAvailable(Activity activity, LoginType type, String[] apiType) {
        // apiType is changed for the caller. It must hold at least one element. With version 1,
        // "games_v2" always becomes "games".
        if (type == LoginType.GOOGLE && "games_v2".equals(apiType[0]) && GOOGLE_LOGIN_VERSION < 2) {
            apiType[0] = "games";
        }
        return true;
    }
}
