/*
 * Holds the minor v2 mode read from JSON. parse returns mode 1 when the object or the "mode" key
 * is missing. The constructor takes a need_block_device value but keeps only mode.
 */
package com.netease.mpay.oversea.gameconfig;

import org.json.JSONObject;

public class MinorV2Config {
    public int mode;

    public MinorV2Config(int needBlockDevice, int mode) {
        this.mode = mode;
    }

    /**
     * {
     * "need_block_device": 1,
     * "mode": 2
     * }
     */
    public static MinorV2Config parse(JSONObject jsonObject) {
        if (null != jsonObject) {
            int needBlockDevice = jsonObject.optInt("need_block_device", 0);
            int mode = jsonObject.optInt("mode", 1);
            return new MinorV2Config(needBlockDevice, mode);
        }
        return new MinorV2Config(0, 1);
    }
}
