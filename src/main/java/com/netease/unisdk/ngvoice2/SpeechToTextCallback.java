package com.netease.unisdk.ngvoice2;

import java.util.List;

public interface SpeechToTextCallback {
    /** The texts heard, best first; null when nothing was heard. */
    void onResult(List<String> texts);
}
