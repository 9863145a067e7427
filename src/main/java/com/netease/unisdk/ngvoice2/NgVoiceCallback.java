package com.netease.unisdk.ngvoice2;

/**
 * The voice manager's answers, on the main thread.
 */
public interface NgVoiceCallback {
    void onRequestPermissions(boolean granted);

    void onVMInitFinish(int code);

    void onVMRegisterFinish(int code);

    void onVMRecognizeFinish(int code, int id);

    void onRecordFinish(boolean success, String voiceFilePath, float duration, int errorCode, String errMsg);

    void onUploadFinish(boolean success, String filePath, String key);

    void onTranslateFinish(String key, String translatedText);

    /**
     * On failure the server's status ("404", "400") or the error stands in place of the path.
     */
    void onDownloadFinish(boolean success, String key, String voiceFilePath);

    void onPlaybackFinish(boolean success, String voiceFilePath, int errorCode);
}
