/*
 * Checks ReplaceWordsFast, which takes a source text and a format text and returns JSON with a
 * code, a message and a tag. The pairs seen are 206/R_3 when runs are replaced, 200/R_4 with
 * "pass" when nothing matches, and 100/R_1 when the lengths disagree. An interrupted thread gives
 * "time out" with R_6.
 */
package com.netease.environment.action;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplaceActionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private JSONObject replace(String source, String format) throws Exception {
        return new JSONObject(ReplaceAction.ReplaceWordsFast(context, source, format));
    }

    @Test
    public void eachMarkedRunIsReplacedOnce() throws Exception {
        String text = "call 13812345678 or www.example.com now";
        // Both marked runs, the number and the web address, each become one "***". regexId lists
        // the two matching rule ids in order.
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
        // "abc" and "ab" differ in length, so the text is not checked.
        JSONObject differ = replace("abc", "ab");
        assertEquals(100, differ.getInt("code"));
        assertEquals("R_1", differ.getString("tag"));

        // Full-width letters match the plain word after normalisation, so the lengths agree and
        // the word is replaced.
        assertEquals("*** ok", replace("ｓｈｉｔ ok", "shit ok").getString("message"));
        // Both inputs are the same ligature character, which normalisation expands to two letters,
        // so the lengths no longer agree and the R_1 tag results.
        assertEquals("R_1", replace("\uFB01ne", "\uFB01ne").getString("tag"));
    }

    @Test
    public void interruptedThreadTimesOut() throws Exception {
        // The interrupt flag is set on the calling thread before the call, which makes the call
        // report a time out.
        Thread.currentThread().interrupt();
        JSONObject timedOut = replace("abc", "abc");
        assertEquals("time out", timedOut.getString("message"));
        assertEquals("R_6", timedOut.getString("tag"));
    }
}
