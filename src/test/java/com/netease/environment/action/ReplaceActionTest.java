package com.netease.environment.action;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReplaceActionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private JSONObject replace(String source, String format) throws Exception {
        return new JSONObject(ReplaceAction.ReplaceWordsFast(context, source, format));
    }

    /** Puts patterns in place of the shipped ones; null goes back to the shipped data. */
    private static void usePatterns(Map<String, Pattern> patterns) throws Exception {
        Field cache = RegexGetter.class.getDeclaredField("replacePatternMap");
        cache.setAccessible(true);
        cache.set(null, patterns);
    }

    @After
    public void tearDown() throws Exception {
        SdkData.setNormalize(true);
        usePatterns(null);
    }

    @Test
    public void eachMarkedRunIsReplacedOnce() throws Exception {
        String text = "call 13812345678 or www.example.com now";
        JSONObject replaced = replace(text, text);
        assertEquals(206, replaced.getInt("code"));
        assertEquals("call *** or *** now", replaced.getString("message"));
        assertEquals("[\"1002\",\"1003\"]", replaced.getJSONArray("regexId").toString());
        assertEquals("R_3", replaced.getString("tag"));

        JSONObject clean = replace("hello there", "hello there");
        assertEquals(200, clean.getInt("code"));
        assertEquals("pass", clean.getString("message"));
        assertEquals("R_4", clean.getString("tag"));
    }

    @Test
    public void lengthsMustAgreeAfterNormalisation() throws Exception {
        JSONObject differ = replace("abc", "ab");
        assertEquals(100, differ.getInt("code"));
        assertEquals("R_1", differ.getString("tag"));

        assertEquals("*** ok", replace("ｓｈｉｔ ok", "shit ok").getString("message"));
        assertEquals("R_1", replace("\uFB01ne", "\uFB01ne").getString("tag"));
        SdkData.setNormalize(false);
        assertEquals("R_4", replace("\uFB01ne", "\uFB01ne").getString("tag"));
        assertEquals("*** ok", replace("ｓｈｉｔ ok", "shit ok").getString("message"));
    }

    @Test
    public void zeroLengthMatchesReplaceNothing() throws Exception {
        usePatterns(Map.of("empty", Pattern.compile("x*")));
        assertEquals(200, replace("abc", "abc").getInt("code"));
    }

    @Test
    public void interruptedThreadTimesOut() throws Exception {
        Thread.currentThread().interrupt();
        JSONObject timedOut = replace("abc", "abc");
        assertEquals("time out", timedOut.getString("message"));
        assertEquals("R_6", timedOut.getString("tag"));
    }

    @Test
    public void badPatternInTheDataIsLeftOut() throws Exception {
        Method compile = RegexGetter.class.getDeclaredMethod("compile", JSONObject.class);
        compile.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Pattern> patterns = (Map<String, Pattern>) compile.invoke(null, new JSONObject("{\"bad\":\"(\",\"good\":\"x\"}"));
        assertEquals(java.util.Set.of("good"), patterns.keySet());
        usePatterns(patterns);
        assertEquals("a***b", replace("axb", "axb").getString("message"));
    }
}
