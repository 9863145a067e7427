package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK base that each channel extends. The process's one instance takes the game's calls and
 * hands each lifecycle call to its own hook and to the same hook of every channel it holds.
 */
public class SdkBase implements GamerInterface {
    protected Context myCtx;
    /** The channels by class name, in the order the configuration lists them. */
    public final Map<String, SdkBase> sdkInstMap = new LinkedHashMap<>();

    public SdkBase(Context context) {
        myCtx = context;
    }

    public void init(OnFinishInitListener ofl) {
        ofl.finishInit(0);
    }

    private List<SdkBase> all() {
        List<SdkBase> all = new ArrayList<>();
        all.add(this);
        all.addAll(sdkInstMap.values());
        return all;
    }

    @Override
    public void handleOnCreate(Bundle savedInstanceState) {
        for (SdkBase sdk : all()) sdk.sdkOnCreate(savedInstanceState);
    }

    @Override
    public void handleOnStart() {
        for (SdkBase sdk : all()) sdk.sdkOnStart();
    }

    @Override
    public void handleOnResume() {
        for (SdkBase sdk : all()) sdk.sdkOnResume();
    }

    @Override
    public void handleOnPause() {
        for (SdkBase sdk : all()) sdk.sdkOnPause();
    }

    @Override
    public void handleOnRestart() {
        for (SdkBase sdk : all()) sdk.sdkOnRestart();
    }

    @Override
    public void handleOnStop() {
        for (SdkBase sdk : all()) sdk.sdkOnStop();
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : all()) sdk.sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleOnNewIntent(Intent intent) {
        for (SdkBase sdk : all()) sdk.sdkOnNewIntent(intent);
    }

    @Override
    public void handleOnSaveInstanceState(Bundle outState) {
        for (SdkBase sdk : all()) sdk.sdkOnSaveInstanceState(outState);
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        for (SdkBase sdk : all()) sdk.sdkOnWindowFocusChanged(hasFocus);
    }

    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
        for (SdkBase sdk : all()) sdk.sdkOnConfigurationChanged(newConfig);
    }

    @Override
    public void handleOnBackPressed() {
        for (SdkBase sdk : all()) sdk.sdkOnBackPressed();
    }

    @Override
    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase sdk : all()) sdk.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnNewIntent(Intent intent) {
    }

    public void sdkOnSaveInstanceState(Bundle outState) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnBackPressed() {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
