/*
 * Holds the parsed game configuration: global flags, texts, server list, auto-login, quick-login
 * and minor-protection settings, and one config per login channel. Field initial values act as
 * defaults whenever GameConfigApi finds a key missing. putChannelConfig keeps three channel views
 * in step: accountConfigs maps each type to its config, loginChannels lists configs for ordering
 * by priority once sortChannels runs, and loginOrder lists types by loginPriority as they are
 * inserted. clearImageCache evicts cached channel icons on a background task and then sets
 * imageCacheCleared so later calls return early.
 */
package com.netease.mpay.oversea.gameconfig;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import com.netease.mpay.oversea.common.image.cache.ImageCache;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.net.TaskRunner;
import com.netease.mpay.oversea.net.api.ApiResponse;

public class GameConfig extends ApiResponse {
    public int loginStyle = 1;
    public int loginPageStyle = 1;
    /**
     * Only the value 2 means non-persistent in isPersistent; the default 1 and any other value
     * count as persistent.
     */
    public int persistence = 1;
    public boolean bcSession = false;
    public boolean showAllBoundAccounts = false;
    public boolean needGuidePassport = false;
    public AccountTexts texts = new AccountTexts(null, null, null, null, null);
    public HashMap<LoginType, LoginChannelConfig> accountConfigs = new HashMap<LoginType, LoginChannelConfig>();
    /**
     * Set by the background task in clearImageCache once eviction finishes, not when the task is
     * queued.
     */
    public boolean imageCacheCleared = false;
    public boolean debugMode = false;
    public boolean unbindEnabled = false;
    public boolean emailRestoreEnabled = true;
    public boolean verifyStatus = true;
    public boolean apiLogout = false;
    public ServerList serverList = new ServerList();
    public AutoLoginConfig autoLogin = new AutoLoginConfig();
    public boolean platformCross = true;
    public int restoreType = 0;
    public boolean securityEmailEnabled = false;
    public boolean linkAccountEnabled = false;
    public boolean forceBindEmail;
    public MinorAreaConfig minorConfig = new MinorAreaConfig();
    public MinorV2Config minorV2Config = new MinorV2Config(0, 1);

    public String hydraApiKey;
    public String hydraHost;
    public boolean hydraEnabled;
    public ArrayList<String> jsBridgeWhitelist = new ArrayList<String>();
    public ArrayList<String> urlSchemeWhitelist = new ArrayList<String>();

    public ArrayList<LoginChannelConfig> loginChannels = new ArrayList<>();
    public ArrayList<LoginType> loginOrder = new ArrayList<>();

    public QuickLoginConfig quickLogin = new QuickLoginConfig(false,false);
    public boolean isPersistent() {
        return persistence != 2;
    }

    /**
     * Sorts in place and ascending, and GameConfigApi calls it once after all channels are parsed,
     * so loginChannels stays in insertion order until then. Channels parsed without a priority get
     * -1 and sort ahead of non-negative ones. Collections.sort is stable, so equal priorities keep
     * insertion order.
     */
    public void sortChannels() {
        Collections.sort(loginChannels, new Comparator<LoginChannelConfig>() {
            @Override
            public int compare(LoginChannelConfig item1, LoginChannelConfig item2) {
                //按priority从低到高排序
                return item1.priority - item2.priority;
            }
        });
    }

    public LoginChannelConfig getChannelConfig(LoginType type) {
        return accountConfigs.get(type);
    }

    /**
     * A null type or config is ignored. For a type already present, the map entry and the
     * loginOrder position are replaced, while loginChannels gets the new config appended alongside
     * the earlier one.
     */
    public void putChannelConfig(LoginType type, LoginChannelConfig config) {
        if (null == type || null == config)
            return;

        accountConfigs.remove(type);
        accountConfigs.put(type, config);

        loginChannels.add(config);

        // Removing the type first lets a re-inserted type move to its new slot instead of
        // appearing twice.
        loginOrder.remove(type);
        int index = 0;
        // Counts entries until the first one with a strictly higher loginPriority, then inserts
        // there, so equal priorities keep arrival order. Example: existing loginPriorities [0, 2,
        // 5] and a new 2 give index 2, yielding [0, 2, 2(new), 5].
        for (int i = 0; i < loginOrder.size(); ++i) {
            LoginType existType = loginOrder.get(i);
            // Every type in loginOrder was put into accountConfigs by this same method, so the
            // lookup finds a config for it.
            LoginChannelConfig existConfig = accountConfigs.get(existType);
            if (config.loginPriority < existConfig.loginPriority) {
                break;
            }
            index++;
        }
        loginOrder.add(index, type);
    }

