package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.net.param.RequestParam;

import java.util.ArrayList;

/**
 * One login: who (the game's user key, a guest id, an account and its credential), how (login and
 * account type), whether the player is kept on the device, and the channel's own params.
 */
public class LoginRequest {
    public final AccountType accountType;
    public final String guestId;
    public final String account;
    public final String credential;
    public final String userKey;
    public final boolean cacheable;
    public final LoginType loginType;
    public final ArrayList<RequestParam> params;

    private LoginRequest(AccountType accountType, String guestId, String account, String credential, String userKey,
                         boolean cacheable, LoginType loginType, ArrayList<RequestParam> params) {
        this.accountType = accountType;
        this.guestId = guestId;
        this.account = account;
        this.credential = credential;
        this.userKey = userKey;
        this.cacheable = cacheable;
        this.loginType = loginType;
        // A null list becomes an empty one, so LoginApiRequest can addAll without a check; a list
        // that is given is kept itself.
        this.params = params != null ? params : new ArrayList<RequestParam>();
    }

    /**
     * Only forwards to the constructor; every field is public and final, so a request can't change
     * after it is made.
     */
    public static LoginRequest create(AccountType accountType, String guestId, String account, String credential,
                                      String userKey, boolean cacheable, LoginType loginType, ArrayList<RequestParam> params) {
        return new LoginRequest(accountType, guestId, account, credential, userKey, cacheable, loginType, params);
    }
}
