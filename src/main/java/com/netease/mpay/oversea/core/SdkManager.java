package com.netease.mpay.oversea.core;

import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.net.param.StringParam;

import java.util.Locale;

/**
 * The account SDK's core: the player's id, the header every request carries, and the login types
 * the SDK offers.
 */
public class SdkManager {
    private static SdkManager instance;

    /**
     * Starts empty.
     */
    private String userUuid = "";

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public HeaderProvider getHeaderProvider() {
        // A new provider on each call. Its header reads the locale only when asked, so a language
        // change shows on the next request.
        return new HeaderProvider();
    }

    /** Every login type the SDK knows is offered. */
    public boolean isLoginTypeEnabled(int typeId) {
        for (LoginType type : LoginType.values()) {
            // UNKNOWN never counts, even if its id matches.
            if (type != LoginType.UNKNOWN && type.getTypeId() == typeId) {
                return true;
            }
        }
        return false;
    }

    public static class HeaderProvider {
        /** The device's language, for the server's texts. */
        public RequestParam getHeaderParam() {
            // The tag is in BCP 47 form, for example "en-US".
            return new StringParam("Accept-Language", Locale.getDefault().toLanguageTag());
        }
    }
}
