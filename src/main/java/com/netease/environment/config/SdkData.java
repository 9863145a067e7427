package com.netease.environment.config;

/**
 * The replacement settings: whether text is normalised before matching, and what stands for each
 * matched run.
 */
public class SdkData {
    private static boolean normalize = true;
    private static String replaceData = "***";

    public static boolean getNormalize() {
        return normalize;
    }

    public static void setNormalize(boolean on) {
        normalize = on;
    }

    public static String getReplaceData() {
        return replaceData;
    }

    public static void setReplaceData(String text) {
        replaceData = text;
    }
}
