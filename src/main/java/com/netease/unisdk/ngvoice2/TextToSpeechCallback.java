package com.netease.unisdk.ngvoice2;

public interface TextToSpeechCallback {
    /** The voice file made, or null when none was asked for or none could be made. */
    void onResult(String path);
}
