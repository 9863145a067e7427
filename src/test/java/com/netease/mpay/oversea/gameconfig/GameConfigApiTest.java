/*
 * Fetches the game config from the Servers endpoint through GameConfigApi and checks the parsed
 * fields. It also checks the session's answers before and after a config is loaded, and the device
 * init request and its returned id. Two tests build or parse configs directly: one for how
 * putChannelConfig orders channels by login priority, one for when hydra counts as enabled.
 */
package com.netease.mpay.oversea.gameconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.netease.mpay.oversea.common.util.DeviceUtils;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.session.LoginSession;
import com.netease.mpay.oversea.session.SessionManager;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class GameConfigApiTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Used as a method reference to map channel configs to their types.
     */
    private static LoginType type(GameConfig.LoginChannelConfig config) {
        return config.type;
    }

    @Test
    public void fetchedConfigIsParsed() throws Exception {
        GameConfig config = new GameConfigApi(activity).execute(activity);
        // loginOrder and loginChannels hold the same five types in different orders.
        assertEquals(List.of(LoginType.STEAM, LoginType.WECHAT, LoginType.GOOGLE, LoginType.FACEBOOK, LoginType.GUEST), config.loginOrder);
        assertEquals(List.of(LoginType.GUEST, LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.WECHAT, LoginType.STEAM),
                config.loginChannels.stream().map(GameConfigApiTest::type).collect(java.util.stream.Collectors.toList()));
        GameConfig.LoginChannelConfig google = config.getChannelConfig(LoginType.GOOGLE);
        assertEquals("games", google.apiType);
        assertEquals(List.of("email", "profile"), google.permissions);
        assertTrue(google.icon.hasSmall);
        assertEquals("Terms", google.policies.terms.text);
        assertNull(google.policies.privacy);
        assertFalse(config.getChannelConfig(LoginType.FACEBOOK).channelIcon.hasSmall);
        assertFalse(config.getChannelConfig(LoginType.STEAM).enabled);
        assertTrue(config.hydraEnabled);
        assertEquals(List.of("a.example", "b.example"), config.serverList.domains);
        assertEquals(3600, config.serverList.expireTime);
        assertEquals(List.of("web.example"), config.jsBridgeWhitelist);
        assertEquals(List.of("sq2"), config.urlSchemeWhitelist);
        assertEquals("Load this account?", config.texts.loadUserConfirm);
        assertEquals("Other accounts", config.texts.switchOtherAccounts);
        assertEquals(3, config.autoLogin.getCountdown());
        assertFalse(config.autoLogin.isShowCloseButton());
        assertTrue(config.forceBindEmail && config.linkAccountEnabled && config.unbindEnabled && config.quickLogin.showRole);
        assertFalse(config.emailRestoreEnabled);
        assertEquals(2, config.minorV2Config.mode);
    }

    @Test
    public void sessionAnswersOverTheConfigAndWithout() throws Exception {
        LoginSession session = SessionManager.getInstance().getSession();
        // The session comes from the shared SessionManager instance, so it is reset first to read
        // its answers without any config.
        session.reset();
        assertEquals(SessionManager.STATUS_NOT_READY, SessionManager.getInstance().getStatus());
        // Without a config, verify, the games flag and the TOKEN channel answer true, while guest
        // and GOOGLE answer false. The countdown is 5, the channel JSON is an empty string and the
        // channel list is empty.
        assertTrue(session.getVerifyStatus() && session.isGoogleGamesEnabled() && session.isChannelEnabled(LoginType.TOKEN));
        assertFalse(session.isGuestEnabled() || session.isChannelEnabled(LoginType.GOOGLE));
        assertEquals(5, session.getAutoLoginCountdown());
        assertEquals("", session.getEnabledChannelsJson(activity));
        assertTrue(session.getChannelList().isEmpty());

        session.setLoginConfig(new GameConfigApi(activity).execute(activity));
        assertEquals(SessionManager.STATUS_READY, SessionManager.getInstance().getStatus());
        assertTrue(SessionManager.getInstance().isSupported(LoginType.GOOGLE));
        assertFalse(SessionManager.getInstance().isSupported(LoginType.STEAM));
        // The enabled channels come back as a JSON array of numbers once the config is loaded.
        assertEquals("[1,4,3]", session.getEnabledChannelsJson(activity));
        assertEquals(3, session.getAutoLoginCountdown());
        assertTrue(session.isGuestEnabled() && session.isOverseasRegion() && session.isGoogleGamesEnabled());
        // The channel colour is returned as an Integer parsed from the hex string, and as null for
        // FACEBOOK when the first argument is true.
        assertEquals(Integer.valueOf(Color.parseColor("#4285F4")), session.getChannelColor(false, LoginType.GOOGLE));
        assertNull(session.getChannelColor(true, LoginType.FACEBOOK));
    }

    @Test
    public void deviceInitSendsTheDeviceAndGetsItsId() throws Exception {
        String id = new DeviceInitApi().execute(activity).id;
        // Reads the last body recorded at the device init path, which this call just sent.
        JSONObject sent = Servers.received("/account/api/devices/init").get(Servers.received("/account/api/devices/init").size() - 1);
        assertEquals("Android", sent.getString("system_name"));
        assertEquals(sent.getString("device_name"), sent.getString("device_model"));
        assertEquals(DeviceUtils.getDeviceUuid(activity), sent.getString("uuid"));
        assertFalse(id.isEmpty());
        // A second init returns the same id.
        assertEquals(id, new DeviceInitApi().execute(activity).id);
    }

    @Test
    public void loginOrderFollowsLoginPriority() {
        GameConfig config = new GameConfig();
        config.putChannelConfig(LoginType.GUEST, channel(LoginType.GUEST, 0));
        config.putChannelConfig(LoginType.GOOGLE, channel(LoginType.GOOGLE, 2));
        config.putChannelConfig(LoginType.FACEBOOK, channel(LoginType.FACEBOOK, 1));
        config.putChannelConfig(LoginType.VK, channel(LoginType.VK, 2));
        // Priorities are GUEST 0, FACEBOOK 1, GOOGLE 2 and VK 2. Sorting gives GUEST, FACEBOOK,
        // GOOGLE, VK, and the tie keeps GOOGLE, the first put, ahead of VK.
        assertEquals(List.of(LoginType.GUEST, LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.VK), config.loginOrder);
        config.putChannelConfig(LoginType.GUEST, channel(LoginType.GUEST, 3));
        // Putting GUEST again with priority 3 moves it to the end. loginChannels then holds 5
        // entries after five puts, while loginOrder holds four types.
        assertEquals(List.of(LoginType.FACEBOOK, LoginType.GOOGLE, LoginType.VK, LoginType.GUEST), config.loginOrder);
        assertEquals(5, config.loginChannels.size());
        config.putChannelConfig(null, channel(LoginType.LINE, 0));
        assertEquals(4, config.accountConfigs.size());
    }

    private static GameConfig.LoginChannelConfig channel(LoginType type, int loginPriority) {
        // Only the type, enabled flag and login priority matter here. The rest are nulls, false
        // and 0, plus an empty PolicyLinks.
        return new GameConfig.LoginChannelConfig(type, true, null, null, null, false, null, 0, loginPriority, new PolicyLinks());
    }

    @Test
    public void hydraNeedsKeyAndHost() throws Exception {
        GameConfigApi api = new GameConfigApi(activity);
        // An api_key without a host leaves hydra disabled, and adding a host enables it.
        assertFalse(api.parseResponse(activity, new JSONObject("{\"game_config\":{\"hydra\":{\"enable\":true,\"api_key\":\"k\"}}}")).hydraEnabled);
        assertTrue(api.parseResponse(activity, new JSONObject("{\"game_config\":{\"hydra\":{\"enable\":true,\"api_key\":\"k\",\"host\":\"h\"}}}")).hydraEnabled);
    }
}
