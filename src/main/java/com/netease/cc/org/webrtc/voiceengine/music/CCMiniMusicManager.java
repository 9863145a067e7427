/*
 * Wraps one CCMiniMusicPlayer in a lazily created, process-wide manager and passes playback,
 * volume and timing calls straight to it. Player callbacks fan out to two optional sinks: a state
 * listener for start, end and error events, and a data handler for the start format, volume
 * changes and raw audio bytes. Both sinks are read when each callback fires, so they can be set or
 * swapped at any time. After release the static slot is empty, so the next getMusicManager builds
 * a new manager and a new player.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;
import android.util.Log;

public class CCMiniMusicManager {
    private static CCMiniMusicManager _instance;
    private CCMiniMusicStateListener mStateListener = null;
    private CCMiniMusicManager.MusicDataHandler mDataHandler = null;
    private CCMiniMusicPlayer mPlayer;

    /**
     * The context is used only when the first instance is built; later calls ignore it and return
     * the existing manager.
     */
    public static synchronized CCMiniMusicManager getMusicManager(Context context) {
        synchronized(CCMiniMusicManager.class) {
            if(_instance == null) {
                _instance = new CCMiniMusicManager(context);
            }

            return _instance;
        }
    }

    /**
     * The static slot is cleared under the class lock before the player is released, so a
     * concurrent getMusicManager builds a new manager instead of returning this one; the player
     * release itself runs outside the lock.
     */
    public void release() {
        synchronized(CCMiniMusicManager.class) {
            _instance = null;
        }

        this.mPlayer.release();
    }

    private CCMiniMusicManager(Context context) {
        this.mPlayer = new CCMiniMusicPlayer(context, new CCMiniMusicPlayer.AudioListener() {
            // The data handler hears about the format before the state listener hears about the
            // start.
            public void onMusicStart(int sampleRate, int channels) {
                Log.i("[CCMiniMusicPlayer]", "onMusicStart " + sampleRate + " " + channels);
                if(CCMiniMusicManager.this.mDataHandler != null) {
                    CCMiniMusicManager.this.mDataHandler.onMusicStart(sampleRate, channels);
                }

                if(CCMiniMusicManager.this.mStateListener != null) {
                    CCMiniMusicManager.this.mStateListener.onMusicStart();
                }

            }

            // State changes are only logged and reach neither sink.
            public void onStateChange(int state) {
                Log.i("[CCMiniMusicPlayer]", "onStateChange " + state);
            }

            public void onPlayEnd(String path) {
                Log.i("[CCMiniMusicPlayer]", "onPlayEnd " + path);
                if(CCMiniMusicManager.this.mStateListener != null) {
                    CCMiniMusicManager.this.mStateListener.onPlayEnd(path);
                }

            }

            public void onError(int errCode) {
                Log.i("[CCMiniMusicPlayer]", "onError " + errCode);
                if(CCMiniMusicManager.this.mStateListener != null) {
                    CCMiniMusicManager.this.mStateListener.onError(errCode);
                }

            }

            public void onVolumeChange(float volume) {
                if(CCMiniMusicManager.this.mDataHandler != null) {
                    CCMiniMusicManager.this.mDataHandler.onVolumeChange(volume);
                }

            }

            public void onAudioData(byte[] data, int size) {
                // Reading the field once into a local keeps an unregister between the null check
                // and the call from causing a NullPointerException.
                CCMiniMusicManager.MusicDataHandler handler = CCMiniMusicManager.this.mDataHandler;
                if(handler != null) {
                    handler.onMusicData(data, size);
                }

            }
        });
    }

    public void play(String path) {
        this.mPlayer.play(path);
    }

    public void stop() {
        this.mPlayer.stop();
    }

    public void pause() {
        this.mPlayer.pause();
    }

    public void resume() {
        this.mPlayer.resume();
    }

    public long getMusicTsMs() {
        return this.mPlayer.getMusicTsMs();
    }

    public void setVolume(float volume) {
        this.mPlayer.setVolume(volume);
    }

    public long getMusicDurationUs() {
        return this.mPlayer.getMusicDurationUs();
    }

    public int getSampleRate() {
        return this.mPlayer.getSampleRate();
    }

    public int getChannels() {
        return this.mPlayer.getChannels();
    }

    public float getMusicVolume() {
        return this.mPlayer.getMusicVolume();
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null stops forwarding.
     */
    public void setStateListener(CCMiniMusicStateListener stateListener) {
        this.mStateListener = stateListener;
    }

    public void registerMusicDataHandler(CCMiniMusicManager.MusicDataHandler handler) {
        this.mDataHandler = handler;
    }

    /**
     * The handler is cleared only if it is the one currently registered, so an old handler cannot
     * remove a newer one.
     */
    public void unregisterMusicDataHandler(CCMiniMusicManager.MusicDataHandler handler) {
        if(this.mDataHandler == handler) {
            this.mDataHandler = null;
        }

    }

    /**
     * Called from the player's callbacks: once with the format when music starts, on each volume
     * change, and for each audio chunk.
     */
    public interface MusicDataHandler {
        void onMusicStart(int sampleRate, int channels);

        void onVolumeChange(float volume);

        void onMusicData(byte[] data, int size);
    }
}
