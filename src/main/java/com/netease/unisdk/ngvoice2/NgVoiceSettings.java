package com.netease.unisdk.ngvoice2;

/**
 * The voice SDK's settings, for the whole process.
 */
public class NgVoiceSettings {
    /** The voice server's base URL. */
    public static String url = "";
    public static String useragent = "";
    public static String uid = "";
    public static String host = "";
    public static String tousers = "";
    public static String keep_type = "";
    public static String lang = "";
    /** Where recordings go; empty for the SDK's own directory. */
    public static String local_path = "";
    /** 1 records AMR wide band, otherwise AMR narrow band. */
    public static int use_AMRWB = 0;
    /** Milliseconds. */
    public static int maxDuration = 60 * 1000;
    /** Milliseconds; a shorter recording is dropped. */
    public static int minDuration = 1000;
    /** Whether several files may play at once. */
    public static boolean supportMultiPlay = false;
    /** 1 explains the microphone permission before asking, and where to allow it after a refusal. */
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static String UNISDK_PERMISSION_TIPS = "";
    public static String TIP_SETPERMISSIONINAPPSETTING = "";
}