    /**
     * Runs at most once per config after completion; a second call made before the background task
     * marks the cache cleared queues another clear.
     */
    public synchronized void clearImageCache(final Activity activity, final String imageUrl) {
        if (imageCacheCleared)
            return;

        TaskRunner.execute(new Runnable() {
            @Override
            public synchronized void run() {
                // Evicts the background and small URLs of icon, then of channelIcon. A config
                // whose icon is null is skipped entirely, so its channelIcon is left cached too.
                for (LoginChannelConfig value : accountConfigs.values()) {
                    if (null == value || null == value.icon) {
                        continue;
                    }

                    ImageCache.getInstance().remove(value.icon.background);
                    ImageCache.getInstance().remove(value.icon.small);

                    if (null == value.channelIcon) {
                        continue;
                    }

                    ImageCache.getInstance().remove(value.channelIcon.background);
                    ImageCache.getInstance().remove(value.channelIcon.small);
                }
                imageCacheCleared = true;
            }
        });
    }

    /**
     * Only four of the five constructor arguments are kept; switchRecentAccounts is not stored.
     */
    public static class AccountTexts {
        public final String bindUserDescription;
        public final String switchAccountDescription;
        public final String loadUserConfirm;
        public final String switchOtherAccounts;

        public AccountTexts(String bindUserDescription, String switchAccountDescription, String loadUserConfirm, String switchOtherAccounts, String switchRecentAccounts) {
            this.bindUserDescription = bindUserDescription;
            this.switchAccountDescription = switchAccountDescription;
            this.loadUserConfirm = loadUserConfirm;
            this.switchOtherAccounts = switchOtherAccounts;
        }
    }

    /**
     * hasSmall and hasBackground are computed once at construction, so a null or empty URL reads
     * as absent. Unlike ChannelIcon, this style also carries bindText.
     */
    public static class IconStyle {
        public final String background;
        public final String color;
        public final String text;
        public final String small;
        public final boolean hasSmall;
        public final boolean hasBackground;
        public final String bindText;

        public IconStyle(String background, String color, String text, String bindText, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.bindText = bindText;
            this.small = small;
            this.hasSmall = !TextUtils.isEmpty(small);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }

    public static class ChannelIcon {
        public final String background;
        public final String color;
        public final String text;
        public final String small;
        public final boolean hasSmall;
        public final boolean hasBackground;

        public ChannelIcon(String background, String color, String text, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.small = small;
            this.hasSmall = !TextUtils.isEmpty(small);
            this.hasBackground = !TextUtils.isEmpty(background);
        }
    }


    /**
     * enabled combines the server flag with the SDK-wide switch for this type's id, so either one
     * can disable the channel. The banRegister argument is accepted but not stored. permissions
     * starts empty and grows only through addPermission.
     */
    public static class LoginChannelConfig {
        public final LoginType type;
        public final boolean enabled;
        public final ArrayList<String> permissions;
        public final String serverUrl;
        public final IconStyle icon;
        public final ChannelIcon channelIcon;
        public final String apiType;
        public final int priority;
        public final int loginPriority;
        public final PolicyLinks policies;

        public LoginChannelConfig(LoginType type, boolean enabled, String serverUrl, IconStyle icon, ChannelIcon channelIcon, boolean banRegister, String apiType, int priority,int loginPriority,PolicyLinks policies) {
            this.type = type;
            // type is dereferenced here, so a null type fails at construction.
            this.enabled = enabled && SdkManager.getInstance().isLoginTypeEnabled(type.getTypeId());
            this.permissions = new ArrayList<String>();
            this.serverUrl = serverUrl;
            this.icon = icon;
            this.channelIcon = channelIcon;
            this.apiType = apiType;
            this.priority = priority;
            this.loginPriority = loginPriority;
            this.policies = policies;
        }

        /**
         * Null or empty permissions are dropped, so the list holds only non-empty strings.
         */
        public void addPermission(String permission) {
            if (TextUtils.isEmpty(permission))
                return;

            permissions.add(permission);
        }
    }

    public static class AutoLoginConfig {

        public int countdown = 5;
        public boolean showCloseButton = true;

        public int getCountdown() {
            return countdown;
        }

        /**
         * The countdown counts as finished at zero or below. Example: 1 is not finished, while 0
         * or -1 is.
         */
        public boolean isCountdownFinished() {
            return countdown < 1;
        }

        public boolean isShowCloseButton() {
            return showCloseButton;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public void setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
        }
    }

    /**
     * GameConfig's default instance has both flags false; GameConfigApi replaces it only when a
     * quick_login object is present.
     */
    public static class QuickLoginConfig{
        public QuickLoginConfig(boolean enabled,boolean showRole){
            this.enabled = enabled;
            this.showRole = showRole;
        }
        public boolean enabled;
        public boolean showRole;
    }
}
