/*
 * The README's music example (not the game's code): it plays a PCM WAV file through the voice
 * chat's music manager and prints what the state listener and the data handler receive. Run it
 * through the start, one call a line:
 * printf '%s\n' 'MusicExample.play /path/to/file.wav' MusicExample.pause MusicExample.resume \
 *     'MusicExample.volume 0.5' MusicExample.stop | mvn -q test-compile exec:java@start
 */
package standin;

import android.app.Activity;

import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicManager;
import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicStateListener;

public class MusicExample {
    private static CCMiniMusicManager music;
    private static long dataBytes;

    public static void play(Activity activity, String path) {
        music = CCMiniMusicManager.getMusicManager(activity);
        music.setStateListener(new CCMiniMusicStateListener() {
            @Override
            public void onMusicStart() {
                System.out.println("listener: start");
            }

            @Override
            public void onPlayEnd(String path) {
                System.out.println("listener: end " + path + " after " + music.getMusicTsMs() + " ms of "
                        + music.getMusicDurationUs() / 1000 + " ms, " + dataBytes + " bytes of data");
            }

            @Override
            public void onError(int errCode) {
                System.out.println("listener: error " + errCode);
            }
        });
        music.registerMusicDataHandler(new CCMiniMusicManager.MusicDataHandler() {
            @Override
            public void onMusicStart(int sampleRate, int channels) {
                dataBytes = 0;
                System.out.println("handler: start " + sampleRate + " Hz, " + channels + " channels");
            }

            @Override
            public void onVolumeChange(float volume) {
                System.out.println("handler: volume " + volume);
            }

            @Override
            public void onMusicData(byte[] data, int size) {
                if (dataBytes == 0) {
                    System.out.println("handler: data, " + size + " bytes a block");
                }
                dataBytes += size;
            }
        });
        music.play(path);
    }

    public static String pause() {
        music.pause();
        return "paused at " + music.getMusicTsMs() + " ms";
    }

    public static String resume() {
        music.resume();
        return "resumed at " + music.getMusicTsMs() + " ms";
    }

    public static void volume(float volume) {
        music.setVolume(volume);
    }

    public static String stop() {
        music.stop();
        return "stopped at " + music.getMusicTsMs() + " ms";
    }
}
