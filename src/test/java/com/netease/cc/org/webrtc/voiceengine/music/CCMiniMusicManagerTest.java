/*
 * Drives the shared music manager with generated WAV files and checks what reaches its listeners.
 * setUp takes the manager for the app context and installs a state listener and a data handler
 * that both append strings to events. tearDown releases the manager, so the next getMusicManager
 * call builds a fresh one. The data handler copies each PCM block into played and runs
 * onFirstBlock just before the first block, which lets a test pause or stop the player from inside
 * playback. Tests wait for an event string, then compare the ordered events, the played bytes and
 * the manager's figures.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class CCMiniMusicManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks add to this list while waitFor reads it on the test thread, and a copy-on-write
     * list allows both without extra locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private CCMiniMusicManager manager;
    /**
     * Does nothing by default. A test replaces it before calling play, and it runs inside the
     * synchronized block, so a hook such as pause or stop runs before any byte is kept.
     */
    private Runnable onFirstBlock = () -> { };
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final CCMiniMusicManager.MusicDataHandler handler = new CCMiniMusicManager.MusicDataHandler() {
        @Override
        public void onMusicStart(int sampleRate, int channels) {
            events.add("data start " + sampleRate + " " + channels);
        }

        @Override
        public void onVolumeChange(float volume) {
            events.add("volume " + volume);
        }

        @Override
        public void onMusicData(byte[] data, int size) {
            synchronized (played) {
                // Holds only while nothing has been written yet, so the hook runs at most once per
                // test, before the first block is stored.
                if (played.size() == 0) {
                    onFirstBlock.run();
                }
                played.write(data, 0, size);
            }
        }
    };

    @Before
    public void setUp() {
        manager = CCMiniMusicManager.getMusicManager(context);
        manager.setStateListener(new CCMiniMusicStateListener() {
            @Override
            public void onMusicStart() {
                events.add("start");
            }

            @Override
            public void onPlayEnd(String path) {
                events.add("end " + new File(path).getName());
            }

            @Override
            public void onError(int errCode) {
                events.add("error " + errCode);
            }
        });
        manager.registerMusicDataHandler(handler);
    }

    @After
    public void tearDown() {
        manager.release();
    }

    /** A 16-bit stereo PCM WAV file of the given milliseconds at 8000 Hz. */
    private File wav(int millis, byte[][] pcmOut) throws Exception {
        return wav(millis, pcmOut, 8000, 16);
    }

    /** A stereo PCM WAV file with a 7-byte LIST chunk (and its pad byte) before the format. */
    private File wav(int millis, byte[][] pcmOut, int rate, int bits) throws Exception {
        // Bytes per second are rate * channels * bits / 8, which is rate * bits / 4 for two
        // channels, scaled by the milliseconds. For example, 8000 Hz at 16 bits gives 32000 bytes
        // per second, and 500 ms gives 32000 * 500 / 1000 = 16000 bytes. Multiplying before
        // dividing keeps whole milliseconds exact.
        byte[] pcm = new byte[rate * bits / 4 * millis / 1000];
        for (int i = 0; i < pcm.length; i++) {
            // Each byte is i * 7 truncated to a byte, so the data varies and assertArrayEquals
            // would catch a dropped, repeated or reordered block.
            pcm[i] = (byte) (i * 7);
        }
        // The header is 60 bytes: 12 for RIFF, size and WAVE, 16 for the LIST chunk header and its
        // 8 body bytes, 24 for the fmt chunk, and 8 for the data chunk header. The RIFF size is
        // therefore 60 - 8 + pcm.length.
        ByteBuffer header = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
        // The LIST chunk declares 7 bytes but writes 8, the eighth being the pad byte that an odd
        // chunk length needs, so a reader must skip 8 bytes to reach "fmt ". The block align bits
        // / 4 equals channels * bits / 8, which is 4 for 16-bit stereo.
        header.put("RIFF".getBytes()).putInt(52 + pcm.length).put("WAVELIST".getBytes()).putInt(7).put("INFOab\0\0".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * bits / 4)
                .putShort((short) (bits / 4)).putShort((short) bits).put("data".getBytes()).putInt(pcm.length);
        File file = folder.newFile();
        Files.write(file.toPath(), header.array());
        // The PCM is appended after the header, so the data chunk starts exactly at byte 60.
        Files.write(file.toPath(), pcm, java.nio.file.StandardOpenOption.APPEND);
        pcmOut[0] = pcm;
        return file;
    }

    private void waitFor(String event) throws Exception {
        Wait.until(() -> events.contains(event));
        // Repeats the check, with the recorded events as the failure message.
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void wavPlaysToItsEnd() throws Exception {
        byte[][] pcm = new byte[1][];
        File file = wav(500, pcm);
        manager.play(file.getPath());
        waitFor("end " + file.getName());
        // The data handler's start arrives before the state listener's start, and no other event
        // appears.
        assertEquals(List.of("data start 8000 2", "start", "end " + file.getName()), events);
        assertArrayEquals(pcm[0], played.toByteArray());
        // 16000 bytes at 32000 bytes per second is 500 ms, and the duration is the same time in
        // microseconds.
        assertEquals(500, manager.getMusicTsMs());
        assertEquals(500000, manager.getMusicDurationUs());
        assertEquals(8000, manager.getSampleRate());
        assertEquals(2, manager.getChannels());
    }

    @Test
    public void pauseHoldsThePositionUntilResume() throws Exception {
        byte[][] pcm = new byte[1][];
        File file = wav(2000, pcm);
        // Pauses from inside the first data callback, before that block is stored.
        onFirstBlock = manager::pause;
        manager.play(file.getPath());
        Wait.until(() -> manager.getMusicTsMs() > 0);
        long held = manager.getMusicTsMs();
        // If the position is unchanged after 100 ms, the pause held. Being below 2000 shows it
        // stopped before the end.
        Thread.sleep(100);
        assertEquals(held, manager.getMusicTsMs());
        assertTrue(held < 2000);
        manager.resume();
        waitFor("end " + file.getName());
        assertEquals(2000, manager.getMusicTsMs());
    }

    @Test
    public void stopEndsWithoutPlayEnd() throws Exception {
        byte[][] pcm = new byte[1][];
        // Stops from inside the first data callback. Afterwards the position stays short of the
        // full 2000 ms and no end event is sent.
        onFirstBlock = manager::stop;
        manager.play(wav(2000, pcm).getPath());
        Wait.until(() -> played.size() > 0);
        Thread.sleep(100);
        assertTrue(manager.getMusicTsMs() < 2000);
        assertTrue(events.stream().noneMatch(e -> e.startsWith("end")));
    }

    @Test
    public void volumeIsReported() {
        manager.setVolume(0.5f);
        assertEquals(0.5f, manager.getMusicVolume(), 0);
        // setVolume is passed to the registered data handler as onVolumeChange.
        assertEquals(List.of("volume 0.5"), events);
    }

    @Test
    public void missingOrUnplayableFilesGiveErrorsAndNoFigures() throws Exception {
        manager.play("/no/such/file.wav");
        waitFor("error " + CCMiniMusicPlayer.ERROR_OPEN);
        File text = folder.newFile();
        Files.write(text.toPath(), "not a wave file at all, just text".getBytes());
        manager.play(text.getPath());
        waitFor("error " + CCMiniMusicPlayer.ERROR_FORMAT);

        byte[][] pcm = new byte[1][];
        File played = wav(500, pcm);
        manager.play(played.getPath());
        waitFor("end " + played.getName());
        // Both formats are rejected. 8000 Hz at 24 bits gives 48000 bytes per second, and 2000 Hz
        // at 16 bits gives 8000. After each rejection all four figures read zero, even though a
        // file played earlier in this test.
        for (int[] format : new int[][]{{8000, 24}, {2000, 16}}) {
            // Clearing the list makes each waitFor see only this format's error.
            events.clear();
            manager.play(wav(500, pcm, format[0], format[1]).getPath());
            waitFor("error " + CCMiniMusicPlayer.ERROR_FORMAT);
            assertEquals(List.of(0L, 0L, 0, 0), List.of(manager.getMusicTsMs(), manager.getMusicDurationUs(), manager.getSampleRate(), manager.getChannels()));
        }
    }

    @Test
    public void staleUnregisterKeepsTheNewHandler() throws Exception {
        CCMiniMusicManager.MusicDataHandler stale = new CCMiniMusicManager.MusicDataHandler() {
            public void onMusicStart(int sampleRate, int channels) { }

            public void onVolumeChange(float volume) { }

            public void onMusicData(byte[] data, int size) { }
        };
        // Unregistering a handler that was never registered leaves the current handler in place,
        // which the next volume event shows.
        manager.unregisterMusicDataHandler(stale);
        manager.setVolume(0.2f);
        assertEquals(List.of("volume 0.2"), events);
        manager.unregisterMusicDataHandler(handler);
        manager.setVolume(0.3f);
        assertEquals(List.of("volume 0.2"), events);
    }

    @Test
    public void releaseMakesANewManager() {
        manager.release();
        CCMiniMusicManager next = CCMiniMusicManager.getMusicManager(context);
        assertNotSame(manager, next);
        assertTrue(next == CCMiniMusicManager.getMusicManager(context));
        // Keeps the new manager so tearDown releases it.
        manager = next;
    }
}
