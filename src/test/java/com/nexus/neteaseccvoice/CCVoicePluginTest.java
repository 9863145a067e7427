/*
 * Robolectric tests of the CCVoicePlugin singleton's string answers, which are JSON with a code
 * and often a data string. A UnityPlayerActivity is built before each test and CloseCCMini clears
 * the shared singleton's state. Answers holding JSON data carry that string's length as code; an
 * error answer carries its message's length and no data.
 */
package com.nexus.neteaseccvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCVoicePluginTest {
    private final CCVoicePlugin plugin = CCVoicePlugin.getInst();

    @Before
    public void setUp() {
        // Gives the plugin a running Unity activity before any call.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The singleton keeps its format and services between tests, so closing here lets
        // emptyOrNonJsonAnswers see no state.
        plugin.CloseCCMini();
    }

    @Test
    public void servicesAndStateComeBackAsJson() throws Exception {
        plugin.SetAudioFormat(2);
        plugin.StartCCMini(true);
        JSONObject answer = new JSONObject(plugin.ControlAudioSvc("mic", 1));
        String data = answer.getString("data");
        // For ControlAudioSvc("mic", 1) the code equals the length of the returned data string.
        assertEquals(data.length(), answer.getInt("code"));
        assertEquals("mic", new JSONObject(data).getString("svc"));
        assertEquals(1, new JSONObject(data).getInt("enable"));

        JSONObject state = new JSONObject(new JSONObject(plugin.GetJsonData()).getString("data"));
        // GetJsonData must reflect both the format set earlier and the mic service enabled.
        assertEquals(2, state.getInt("format"));
        assertEquals(1, state.getJSONObject("services").getInt("mic"));
    }

    @Test
    public void emptyOrNonJsonAnswers() throws Exception {
        JSONObject empty = new JSONObject(plugin.GetJsonData());
        // After closing there is no state: data is empty and code is 0, the length of an empty
        // string.
        assertEquals(0, empty.getInt("code"));
        assertEquals("", empty.getString("data"));

        JSONObject notJson = new JSONObject(plugin.ControlAudioSvc("", 1));
        // An empty service name gives an error text instead of JSON, so code is that message's
        // length and no data field is present.
        assertEquals("error: no audio service named".length(), notJson.getInt("code"));
        assertFalse(notJson.has("data"));
    }
}
