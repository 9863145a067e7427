package com.netease.mpay.oversea.login.api.response;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.net.api.ApiResponse;

import java.util.HashMap;

/**
 * The player's web cookies, one for each kind of account.
 */
public class CookieResponse extends ApiResponse {
    public final HashMap<AccountType, String> cookies = new HashMap<>();

    /**
     * Null when the server sent no cookie for that type.
     */
    public String getCookie(AccountType type) {
        return cookies.get(type);
    }
}
