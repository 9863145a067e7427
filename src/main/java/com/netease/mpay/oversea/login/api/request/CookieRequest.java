/*
 * POSTs the account id, uid and account to the cookie path. It then turns the answer's "cookies"
 * object into a map from AccountType to cookie text. Each key is matched against AccountType's
 * server names, and names with no match are dropped. A missing or non-object "cookies" value
 * leaves the map empty.
 */
package com.netease.mpay.oversea.login.api.request;

import android.content.Context;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.api.response.CookieResponse;
import com.netease.mpay.oversea.net.api.ApiRequest;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.net.param.StringParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Fetches the player's web cookies.
 */
public class CookieRequest extends ApiRequest<CookieResponse> {
    private final String accountId;
    private final String uid;
    private final String account;

    public CookieRequest(String accountId, String uid, String account) {
        super(ApiRequest.POST, "/api/users/cookie");
        this.accountId = accountId;
        this.uid = uid;
        this.account = account;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        return new ArrayList<RequestParam>(Arrays.asList(new StringParam("account_id", accountId),
                new StringParam("uid", uid), new StringParam("account", account)));
    }

    @Override
    protected CookieResponse parseResponse(Context context, JSONObject json) {
        CookieResponse response = new CookieResponse();
        JSONObject cookies = findJSONObject(json, "cookies");
        // The iterator is null when there is no cookies object, and the loop condition then ends
        // at once.
        for (Iterator<String> names = cookies == null ? null : cookies.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            // Example: {"guest":"c1","other":"x"} stores GUEST → "c1". The "other" key matches no
            // type and is skipped.
            AccountType type = AccountType.fromServerName(name);
            if (type != null) {
                response.cookies.put(type, cookies.optString(name));
            }
        }
        return response;
    }
}
