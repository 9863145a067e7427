/*
 * Fetches the game configuration with a GET request and turns the JSON reply into a GameConfig.
 * The request adds an SDK header parameter and the Google login version, each best-effort.
 * parseResponse reads the "game_config" object section by section, and a missing section leaves
 * the GameConfig default in place. Each known login-channel object goes through parseChannel,
 * which builds a LoginChannelConfig and registers it with putChannelConfig. sortChannels then
 * orders the channels. The held activity is used only to ask ChannelHelper whether a channel is
 * available.
 */
package com.netease.mpay.oversea.gameconfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.netease.mpay.oversea.channel.ChannelHelper;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.net.api.ApiRequest;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.net.param.StringParam;
import com.netease.mpay.oversea.gameconfig.GameConfig.ChannelIcon;
import com.netease.mpay.oversea.gameconfig.GameConfig.IconStyle;
import com.netease.mpay.oversea.gameconfig.GameConfig.LoginChannelConfig;
import com.netease.mpay.oversea.widget.util.Logger;

public class GameConfigApi extends ApiRequest<GameConfig> {

    /**
     * Passed to ChannelHelper.isChannelAvailable for each parsed channel.
     */
    private Activity activity;

    public GameConfigApi(Activity activity) {
        super(ApiRequest.GET, "/api/games/config");
        this.activity = activity;
    }

    /**
     * Any failure getting the header provider or its parameter is swallowed, leaving the
     * superclass extras unchanged.
     */
    @Override
    public HashMap<String, String> getExtraParams(Context context) {
        HashMap<String, String> extraParams = super.getExtraParams(context);
        try {
            RequestParam param = SdkManager.getInstance().getHeaderProvider().getHeaderParam();
            extraParams.put(param.getName(), param.getValue());
        } catch (Throwable e) {
        }
        return extraParams;
    }

