/*
 * Loads a JSON asset mapping ids to regular expressions, compiles each one and caches the map for
 * the process. The method is synchronized, so concurrent first calls load it only once. A read,
 * parse or pattern error goes back to the caller and leaves the cache unset, so the next call
 * tries again.
 */
package com.netease.environment.model;

import android.content.Context;

import com.netease.environment.config.LogConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The replacement patterns, from the app's assets: environment_regex.json, a JSON object of regex
 * id to regular expression. They are compiled once.
 */
public class RegexGetter {
    private static final String DATA = "environment_regex.json";
    private static Map<String, Pattern> replacePatternMap;

    public static synchronized Map<String, Pattern> getReplacePatternMap(Context context) throws Exception {
        // Runs on every call, not only the first, so the exception log is ready whichever call
        // comes first.
        LogConfig.init(context);
        if (replacePatternMap == null) {
            try (InputStream in = context.getAssets().open(DATA)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads the whole asset into memory before parsing.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONObject data = new JSONObject(bytes.toString("UTF-8"));
                // Keeps the order in which keys() gives the ids.
                Map<String, Pattern> patterns = new LinkedHashMap<>();
                for (Iterator<String> ids = data.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    patterns.put(id, Pattern.compile(data.optString(id)));
                }
                // Assigned only after every pattern compiled, so a failure never leaves a partial
                // map cached.
                replacePatternMap = patterns;
            }
        }
        return replacePatternMap;
    }
}
