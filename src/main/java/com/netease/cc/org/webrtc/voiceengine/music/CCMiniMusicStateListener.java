/*
 * Callbacks for a playback's start, its end with the file path, and an error code.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

public interface CCMiniMusicStateListener {
    void onMusicStart();

    void onPlayEnd(String path);

    void onError(int errCode);
}
