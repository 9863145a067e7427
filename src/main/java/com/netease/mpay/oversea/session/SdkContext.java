package com.netease.mpay.oversea.session;

import android.os.Build;

import java.io.InputStream;
import java.util.Properties;

/**
 * The account SDK's settings, from the app's mpay_oversea.properties, and the facts of the device
 * it runs on.
 */
public class SdkContext {
    /**
     * Loaded on the first getConfig() call and kept for the process.
     */
    private static Config config;

    /**
     * Read-only settings. A key missing from the file gives "" for the URLs and false for the
     * flags.
     */
    public static class Config {
        /** The account server's base URL. */
        public final String serverUrl;
        /** The account web pages' base URL. */
        public final String webUrl;
        public final boolean storageCheckSkipped;
        private final boolean restricted;

        Config(Properties settings) {
            serverUrl = settings.getProperty("server", "");
            webUrl = settings.getProperty("web_url", "");
            // parseBoolean is true only for "true" in any case, so a missing or misspelt value
            // reads as false.
            storageCheckSkipped = Boolean.parseBoolean(settings.getProperty("storage_check_skipped"));
            restricted = Boolean.parseBoolean(settings.getProperty("restricted"));
            storagePermissionRequired = Boolean.parseBoolean(settings.getProperty("storage_permission_required"));
        }

        /**
         * Declared after the constructor but still final and set there, like the other fields.
         */
        private final boolean storagePermissionRequired;

        /** Whether logins under login style 4 are blocked. */
        public boolean isRestricted() {
            return restricted;
        }
    }

    /**
     * Stateless: every answer reads the shared Config, so a new instance per call costs nothing.
     */
    public static class Features {
        public boolean isStoragePermissionRequired() {
            return getConfig().storagePermissionRequired;
        }
    }

    /**
     * Answers from the running device, not from the settings file.
     */
    public static class Runtime {
        /** From Android 10 on, apps keep their files without the storage permission. */
        public boolean isStorageExempt() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
    }

    public static synchronized Config getConfig() {
        // Synchronized, so only one thread reads the file and every caller gets the same Config.
        if (config == null) {
            Properties settings = new Properties();
            // A missing file gives a null stream. load(null) throws, which the catch below takes,
            // so the empty settings apply.
            try (InputStream in = SdkContext.class.getResourceAsStream("/mpay_oversea.properties")) {
                settings.load(in);
            } catch (Exception e) {
                // no settings: the defaults stand
            }
            config = new Config(settings);
        }
        return config;
    }

    public static Features getFeatures() {
        return new Features();
    }

    public static Runtime getRuntime() {
        return new Runtime();
    }
}
