package com.netease.mpay.oversea.login.api.response;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.net.api.ApiResponse;

import java.util.ArrayList;

/**
 * The server's answer to a login: the player, their token, and what the login still needs
 * (status 2 or refreshCookie 1: fetch a new cookie; realNameStatus 300: register the
 * real name first).
 */
public class LoginResponse extends ApiResponse {
    public String uid;
    public String account;
    public String nickname;
    public String token;
    public AccountType accountType;
    public String channel;
    public ArrayList<AccountType> boundTypes = new ArrayList<>();
    public int flags;
    public String avatar;
    public String email;
    public String mobile;
    public int realNameStatus;
    public String realNameSource;
    public String extra;
    /**
     * 1 when the server leaves it out; 2 means fetch a new cookie.
     */
    public int status;
    /**
     * 0 unless the server sends it; 1 means fetch a new cookie.
     */
    public int refreshCookie;

    @Override
    public String toString() {
        // Only uid, account, type, bound types and real-name status are printed; the token is not.
        return "LoginResponse(uid " + uid + ", account " + account + ", type " + accountType + ", bound " + boundTypes
                + ", real name " + realNameStatus + ")";
    }
}
