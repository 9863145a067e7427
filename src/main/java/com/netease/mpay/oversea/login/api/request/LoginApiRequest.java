/*
 * Sends a LoginRequest as a POST to the path of its login type, then reads the server's answer
 * into a LoginResponse. buildParams always sends account_id and account_type. guest_id, account
 * and credential go only when non-null. A bind ticket is read from SessionManager's bind state
 * only for bind login types, and the request's own params come last. parseResponse requires uid
 * and token and tolerates every other field being absent.
 */
package com.netease.mpay.oversea.login.api.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.net.api.ApiRequest;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.net.param.StringParam;
import com.netease.mpay.oversea.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Posts a login to its login type's API path; a bind carries the ticket the bind state holds.
 */
public class LoginApiRequest extends ApiRequest<LoginResponse> {
    private final String accountId;
    private final LoginRequest request;

    public LoginApiRequest(String accountId, LoginRequest request) {
        // loginType must be non-null, or reading its apiPath throws here.
        super(ApiRequest.POST, request.loginType.apiPath);
        this.accountId = accountId;
        this.request = request;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("account_id", accountId));
        // A null account type is still sent, as an empty string.
        params.add(new StringParam("account_type", request.accountType == null ? "" : request.accountType.getServerName()));
        // Even indexes hold names and odd indexes hold values. The loop steps by two and skips
        // null values. Example: guestId null, account "a", credential null gives only account=a,
        // besides any bind_ticket.
        String[] values = {"guest_id", request.guestId, "account", request.account, "credential", request.credential,
                "bind_ticket", LoginType.isBind(request.loginType) ? SessionManager.getInstance().getBindState().getTicket() : null};
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] != null) {
                params.add(new StringParam(values[i], values[i + 1]));
            }
        }
        // Added after the fixed params, so a channel param with the same name is sent as well, not
        // in place of it.
        params.addAll(request.params);
        return params;
    }

    @Override
    protected LoginResponse parseResponse(Context context, JSONObject json) throws JSONException {
        LoginResponse response = new LoginResponse();
        // getString throws JSONException when uid or token is missing, so the login fails instead
        // of producing a partial response.
        response.uid = getString(json, "uid");
        response.token = getString(json, "token");
        response.account = findString(json, "account");
        response.nickname = findString(json, "nickname");
        // An account type name the server sends that matches no AccountType gives null.
        response.accountType = AccountType.fromServerName(findString(json, "account_type"));
        response.channel = findString(json, "channel");
        JSONArray bound = json.optJSONArray("bound_types");
        for (int i = 0; bound != null && i < bound.length(); i++) {
            AccountType type = AccountType.fromServerName(bound.optString(i));
            if (type != null) {
                response.boundTypes.add(type);
            }
        }
        response.flags = optInt(json, "flags", 0);
        response.avatar = findString(json, "avatar");
        response.email = findString(json, "email");
        response.mobile = findString(json, "mobile");
        response.realNameStatus = optInt(json, "real_name_status", 0);
        response.realNameSource = findString(json, "real_name_source");
        response.extra = findString(json, "extra");
        // An absent status reads as 1, and an absent refresh_cookie reads as 0.
        response.status = optInt(json, "status", 1);
        response.refreshCookie = optInt(json, "refresh_cookie", 0);
        return response;
    }
}
