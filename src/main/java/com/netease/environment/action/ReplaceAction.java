/*
 * Masks sensitive text by running every configured replacement pattern over format and marking
 * each matched character position. It then rebuilds source, keeping unmarked characters and
 * writing one replacement string for each run of marked positions. Indices found in format are
 * applied to source, so the two must be the same length. Every outcome comes back as a JSON
 * string: code 100 for bad length or timeout, 206 with the masked text and matched regex ids, 200
 * when nothing changed, or an exception payload.
 */
package com.netease.environment.action;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceAction {
	private static final String TAG = "ReplaceAction";

	public static String ReplaceWordsFast(Context context, String source, String format) {
		// Normalizing happens before the length check, so a normalization that changes the length
		// gets the call rejected with R_1.
		source = SdkData.getNormalize() ? UnicodeUtils.normalize(source) : source;

		// A null source or format throws here, outside the try, so the caller gets the exception
		// instead of the exception JSON.
		if (source.length() != format.length()) {
			LogUtils.info(TAG, "source length:" + source.length() + " format length:" + format.length());
			return JsonUtils.getResultJsonString(100, "param illegal", "-1", "R_1");
		}
		try {
			LogUtils.info(TAG, "replace words fast mode");
			// Thread.interrupted also clears the flag; an interrupt from the caller is reported as
			// a timeout.
			if (Thread.interrupted()) {
				return JsonUtils.getResultJsonString(100, "time out", "-1",
						"R_6");
			}
			Map<String, Pattern> replaceSensitivePatternMap = RegexGetter.getReplacePatternMap(context);
			int length = format.length();
			// Matches from different patterns mark the same array, so overlapping or touching
			// matches merge into one run.
			int[] flag = new int[length];
			List<String> matchedRegexs = new ArrayList<String>();
			for (Map.Entry<String, Pattern> entry : replaceSensitivePatternMap.entrySet()) {
				String regexId = entry.getKey();
				Pattern pattern = entry.getValue();
				Matcher m = pattern.matcher(format);
				boolean success = false;
				while (m.find()) {
					success = true;
					int start = m.start();
					int end = m.end();
					String matchedRegex = m.group();
					LogUtils.info(TAG, "the regex " + regexId + " matches " + matchedRegex + " at " + start + " to " + end);
					// The guard keeps indices inside the array; an empty match (end equal to
					// start) marks nothing.
					if (start >= 0 && end > start && length >= end) {
						while (start < end) {
							flag[start] = 1;
							start++;
						}
					}
					if (Thread.interrupted()) {
						return JsonUtils.getResultJsonString(100, "time out", "-1",
								"R_2");
					}
				}
				// A regex id is added once, however many times its pattern matched.
				if (success) {
					matchedRegexs.add(regexId);
				}
			}
			StringBuilder result = new StringBuilder();
			int previousFlag = 0;
			// Example: flags 0,1,1,0,1,0 over "abcdef" with replacement "*" give "a*d*f", one "*"
			// per run.
			for (int i = 0; i < length; i++) {
				if (flag[i] == 0) {
					result.append(source.charAt(i));
				} else {
					// a run of matched characters is replaced only once
					if (flag[i] == 1) {
						if (previousFlag == 0) {
							result.append(SdkData.getReplaceData());
						}
					}
				}
				previousFlag = flag[i];
			}
			String replacedContent = result.toString();
			// If the replacement text equals the text it covered, the result equals source and is
			// reported as a pass.
			if (!source.equals(replacedContent)) {
				return JsonUtils.getResultJsonString(206, replacedContent,
						matchedRegexs, "R_3");
			} else {
				return JsonUtils.getResultJsonString(200, "pass", "-1",
						"R_4");
			}
		} catch (Exception e) {
			LogConfig.saveExceptionLog(e, "fast");
			LogUtils.error(TAG, "exception when run in replace words fast mode");
			LogUtils.info(TAG, e.toString());
			return JsonUtils.getExceptionJsonString(e, "R_5");
		}
	}
}
