package com.netease.environment.utils;

import java.text.Normalizer;

public class UnicodeUtils {
    /**
     * Compatibility form (NFKC): full-width letters and digits become plain ones, so "ＡＢ１" reads
     * "AB1".
     */
    public static String normalize(String text) {
        // The length can change: the ligature "ﬁ" becomes "fi". Positions in the result don't map
        // back one to one.
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