    /**
     * If reading the Google login version throws anything, the request goes out with no parameters
     * instead of failing.
     */
    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        try {
            ArrayList<RequestParam> fields = new ArrayList<RequestParam>();
            fields.add(new StringParam("google_login_version", ChannelHelper.getGoogleLoginVersion()));
            return fields;
        } catch (Throwable e) {
        }
        return new ArrayList<RequestParam>();
    }

    /**
     * A null input returns the default with enabled true, and a present object without
     * minor_area_enable also yields true.
     */
    private MinorAreaConfig parseMinorArea(JSONObject jsonObject) {

        MinorAreaConfig minorConfig = new MinorAreaConfig();

        if (jsonObject != null) {

            minorConfig.enabled = optBoolean(jsonObject, "minor_area_enable", true);

            PolicyLinks minorLinks = new PolicyLinks();
            JSONObject terms = jsonObject.optJSONObject("terms");
            if (terms != null) {
                String text = terms.optString("text");
                String url = terms.optString("url");
                minorLinks.terms = new TextLink(text, url);
            }
            JSONObject privacy = jsonObject.optJSONObject("privacy");
            if (privacy != null) {
                String text = privacy.optString("text");
                String url = privacy.optString("url");
                minorLinks.privacy = new TextLink(text, url);
            }
        }
        return minorConfig;
    }

    @Override
    protected GameConfig parseResponse(Context context, JSONObject rawResponse) {
        // gameConfig may be null, so each section lookup below is guarded and falls back to null,
        // and parsing continues against defaults.
        JSONObject gameConfig = rawResponse.optJSONObject("game_config");
        JSONObject texts = null != gameConfig ? gameConfig.optJSONObject("text") : null;
        JSONObject accountType = null != gameConfig ? gameConfig.optJSONObject("account_type") : null;
        JSONObject serverList = null != gameConfig ? gameConfig.optJSONObject("server_list") : null;

        JSONObject quickLoginConfig = null != gameConfig ? gameConfig.optJSONObject("quick_login") : null;

        JSONObject securityEmailConfig = null != gameConfig ? gameConfig.optJSONObject("security_email") : null;
        JSONArray jsBridgeWhitelist = null != gameConfig ? gameConfig.optJSONArray("jsbridge_whitelist") : null;
        JSONArray urlSchemeWhitelist = null != gameConfig ? gameConfig.optJSONArray("urlscheme_whitelist") : null;
        JSONObject hydraConfig = null != gameConfig ? gameConfig.optJSONObject("hydra") : null;
        JSONObject loginConfig = null != gameConfig ? gameConfig.optJSONObject("login_config") : null;

        GameConfig config = new GameConfig();
        config.debugMode = optBoolean(gameConfig, "debug_mode", false);
        config.verifyStatus = optBoolean(gameConfig, "verify_status", true);
        config.apiLogout = optBoolean(gameConfig, "api_logout", false);
        config.loginStyle = optInt(gameConfig, "login_style", 1);
        config.loginPageStyle = optInt(gameConfig, "login_page_style_v2", 1);
        config.persistence = optInt(gameConfig, "persistence", 1);
        findString(gameConfig, "filepicker_upload_url");
        config.forceBindEmail = getFlag(gameConfig, "force_bind_email_enable");
        // platform_cross defaults to true, and only a present game_config object can turn it off.
        config.platformCross = true;
        if (null != gameConfig)
            config.platformCross = gameConfig.optBoolean("platform_cross", true);
        JSONObject linkAccount = null != gameConfig ? gameConfig.optJSONObject("link_account") : null;
        JSONObject guidePassportConfig = null != gameConfig ? gameConfig.optJSONObject("guide_passport_config") : null;
        if (guidePassportConfig != null) {
            config.needGuidePassport  = guidePassportConfig.optBoolean("need_guide_passport",false);
        }
        JSONObject autoLoginConfig = findJSONObject(gameConfig, "channel_auto_login");
        if (autoLoginConfig != null) {
            int countDown = optInt(autoLoginConfig, "guest_login_countdown", 5);
            config.autoLogin.setCountdown(countDown);
            // A show_close_button of 0, or a missing key, shows the button; any other value hides
            // it. Example: 1 gives false.
            boolean showCloseButton = optInt(autoLoginConfig,"show_close_button",0) == 0;
            config.autoLogin.setShowCloseButton(showCloseButton);
        }
        if (linkAccount != null) {
            config.linkAccountEnabled = getFlag(linkAccount,"enable");
        }

        if (securityEmailConfig != null) {
            config.securityEmailEnabled = optBoolean(securityEmailConfig, "enable", false);
            // restore_type defaults to 1 when security_email is present but lacks the key; without
            // security_email the GameConfig default of 0 stays.
            config.restoreType = optInt(securityEmailConfig, "restore_type", 1);
        }
        // emailRestoreEnabled is set to false here whatever the response contains.
        config.emailRestoreEnabled = false;

        if (hydraConfig != null) {
            config.hydraApiKey = optString(hydraConfig, "api_key", "");
            config.hydraHost = optString(hydraConfig, "host", "");
            config.hydraEnabled = optBoolean(hydraConfig, "enable", false);
            // Hydra stays enabled only when both key and host are non-empty. Example: "enable":
            // true with an empty host ends as false.
            if (TextUtils.isEmpty(config.hydraApiKey) || TextUtils.isEmpty(config.hydraHost)) {
                config.hydraEnabled = false;
            }
        }

        if (null != loginConfig) {
            config.bcSession = optBoolean(loginConfig, "bc_session", false);
            config.showAllBoundAccounts = optBoolean(loginConfig, "show_all_bound_accounts", false);
        }

        if (null != texts) {
            config.texts = new GameConfig.AccountTexts(findString(texts, "bind_user_description"), findString(texts, "switch_account_description"), findString(texts, "load_user_confirm"), findString(texts, "switch_other_accounts"), findString(texts, "switch_recent_accounts"));
        }
        // Both parsers accept null and return their default configs, so a missing section still
        // yields non-null objects.
        config.minorConfig = parseMinorArea(null!= gameConfig ? gameConfig.optJSONObject("minor_config") : null);
        config.minorV2Config = MinorV2Config.parse(null!= gameConfig ? gameConfig.optJSONObject("minor_v2_config") : null);
        // Every channel key is optional, and parseChannel skips a null object. The call order
        // matters: channels with equal loginPriority keep this order in loginOrder, and equal
        // priority keeps it in loginChannels after the stable sort.
        if (null != accountType) {
            parseChannel(config, accountType.optJSONObject("google"), LoginType.GOOGLE);
            parseChannel(config, accountType.optJSONObject("facebook"), LoginType.FACEBOOK);
            parseChannel(config, accountType.optJSONObject("vk"), LoginType.VK);
            parseChannel(config, accountType.optJSONObject("twitter"), LoginType.TWITTER);
            parseChannel(config, accountType.optJSONObject("line"), LoginType.LINE);
            parseChannel(config, accountType.optJSONObject("line_v1"), LoginType.LINE_GAME);
            parseChannel(config, accountType.optJSONObject("steam"), LoginType.STEAM);
            parseChannel(config, accountType.optJSONObject("psn"), LoginType.PSN);
            parseChannel(config, accountType.optJSONObject("nt_passport"), LoginType.NT_PASSPORT);
            parseChannel(config, accountType.optJSONObject("nintendo"), LoginType.NINTENDO);
            parseChannel(config, accountType.optJSONObject("apple"), LoginType.SIGN_IN_WITH_APPLE);
            parseChannel(config, accountType.optJSONObject("discord"), LoginType.DISCORD);
            parseChannel(config, accountType.optJSONObject("dmm"), LoginType.DMM);
            parseChannel(config, accountType.optJSONObject("amazon"), LoginType.AMAZON);
            parseChannel(config, accountType.optJSONObject("wechat"), LoginType.WECHAT);
            parseChannel(config, accountType.optJSONObject("huawei"), LoginType.HUAWEI);
            parseChannel(config, accountType.optJSONObject("kakao"), LoginType.KAKAO);
            parseChannel(config, accountType.optJSONObject("naver"), LoginType.NAVER);
            parseChannel(config, accountType.optJSONObject("tiktok"),LoginType.TIKTOK);
            parseChannel(config, accountType.optJSONObject("guest"), LoginType.GUEST);
            parseChannel(config, accountType.optJSONObject("gamecenter"), LoginType.GAME_CENTER);
            parseChannel(config, accountType.optJSONObject("epic"), LoginType.EPIC);
            parseChannel(config, accountType.optJSONObject("migrate_code"), LoginType.INHERIT);
            parseChannel(config, accountType.optJSONObject("nt_email"), LoginType.NT_EMAIL);

            JSONObject unbindAccount = accountType.optJSONObject("unbind_account");
            if (unbindAccount != null) {
                config.unbindEnabled = unbindAccount.optBoolean("enable",false);
            }
        }
        // Runs even when account_type is missing, in which case the list is empty and nothing
        // changes.
        config.sortChannels();

        if (null != serverList) {
            // Missing keys give 0 for expire and an empty string for version.
            config.serverList.expireTime = serverList.optLong("expire");
            config.serverList.version = serverList.optString("version");
            JSONArray domains = serverList.optJSONArray("domains");
            if (null != domains) {
                int count = domains.length();
                for (int i = 0; i < count; ++i) {
                    // Empty entries are dropped, so domains may be shorter than the JSON array.
                    String domain = domains.optString(i);
                    if (!TextUtils.isEmpty(domain))
                        config.serverList.domains.add(domain);
                }
            }
        }

        if (null != jsBridgeWhitelist) {
            int count = jsBridgeWhitelist.length();
            for (int i = 0; i < count; ++i) {
                String host = jsBridgeWhitelist.optString(i);
                if (!TextUtils.isEmpty(host))
                    config.jsBridgeWhitelist.add(host);
            }
        }

        if (null != urlSchemeWhitelist) {
            int count = urlSchemeWhitelist.length();
            for (int i = 0; i < count; ++i) {
                String urlScheme = urlSchemeWhitelist.optString(i);
                if (!TextUtils.isEmpty(urlScheme)) {
                    config.urlSchemeWhitelist.add(urlScheme);
                }
            }
            // Logged only when the whitelist array is present, after empty entries are filtered
            // out.
            Logger.log("scheme whitelist:"+config.urlSchemeWhitelist.toString());
        }
        if (null != quickLoginConfig) {
            boolean enable = quickLoginConfig.optBoolean("enable",false);
            boolean showRole = quickLoginConfig.optBoolean("show_role",false);
            config.quickLogin = new GameConfig.QuickLoginConfig(enable,showRole);

        }
        return config;
    }

    /**
     * A null account object means the channel is absent, and nothing is registered for that type.
     */
    private void parseChannel(GameConfig config, JSONObject account, LoginType type) {
        if (null != account) {
            // api_type is passed in a one-element array, and the element is read back after the
            // call. Any value isChannelAvailable stores there becomes the channel's apiType.
            String[] apiType = new String[1];
            apiType[0] = account.optString("api_type", null);
            // The && short-circuits: with "enable": false, isChannelAvailable is never called, and
            // apiType keeps the server value.
            boolean channelEnabled = account.optBoolean("enable", true) && ChannelHelper.isChannelAvailable(activity, type, apiType);
            String channelApiType = apiType[0];
            String url = account.optString("url", null);
            // A missing priority gives -1, which sorts before channels with non-negative
            // priorities. A missing login_priority gives 0.
            int priority = account.optInt("priority", -1);
            int loginPriority = account.optInt("login_priority", 0);
            // Passed to the channel config's constructor, which does not store it.
            boolean banRegister = account.optBoolean("ban_register", false);
            JSONObject iconJson = account.optJSONObject("icon");
            JSONObject channelIconJson = account.optJSONObject("channel_icon");
            // An absent icon object gives a null IconStyle, and clearImageCache then skips that
            // channel's icons.
            IconStyle icon = null != iconJson ? new IconStyle(iconJson.optString("background", null),
                    iconJson.optString("color", null),
                    iconJson.optString("text", null),
                    iconJson.optString("bind_text", null),
                    iconJson.optString("small", null)) : null;
            ChannelIcon channelIcon = null != channelIconJson ? new ChannelIcon(channelIconJson.optString("background", null),
                    channelIconJson.optString("color", null),
                    channelIconJson.optString("text", null),
                    channelIconJson.optString("small", null)) : null;


            // Each channel gets its own PolicyLinks. terms and privacy stay null when absent, and
            // a present object missing text or url yields an empty string for it.
            PolicyLinks policyLinks = new PolicyLinks();
            JSONObject terms = account.optJSONObject("terms");
            if (terms != null) {
                String text = terms.optString("text");
                String url1 = terms.optString("url");
                policyLinks.terms = new TextLink(text, url1);
            }
            JSONObject privacy = account.optJSONObject("privacy");
            if (privacy != null) {
                String text = privacy.optString("text");
                String url1 = privacy.optString("url");
                policyLinks.privacy = new TextLink(text, url1);
            }

            LoginChannelConfig channelConfig = new LoginChannelConfig(type, channelEnabled, url, icon, channelIcon, banRegister, channelApiType, priority, loginPriority, policyLinks);

            JSONArray permissions = account.optJSONArray("permissions");
            if (null != permissions) {
                int permissionCount = permissions.length();
                for (int j = 0; j < permissionCount; ++j) {
                    // Empty strings are filtered here and again in addPermission.
                    String permission = permissions.optString(j);
                    if (!TextUtils.isEmpty(permission))
                        channelConfig.addPermission(permission);
                }
            }

            // Registers the config in the map, loginChannels and loginOrder together, replacing
            // any earlier config for the same type.
            config.putChannelConfig(type, channelConfig);
        }
    }
}
