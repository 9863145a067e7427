/*
 * Resumes a login after real-name verification: stores the returned uin and pid in the shared bind
 * state, copies the verified status and source into the pending login response, and lets the
 * owning LoginTaskCallback finish the login. Missing verification info or a verification failure
 * becomes a login failure under the task handle's request code; with null info, uin and pid are
 * still stored first.
 */
package com.netease.mpay.oversea.login.bind;

import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.realname.RealNameCallback;
import com.netease.mpay.oversea.realname.model.RealNameInfo;
import com.netease.mpay.oversea.session.SessionManager;
import com.netease.mpay.oversea.task.ApiError;

class UserInfoCallback extends RealNameCallback {
    final LoginTaskCallback outer;
    final LoginResponse data;

    UserInfoCallback(LoginTaskCallback outer, LoginResponse data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void onUserInfo(String uin, String pid, RealNameInfo info) {
        SessionManager.getInstance().getBindState().pid = pid;
        SessionManager.getInstance().getBindState().uin = uin;

        if (info == null) {
            outer.onFailure(outer.handle.requestCode, new ApiError(10001, ""));
            return;
        }
        data.realNameStatus = info.status;
        data.realNameSource = info.source;
        outer.handleLoginSuccess(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMessage, int extra) {
        outer.onFailure(outer.handle.requestCode, new ApiError(errorCode, errorMessage));
    }
}
