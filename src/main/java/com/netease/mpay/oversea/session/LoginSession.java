/*
 * Holds the state of one login flow: the game login configuration, plus per-product channel
 * values, queued messages, account records, tabs, the callback and two atomic flags. Most queries
 * read the configuration and fall back to a default chosen per method while none is set. That
 * default is sometimes permissive (true, an empty list) and sometimes null or false.
 * setLoginConfig installs the configuration and reset drops it along with the cached entries,
 * messages and records. The auto-login flag survives through a Bundle via the
 * saveState/restoreState pair.
 */
package com.netease.mpay.oversea.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.account.AccountRecord;
import com.netease.mpay.oversea.common.AppChecker;
import com.netease.mpay.oversea.common.LoginScene;
import com.netease.mpay.oversea.common.PageStyles;
import com.netease.mpay.oversea.common.data.model.ChannelValues;
import com.netease.mpay.oversea.gameconfig.GameConfig;
import com.netease.mpay.oversea.gameconfig.GameConfig.AccountTexts;
import com.netease.mpay.oversea.gameconfig.GameConfig.LoginChannelConfig;
import com.netease.mpay.oversea.gameconfig.GameConfig.QuickLoginConfig;
import com.netease.mpay.oversea.gameconfig.ServerList;
import com.netease.mpay.oversea.common.image.cache.ImageCache;
import com.netease.mpay.oversea.login.model.LoginType;
import com.netease.mpay.oversea.platform.permission.PermissionUtils;
import com.netease.mpay.oversea.widget.DrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class LoginSession {
    /**
     * Null until setLoginConfig receives a non-null config, and null again after reset; nearly
     * every query tests it first.
     */
    private GameConfig loginConfig;
    /**
     * Public and atomic so callers can flip it directly; saveState and restoreState carry it under
     * the key "can_auto_login".
     */
    public AtomicBoolean autoLoginEnabled = new AtomicBoolean(true);
    /**
     * Set only by setLoginConfig (true exactly when the config given is non-null) and cleared by
     * reset.
     */
    private boolean configLoaded = false;
    private AtomicBoolean inProgress = new AtomicBoolean(false);
    /**
     * Keyed by product string; created lazily by putEntry or reset, so it can still be null before
     * either runs.
     */
    private HashMap<String, ChannelValues> entries;
    private LoginCallback callback;
    /**
     * addMessage skips empty strings, and getMessages returns this same list rather than a copy.
     */
    private ArrayList<String> messages = new ArrayList<>();
    private ArrayList<AccountRecord> records;
    /**
     * setTabs refills this list in place, so a list already obtained from getTabs sees the new
     * tabs.
     */
    private ArrayList<GameConfig.LoginChannelConfig> tabs = new ArrayList<>();
    private SessionStore store = new SessionStore();
    private String sessionId;
    private int count;
    private int retryCount;
    /**
     * Kept when setProductCode is given null or an empty string.
     */
    private String productCode = "01012000";
    /**
     * Stays UNKNOWN until setCurrentChannel is called; reset does not touch it.
     */
    private LoginType currentChannel = LoginType.UNKNOWN;

    public ArrayList<String> getUrlSchemeWhitelist() {
        // Returns the configuration's own list; a fresh empty list is made only when no
        // configuration is set.
        return loginConfig == null ? new ArrayList<String>() : loginConfig.urlSchemeWhitelist;
    }

    public boolean getVerifyStatus() {
        // Without a configuration verification counts as on.
        return loginConfig == null || loginConfig.verifyStatus;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public boolean isGuestEnabled() {
        return loginConfig != null && PageStyles.isGuestEnabled(loginConfig.loginPageStyle);
    }


    public boolean isSingleLogin() {
        // Both style values 1 and 5 count here; isSpecialType narrows this to 5 alone.
        return loginConfig != null && (loginConfig.loginStyle == 1 || loginConfig.loginStyle == 5);
    }

    public boolean isSpecialType() {
        return loginConfig != null && loginConfig.loginStyle == 5;
    }

    public boolean isBcSession() {
        return loginConfig != null && loginConfig.bcSession;
    }

    public boolean isOtherType() {
        return loginConfig != null && (loginConfig.loginStyle == 2 || loginConfig.loginStyle == 4);
    }

    public boolean isAutoLoginCountdownFinished() {
        return loginConfig != null && loginConfig.autoLogin.isCountdownFinished();
    }

    public boolean isUnbindEnabled() {
        return loginConfig != null && loginConfig.unbindEnabled;
    }

    public boolean isBindEmailOptional() {
        return loginConfig != null && !loginConfig.forceBindEmail;
    }

    public boolean isGoogleGamesEnabled() {
        // Without a configuration this reports true, while isGoogleGamesV2Enabled reports false.
        // With one, apiType must equal "games" exactly, so "games_v2" does not match here.
        if (loginConfig == null) return true;

        LoginChannelConfig googleConfig = loginConfig.accountConfigs.get(LoginType.GOOGLE);

        return (googleConfig != null && !TextUtils.isEmpty(googleConfig.apiType) && googleConfig.apiType.equals("games"));
    }

    public boolean isGoogleGamesV2Enabled() {
        if (loginConfig == null) return false;

        LoginChannelConfig googleConfig = loginConfig.accountConfigs.get(LoginType.GOOGLE);

        return (googleConfig != null && !TextUtils.isEmpty(googleConfig.apiType) && googleConfig.apiType.equals("games_v2"));
    }

    public boolean isHydraEnabled() {
        return loginConfig != null && loginConfig.hydraEnabled;
    }

    public boolean isOverseasRegion() {
        return loginConfig != null && PageStyles.isOverseasRegion(loginConfig.loginPageStyle);
    }

    public boolean isEmailRestoreEnabled() {
        // True with no configuration; once one is installed, both the loaded flag and the
        // configuration's own setting must hold.
        return loginConfig == null || (configLoaded && loginConfig.emailRestoreEnabled);
    }

    public boolean isMinorAreaEnabled() {
        // Defaults to enabled when no configuration is set.
        return loginConfig == null || loginConfig.minorConfig.enabled;
    }

    public boolean isMinorV2Required() {
        return loginConfig != null && loginConfig.minorV2Config.mode == 2;
    }

    public boolean isPersistent() {
        return loginConfig == null || loginConfig.isPersistent();
    }

    public boolean isGuidePassportNeeded() {
        return loginConfig != null && loginConfig.needGuidePassport;
    }

    public boolean isInMainland() {
        return loginConfig != null && PageStyles.isInMainland(loginConfig.loginPageStyle);
    }

    public boolean isPlatformCross() {
        return loginConfig != null && loginConfig.platformCross;
    }

    public boolean isSecurityEmailEnabled() {
        return loginConfig != null && loginConfig.securityEmailEnabled;
    }

    public boolean isInProgress() {
        return inProgress.get();
    }

    /**
     * Empties the entries map in place (or creates it) and clears SessionCache, messages and
     * records, then drops the configuration. Tabs, callback, session id, counts, store, current
     * channel and the two flags are left as they are.
     */
    public void reset() {
        if (entries != null) {
            entries.clear();
        } else {
            entries = new HashMap<>();
        }
        SessionCache.clear();
        messages.clear();
        // Empties the record list in place, so the list stays non-null if one had been set.
        clearRecords();
        configLoaded = false;
        loginConfig = null;
    }

    public boolean isShowAllBoundAccounts() {
        return loginConfig != null && loginConfig.showAllBoundAccounts;
    }

    /**
     * Synchronized with getMessages; null or empty text is ignored, so the list only holds
     * non-empty strings.
     */
    public synchronized void addMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        messages.add(message);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public LoginChannelConfig getChannel(LoginType type) {
        return loginConfig == null ? null : loginConfig.getChannelConfig(type);
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public ArrayList<AccountRecord> getRecords() {
        return records;
    }

    public void setCurrentChannel(LoginType currentChannel) {
        this.currentChannel = currentChannel;
    }

    public LoginType getCurrentChannel() {
        return currentChannel;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getDmmUrl() {
        return getChannelUrl(LoginType.DMM);
    }

    public ServerList getServerList() {
        return loginConfig == null ? new ServerList() : loginConfig.serverList;
    }

    public synchronized ArrayList<String> getMessages() {
        return messages;
    }

    public ArrayList<LoginChannelConfig> getTabs() {
        return tabs;
    }

    public String getInheritUrl() {
        return getChannelUrl(LoginType.INHERIT);
    }

    public ArrayList<String> getJsBridgeWhitelist() {
        // Unlike the other list getters, this returns null rather than an empty list when no
        // configuration is set.
        return loginConfig == null ? null : loginConfig.jsBridgeWhitelist;
    }

    public SessionStore getStore() {
        return store;
    }

    public ArrayList<LoginType> getChannelList() {
        return loginConfig == null ? new ArrayList<LoginType>() : loginConfig.loginOrder;
    }

    public ArrayList<GameConfig.LoginChannelConfig> getChannelItems() {
        return loginConfig == null ? new ArrayList<GameConfig.LoginChannelConfig>() : loginConfig.loginChannels;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getNtPassportUrl() {
        return getChannelUrl(LoginType.NT_PASSPORT);
    }

    public String getPassportManageUrl() {
        // Built from the SDK config's web URL plus a fixed path, so it works even before a login
        // configuration is loaded.
        return SdkContext.getConfig().webUrl + "/user_center/passport_manage";
    }

    public String getPsnUrl() {
        return getChannelUrl(LoginType.PSN);
    }

    public int getCount() {
        return count;
    }

    public QuickLoginConfig getQuickLoginConfig() {
        // With no configuration both flags of the default QuickLoginConfig are false.
        return loginConfig == null ? new QuickLoginConfig(false, false) : loginConfig.quickLogin;
    }

    public int getRestoreType() {
        return loginConfig == null ? 0 : loginConfig.restoreType;
    }

    public String getSteamUrl() {
        return getChannelUrl(LoginType.STEAM);
    }

    /**
     * Walks loginChannels in order and puts each enabled channel's type id into a JSON array.
     * MORE, INHERIT, GAME_CENTER, EPIC, TOKEN and UNKNOWN are always skipped. WECHAT, TIKTOK and
     * VK are skipped when their app is not available. Example: [STEAM enabled, WECHAT enabled but
     * app missing, PSN disabled] yields an array holding only STEAM's id.
     */
    public String getEnabledChannelsJson(Context context) {
        if (loginConfig == null) return "";
        if (loginConfig.loginChannels != null) {
            JSONArray array = new JSONArray();
            LoginChannelConfig channelConfig;
            int size = loginConfig.loginChannels.size();
            for (int i = 0; i < size; i++) {
                channelConfig = loginConfig.loginChannels.get(i);
                if (channelConfig.type == LoginType.MORE || channelConfig.type == LoginType.INHERIT || channelConfig.type == LoginType.GAME_CENTER || channelConfig.type == LoginType.EPIC ||
                        channelConfig.type == LoginType.TOKEN || channelConfig.type == LoginType.UNKNOWN || (channelConfig.type == LoginType.WECHAT && !AppChecker.isWechatAvailable(context)) ||
                        (LoginType.TIKTOK == channelConfig.type && !AppChecker.isTiktokAvailable(context)) || (channelConfig.type == LoginType.VK && !AppChecker.isVkAvailable(context))) {
                    continue;
                }
                if (channelConfig.enabled) {
                    array.put(channelConfig.type.getTypeId());
                }
            }
            // Any failure while serializing falls back to the same empty string used for a missing
            // configuration or channel list.
            try {
                return array.toString();
            } catch (Exception e) {
                return "";
            }
        }
        // Reached only when a configuration exists without a channel list; an empty array instead
        // gives "[]".
        return "";
    }

    /**
     * Defaults to a countdown of 5 when no configuration is loaded.
     */
    public int getAutoLoginCountdown() {
        return loginConfig == null ? 5 : loginConfig.autoLogin.getCountdown();
    }

    public boolean isChannelEnabled(LoginType type) {
        // These three types count as enabled without consulting the configuration, even when none
        // is loaded.
        if (LoginType.UNKNOWN == type || LoginType.TOKEN == type || LoginType.MORE == type) {
            return true;
        }
        // Any other type needs an account config entry whose enabled flag is set.
        return loginConfig != null && loginConfig.accountConfigs != null && loginConfig.accountConfigs.get(type) != null && loginConfig.accountConfigs.get(type).enabled;

    }

    public synchronized LoginCallback getCallback() {
        return callback;
    }

    public void setRecords(ArrayList<AccountRecord> items) {
        records = items;
    }

    public void setProductCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            productCode = code;
        }
    }

    public void setInProgress(boolean value) {
        inProgress.set(value);
    }

    public ArrayList<String> getChannelPermissions(LoginType type) {
        // Null when no configuration or no entry exists for the type; otherwise the
        // configuration's own permission list.
        return (loginConfig == null || loginConfig.accountConfigs == null || loginConfig.accountConfigs.get(type) == null) ? null : loginConfig.accountConfigs.get(type).permissions;
    }

    /**
     * Synchronized with getEntry; removing before putting means a repeated key simply replaces the
     * older value.
     */
    public synchronized void putEntry(String key, ChannelValues entry) {
        if (entries == null) {
            entries = new HashMap<>();
        } else {
            entries.remove(key);
        }
        entries.put(key, entry);
    }

    public boolean needsStoragePermission(Context context) {
        // True only when the feature requires storage, the runtime is not exempt and the
        // permission is not granted. The storageCheckSkipped setting that hasStoragePermission
        // honours is not consulted here.
        return SdkContext.getFeatures().isStoragePermissionRequired() && !SdkContext.getRuntime().isStorageExempt() && !PermissionUtils.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Gives null unless a configuration is present with its image cache cleared, a context and
     * product are given and the type is non-null; the product is checked but not used to pick the
     * image.
     */
    public Drawable getIconDrawable(Context context, String product, boolean isPrimary, LoginType type, int width, int height) {
        // Every guard must pass before any image lookup, so a null configuration, an uncleared
        // image cache or a null context all give null.
        if (loginConfig == null || !loginConfig.imageCacheCleared || context == null) return null;
        if (TextUtils.isEmpty(product)) return null;
        if (type == null) return null;

        Bitmap bitmap = loadIconBitmap(context, product, isPrimary, type, width, height);

        return bitmap == null ? null : DrawableUtils.fromBitmap(context, bitmap);
    }

    public AccountTexts getAccountTexts() {
        return loginConfig == null ? null : loginConfig.texts;
    }

    /**
     * The primary variant reads the channel icon and the other variant reads the plain icon style.
     * Each needs its hasSmall flag, and the small image is fetched from the shared ImageCache at
     * the requested size.
     */
    private Bitmap loadIconBitmap(Context context, String product, boolean isPrimary, LoginType type, int width, int height) {
        LoginChannelConfig config = loginConfig.accountConfigs.get(type);
        if (config == null) return null;
        GameConfig.ChannelIcon channelIcon = config.channelIcon;
        Bitmap bitmap;
        if (isPrimary) {
            if (channelIcon == null || !channelIcon.hasSmall) return null;
            bitmap = ImageCache.getInstance().getBitmap(channelIcon.small, width, height);
        } else {
            GameConfig.IconStyle icon = config.icon;
            if (icon == null || !icon.hasSmall) return null;
            bitmap = ImageCache.getInstance().getBitmap(icon.small, width, height);
        }

        return bitmap;
    }

    public String getChannelValue(String product, LoginType type) {
        // Null both when no entry exists for the product and when the entry holds nothing for the
        // type.
        ChannelValues entry = getEntry(product);
        return entry == null ? null : entry.getValue(type);
    }

    /**
     * Not the inverse of needsStoragePermission: here a skipped check alone is enough to report
     * true.
     */
    public boolean hasStoragePermission(Context context) {
        return !SdkContext.getFeatures().isStoragePermissionRequired() || SdkContext.getRuntime().isStorageExempt() || SdkContext.getConfig().storageCheckSkipped || PermissionUtils.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void setLoginConfig(GameConfig config) {
        loginConfig = config;
        // Keeps configLoaded in step with whether a configuration is present.
        configLoaded = loginConfig != null;
    }

    public boolean isApiLogout() {
        return loginConfig != null && loginConfig.apiLogout;
    }

    public void setTabs(List<LoginChannelConfig> tabs) {
        this.tabs.clear();
        // Copies the given items, so later changes to the caller's list do not reach the tabs.
        this.tabs.addAll(tabs);
    }

    public synchronized void clearRecords() {
        if (records != null)
            records.clear();
    }

    public boolean isLoginBlocked(LoginScene scene) {
        // Blocks only style 4 configurations while the SDK config reports a restriction, and never
        // for a scene LoginScene marks exempt.
        return loginConfig != null && loginConfig.loginStyle == 4 && SdkContext.getConfig().isRestricted() && !LoginScene.isExempt(scene);
    }

    public synchronized ChannelValues getEntry(String product) {
        // Before the map exists this gives a fresh empty ChannelValues; afterwards an unknown
        // product gives null.
        if (entries == null) return new ChannelValues();
        return entries.get(product);
    }

    public boolean isRegisterBlocked(LoginScene scene) {
        // Same test as isLoginBlocked, plus the auto-login setting must show a close button.
        return loginConfig != null && loginConfig.loginStyle == 4 && loginConfig.autoLogin.isShowCloseButton() && SdkContext.getConfig().isRestricted() && !LoginScene.isExempt(scene);
    }

    public String getChannelUrl(LoginType type) {
        if (loginConfig == null) return null;
        // Shared by getDmmUrl, getInheritUrl, getNtPassportUrl, getPsnUrl and getSteamUrl; null
        // when the type has no account config.
        LoginChannelConfig channel = loginConfig.accountConfigs.get(type);
        return channel == null ? null : channel.serverUrl;
    }

    public String getChannelBindText(LoginType type) {
        if (type == null || loginConfig == null) return null;
        LoginChannelConfig channel = loginConfig.accountConfigs.get(type);
        return channel != null && channel.icon != null ? channel.icon.bindText : null;
    }

    public String getChannelIconUrl(boolean isPrimary, LoginType type) {
        if (type == null) return null;
        LoginChannelConfig channel = loginConfig.accountConfigs.get(type);
        // The primary variant takes the text from the channel icon, the other from the plain icon
        // style.
        if (isPrimary) {
            return channel != null && channel.channelIcon != null ?
                    channel.channelIcon.text : null;
        } else {
            return channel != null && channel.icon != null ?
                    channel.icon.text : null;
        }
    }

    public Integer getChannelColor(boolean isPrimary, LoginType type) {
        if (type == null) return null;
        LoginChannelConfig channel = loginConfig.accountConfigs.get(type);
        if (isPrimary) {
            if (channel != null && channel.channelIcon != null && !TextUtils.isEmpty(channel.channelIcon.color)) {
                // Color.parseColor accepts forms such as "#FF0000" (giving 0xFFFF0000) and throws
                // for text it cannot read; the catch turns that into null.
                try {
                    return Color.parseColor(channel.channelIcon.color);
                } catch (Exception exception) {
                    return null;
                }
            }
        } else {
            if (channel != null && channel.icon != null && !TextUtils.isEmpty(channel.icon.color)) {
                try {
                    return Color.parseColor(channel.icon.color);
                } catch (Exception exception) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Mirrors loadIconBitmap but reads the background image, gated by hasBackground instead of
     * hasSmall.
     */
    private Bitmap loadAltIconBitmap(Context context, String product, boolean isPrimary, LoginType type, int width, int height) {
        LoginChannelConfig config = loginConfig.accountConfigs.get(type);
        if (config == null) return null;
        GameConfig.ChannelIcon channelIcon = config.channelIcon;
        Bitmap bitmap;
        if (isPrimary) {
            if (channelIcon == null || !channelIcon.hasBackground) return null;
            bitmap = ImageCache.getInstance().getBitmap(channelIcon.background, width, height);
        } else {
            GameConfig.IconStyle icon = config.icon;
            if (icon == null || !icon.hasBackground) return null;
            bitmap = ImageCache.getInstance().getBitmap(icon.background, width, height);
        }

        return bitmap;
    }

    public void restoreState(Bundle bundle) {
        if (bundle == null) return;
        // A bundle without the key restores the default true.
        autoLoginEnabled.set(bundle.getBoolean("can_auto_login", true));
    }

    public Drawable getAltIconDrawable(Context context, String product, boolean isPrimary, LoginType type, int width, int height) {
        // Same guards as getIconDrawable, applied before the background image lookup.
        if (loginConfig == null || !loginConfig.imageCacheCleared || context == null) return null;
        if (TextUtils.isEmpty(product)) return null;
        if (type == null) return null;

        Bitmap bitmap = loadAltIconBitmap(context, product, isPrimary, type, width, height);
        return bitmap == null ? null : DrawableUtils.fromBitmap(context, bitmap);
    }

    public synchronized void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void setRetryCount(int value) {
        retryCount = value;
    }

    public void saveState(Bundle bundle) {
        if (bundle == null) return;
        // Written under the same key that restoreState reads.
        bundle.putBoolean("can_auto_login", autoLoginEnabled.get());
    }

    public void onStart(LoginScene scene) {

    }
}
