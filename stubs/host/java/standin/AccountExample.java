/*
 * The README's account SDK example (not the game's code): it fetches the game config and a device
 * id from the account server (the servers stand-in) and asks the login session over that config,
 * and it logs a player in, printing what the login listener receives. Run it through the start:
 * printf '%s\n' AccountExample.run 'AccountExample.login player1' | mvn -q test-compile exec:java@start
 */
package standin;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.gameconfig.DeviceInitApi;
import com.netease.mpay.oversea.gameconfig.GameConfigApi;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.api.response.LoginResponse;
import com.netease.mpay.oversea.login.bind.LoginTask;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.session.LoginSession;
import com.netease.mpay.oversea.session.SessionManager;
import com.netease.mpay.oversea.task.ApiError;
import com.netease.mpay.oversea.ui.listener.LoginListener;

public class AccountExample {
    public static String run(Activity activity) throws Exception {
        LoginSession session = SessionManager.getInstance().getSession();
        session.setLoginConfig(new GameConfigApi(activity).execute(activity));
        String deviceId = new DeviceInitApi().execute(activity).id;
        return "login channels " + session.getChannelList() + ", enabled " + session.getEnabledChannelsJson(activity)
                + ", device " + deviceId + ", guest " + session.isGuestEnabled() + ", google games v2 "
                + session.isGoogleGamesV2Enabled() + ", countdown " + session.getAutoLoginCountdown()
                + ", server list " + session.getServerList().domains;
    }

    public static void login(Activity activity, String account) {
        LoginRequest request = LoginRequest.create(AccountType.THIRD_PARTY, null, account, "secret", account, true, LoginType.GOOGLE, null);
        new LoginTask(activity, "sq2", request, false, new LoginListener() {
            @Override
            public void onLoginSuccess(String accountId, LoginResponse response, boolean guest) {
                System.out.println("listener: logged in to " + accountId + ": " + response + (guest ? " as a guest" : ""));
            }

            @Override
            public void onLoginFailed(int code, ApiError error) {
                System.out.println("listener: failed " + code + " " + error);
            }

            @Override
            public void onLoginCancel(ApiError error) {
                System.out.println("listener: cancelled " + error);
            }

            @Override
            public void onLoginError(ApiError error) {
                System.out.println("listener: error " + error);
            }
        }).start();
    }
}
