/*
 * Streams a PCM WAV file's data chunk to an AudioTrack from a worker thread that play starts,
 * while pause, resume, stop and setVolume are called from other threads. The worker parses the
 * RIFF header, sizes and starts the track, then copies the data block by block, checking the pause
 * and stop flags under lock before each write. lock guards paused, stopped, thread and track. The
 * figures the getters read are volatile and written by the worker. Listener calls for start, data,
 * end and errors come from the worker; those for pause, resume, volume and stop come from the
 * caller's thread.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a PCM WAV file (8 or 16 bit) through AudioTrack on its own thread, one file at a time,
 * handing each block it plays to the listener.
 */
public class CCMiniMusicPlayer {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    /** The file can't be opened. */
    public static final int ERROR_OPEN = 1;
    /** The file isn't a PCM WAV file that the device can play. */
    public static final int ERROR_FORMAT = 2;
    /** The file can't be read to its end. */
    public static final int ERROR_READ = 3;

    public interface AudioListener {
        void onMusicStart(int sampleRate, int channels);

        void onStateChange(int state);

        void onPlayEnd(String path);

        void onError(int errCode);

        void onVolumeChange(float volume);

        void onAudioData(byte[] data, int size);
    }

    private final AudioListener listener;
    private final Object lock = new Object();
    private Thread thread;
    private boolean paused;
    private boolean stopped;
    private AudioTrack track;
    /**
     * Kept apart from the track, so a track made later starts at the last volume set, even one set
     * before play.
     */
    private volatile float volume = 1f;
    private volatile int sampleRate;
    private volatile int channels;
    private volatile long playedFrames;
    private volatile long totalFrames;

    public CCMiniMusicPlayer(Context context, AudioListener listener) {
        this.listener = listener;
    }

