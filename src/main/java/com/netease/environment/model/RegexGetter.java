package com.netease.environment.model;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The replacement patterns, from the app's assets: environment_regex.json, a JSON object of regex
 * id to regular expression. They are compiled once; one that doesn't compile is left out.
 */
public class RegexGetter {
    private static final String TAG = "RegexGetter";
    private static final String DATA = "environment_regex.json";
    private static Map<String, Pattern> replacePatternMap;

    public static synchronized Map<String, Pattern> getReplacePatternMap(Context context) throws Exception {
        LogConfig.init(context);
        if (replacePatternMap == null) {
            try (InputStream in = context.getAssets().open(DATA)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                replacePatternMap = compile(new JSONObject(bytes.toString("UTF-8")));
            }
        }
        return replacePatternMap;
    }

    static Map<String, Pattern> compile(JSONObject data) {
        Map<String, Pattern> patterns = new LinkedHashMap<>();
        for (Iterator<String> ids = data.keys(); ids.hasNext(); ) {
            String id = ids.next();
            try {
                patterns.put(id, Pattern.compile(data.optString(id)));
            } catch (PatternSyntaxException e) {
                LogUtils.error(TAG, "regex " + id + " left out: " + e.getDescription());
            }
        }
        return patterns;
    }
}
