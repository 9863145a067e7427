package com.netease.mpay.oversea.net.param;

/**
 * One named value a request sends.
 */
public interface RequestParam {
    String getName();

    /**
     * ApiRequest sends a null value as the text "null".
     */
    String getValue();
}
