package com.netease.environment.config;

/**
 * The replacement settings: whether text is normalised before matching, and what stands for each
 * matched run.
 */
public class SdkData {
    /**
     * Both are fixed, and there is no way to set them.
     */
    private static final boolean normalize = true;
    private static final String replaceData = "***";

    public static boolean getNormalize() {
        return normalize;
    }

    public static String getReplaceData() {
        return replaceData;
    }
}