    public void play(final String path) {
        // Joins any earlier worker first, so its track is released before the next one is made. At
        // most one file plays per player.
        stop();
        synchronized (lock) {
            // Cleared under the lock after stop set it. Without this, the new worker would leave
            // at its first block.
            stopped = false;
            paused = false;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    playFile(path);
                }
            }, "CCMiniMusicPlayer");
            thread.start();
        }
    }

    /**
     * The figures (rate, channels, length, position) are those of the file once it is accepted,
     * and those of no file until then.
     */
    private void playFile(String path) {
        // Reset before parsing, so the getters give 0 while the header is read and when the file
        // is rejected.
        sampleRate = 0;
        channels = 0;
        totalFrames = 0;
        playedFrames = 0;
        try (InputStream file = new FileInputStream(path)) {
            DataInputStream in = new DataInputStream(file);
            int[] format = new int[3];
            long dataBytes = readHeader(in, format);
            if (dataBytes < 0) {
                listener.onError(ERROR_FORMAT);
                return;
            }
            int rate = format[0];
            // Bytes per frame; for example, stereo 16-bit gives 2*16/8 = 4.
            int frameSize = format[1] * format[2] / 8;
            int encoding = format[2] == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int mask = format[1] == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // A block is at least the device minimum and at least 20 ms of audio. At 44100 Hz
            // stereo 16-bit, 44100/50 = 882 frames times 4 gives 3528 bytes.
            int block = Math.max(AudioTrack.getMinBufferSize(rate, mask, encoding), rate / 50 * frameSize);
            // Rounded down to whole frames so a write never splits a frame; for example, 3530
            // becomes 3528.
            block -= block % frameSize;
            AudioTrack made;
            try {
                // The track buffer holds two blocks. An unsupported rate or layout throws
                // IllegalArgumentException, which is reported as a format error.
                made = new AudioTrack(AudioManager.STREAM_MUSIC, rate, mask, encoding, block * 2, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                listener.onError(ERROR_FORMAT);
                return;
            }
            // The track is published under the lock so that pause, resume and setVolume on other
            // threads see it.
            synchronized (lock) {
                track = made;
                track.setVolume(volume);
                track.play();
            }
            sampleRate = rate;
            channels = format[1];
            // A trailing partial frame isn't counted; for example, 10 data bytes with 4-byte
            // frames give 2.
            totalFrames = dataBytes / frameSize;
            listener.onMusicStart(sampleRate, channels);
            listener.onStateChange(STATE_PLAYING);
            byte[] buffer = new byte[block];
            // left counts the data chunk's bytes still to play. Bytes after the chunk are never
            // read.
            for (long left = dataBytes; left > 0; ) {
                int size = (int) Math.min(buffer.length, left);
                // The block is read before the pause check, so a paused worker holds one block
                // already read. A file shorter than its declared data ends in EOFException.
                in.readFully(buffer, 0, size);
                synchronized (lock) {
                    // The loop rechecks after each wake-up because both resume and stop notify and
                    // wait may wake spuriously. stop wins over pause, so a paused worker still
                    // exits.
                    while (paused && !stopped) {
                        lock.wait();
                    }
                    if (stopped) {
                        // Leaving here skips onPlayEnd. The finally block still releases the
                        // track, and stop reports STATE_STOPPED.
                        return;
                    }
                }
                track.write(buffer, 0, size);
                left -= size;
                playedFrames += size / frameSize;
                // The same buffer is refilled for the next block, so a listener that keeps the
                // data must copy it during the call.
                listener.onAudioData(buffer, size);
            }
            listener.onStateChange(STATE_STOPPED);
            listener.onPlayEnd(path);
        } catch (EOFException e) {
            listener.onError(ERROR_READ);
        } catch (IOException e) {
            listener.onError(ERROR_OPEN);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The worker then ends without any listener call.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on each exit, early returns included, so the track is released and cleared
            // before another worker can make one.
            synchronized (lock) {
                if (track != null) {
                    track.release();
                    track = null;
                }
            }
        }
    }

    /**
     * Reads the RIFF header up to the data chunk: the data's size, or -1 when it isn't PCM WAV; the
     * format gets the sample rate, channels and bits. A chunk of odd size is followed by a pad byte.
     */
    private long readHeader(DataInputStream in, int[] format) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        // The size is only checked to be at least 4. It doesn't bound the chunk walk that follows.
        long riffSize = le32(in);
        byte[] wave = new byte[4];
        in.readFully(wave);
        if (!"RIFF".equals(new String(id, "US-ASCII")) || !"WAVE".equals(new String(wave, "US-ASCII")) || riffSize < 4) {
            return -1;
        }
        boolean pcm = false;
        // Walks the chunks until "data". A file without a data chunk runs into the end of the
        // stream and throws EOFException.
        while (true) {
            in.readFully(id);
            long size = le32(in);
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("fmt ")) {
                int audioFormat = le16(in);
                format[1] = le16(in);
                // The fmt fields in order are tag, channels, rate, byte rate, block align and
                // bits. Byte rate and block align are read and dropped.
                format[0] = (int) le32(in);
                le32(in);
                le16(in);
                format[2] = le16(in);
                // Skips fmt bytes beyond the 16 read, plus the pad byte; for example, size 18
                // skips 2 and size 17 skips 1+1.
                in.skipBytes((int) (size - 16 + (size & 1)));
                // Set again by each fmt chunk, so a later fmt chunk decides. A data chunk seen
                // before any fmt chunk gives -1.
                pcm = audioFormat == 1 && (format[2] == 8 || format[2] == 16) && (format[1] == 1 || format[1] == 2) && format[0] > 0;
            } else if (chunk.equals("data")) {
                return pcm ? size : -1;
            } else {
                // Any other chunk is skipped with its pad; for example, size 5 skips 6 bytes.
                in.skipBytes((int) (size + (size & 1)));
            }
        }
    }

    private static int le16(DataInputStream in) throws IOException {
        // Little-endian: the bytes 0x44, 0xAC give 0xAC44 = 44100.
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private static long le32(DataInputStream in) throws IOException {
        // The low half comes first. The long cast before shifting keeps sizes of 2^31 and above
        // positive.
        return le16(in) | (long) le16(in) << 16;
    }

    /** Ends the playback; the file's end isn't reported. */
    public void stop() {
        Thread playing;
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
            playing = thread;
            thread = null;
        }
        // The join is skipped when stop is called on the worker itself, such as from a listener,
        // since it would wait on itself forever. STATE_STOPPED is reported only after an earlier
        // worker was joined.
        if (playing != null && playing != Thread.currentThread()) {
            try {
                playing.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listener.onStateChange(STATE_STOPPED);
        }
    }

    public void pause() {
        synchronized (lock) {
            // The flag is set even with no track yet, so a worker still opening its file starts
            // the track and then waits before its first write.
            paused = true;
            if (track != null) {
                track.pause();
            }
        }
        listener.onStateChange(STATE_PAUSED);
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            if (track != null) {
                track.play();
            }
            // Wakes a worker blocked in the pause loop.
            lock.notifyAll();
        }
        listener.onStateChange(STATE_PLAYING);
    }

    public void release() {
        stop();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        synchronized (lock) {
            if (track != null) {
                track.setVolume(volume);
            }
        }
        listener.onVolumeChange(volume);
    }

    public float getMusicVolume() {
        return volume;
    }

    /** Milliseconds played. */
    public long getMusicTsMs() {
        // For example, 88200 frames played at 44100 Hz give 2000 ms.
        return sampleRate == 0 ? 0 : playedFrames * 1000 / sampleRate;
    }

    public long getMusicDurationUs() {
        // In microseconds, unlike the position; for example, 441000 frames at 44100 Hz give
        // 10000000.
        return sampleRate == 0 ? 0 : totalFrames * 1000000 / sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }
}
