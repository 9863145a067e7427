/*
 * Lifecycle hooks mirror the Android activity callbacks one for one, for the game's activity to
 * forward; the rest read and write the SDK's string properties and feature flags and report the
 * channel.
 */
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What the game's activity and scripts reach the SDK through; SdkBase implements it.
 */
public interface GamerInterface {
    void handleOnCreate(Bundle savedInstanceState);

    void handleOnStart();

    void handleOnResume();

    void handleOnPause();

    void handleOnRestart();

    void handleOnStop();

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    void handleOnNewIntent(Intent intent);

    void handleOnSaveInstanceState(Bundle outState);

    void handleOnWindowFocusChanged(boolean hasFocus);

    void handleOnConfigurationChanged(Configuration newConfig);

    void handleOnBackPressed();

    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    String getPropStr(String key);

    /**
     * SdkBase returns the default when the property is missing or not a whole number.
     */
    int getPropInt(String key, int defaultValue);

    void setPropStr(String key, String value);

    boolean hasFeature(String key);

    String getChannel();
}
