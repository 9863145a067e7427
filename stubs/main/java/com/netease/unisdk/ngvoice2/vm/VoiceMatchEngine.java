/*
 * Stand-in for the voice-command matching engine (plain): it holds the registered command files
 * and matches a recording to the command whose file is nearest in size, within the "threshold"
 * option (bytes, unlimited when not set). No audio is analysed.
 */
package com.netease.unisdk.ngvoice2.vm;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class VoiceMatchEngine {
    private final Map<Integer, File> commands = new TreeMap<>();
    private long threshold = Long.MAX_VALUE;
    private boolean running;

    /** 0 when started, 1 without a token. */
    public int init(String token) {
        running = token != null && !token.isEmpty();
        return running ? 0 : 1;
    }

    /** 0 when kept, 1 when the engine doesn't run or the file is missing. */
    public int register(int id, File file) {
        if (!running || !file.exists()) {
            return 1;
        }
        commands.put(id, file);
        return 0;
    }

    public void remove(int id) {
        commands.remove(id);
    }

    /** The id of the matching command, or -1. */
    public int recognize(File recording) {
        int best = -1;
        long nearest = Long.MAX_VALUE;
        for (Map.Entry<Integer, File> command : commands.entrySet()) {
            long difference = Math.abs(command.getValue().length() - recording.length());
            if (running && difference <= threshold && difference < nearest) {
                nearest = difference;
                best = command.getKey();
            }
        }
        return best;
    }

    public void setOption(String json) {
        try {
            threshold = new JSONObject(json).optLong("threshold", threshold);
        } catch (Exception e) {
            // not JSON: the options stay
        }
    }

    public void stop() {
        running = false;
    }
}
