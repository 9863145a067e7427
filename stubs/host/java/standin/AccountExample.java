/*
 * The README's account SDK example (not the game's code): it fetches the game config and a device
 * id from the account server (the servers stand-in) and asks the login session over that config.
 * Run it through the start: echo AccountExample.run | mvn -q test-compile exec:java@start
 */
package standin;

import android.app.Activity;

import com.netease.mpay.oversea.gameconfig.DeviceInitApi;
import com.netease.mpay.oversea.gameconfig.GameConfigApi;
import com.netease.mpay.oversea.session.LoginSession;
import com.netease.mpay.oversea.session.SessionManager;

public class AccountExample {
    public static String run(Activity activity) throws Exception {
        LoginSession session = SessionManager.getInstance().getSession();
        session.setLoginConfig(new GameConfigApi(activity).execute(activity));
        String deviceId = new DeviceInitApi().execute(activity).id;
        return "login channels " + session.getChannelList() + ", enabled " + session.getEnabledChannelsJson(activity)
                + ", device " + deviceId + ", guest " + session.isGuestEnabled() + ", google games v2 "
                + session.isGoogleGamesV2Enabled() + ", countdown " + session.getFeatureLevel()
                + ", server list " + session.getUserInfo().domains;
    }
}
