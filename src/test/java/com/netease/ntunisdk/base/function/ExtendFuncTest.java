/*
 * Robolectric tests for the extend-function dispatcher. JSON commands go in through
 * SdkU3d.ntExtendFunc, and the game's replies are captured from UnityPlayer.messageListener. Posts
 * to the /detect and /clientlog paths are read back through Servers.received. setUp rebuilds the
 * SDK singleton and puts a recording Channel into sdkInstMap, so each test can tell which commands
 * the dispatcher handles itself and which it forwards to channels. Many commands answer
 * synchronously, so call() clears the captured messages and returns the last one from that call,
 * or null.
 */
package com.netease.ntunisdk.base.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Servers;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class ExtendFuncTest {
    /**
     * Whole messages to the game, including callbackType, code and data, in arrival order.
     */
    private final List<JSONObject> game = new ArrayList<>();
    private Activity activity;
    private SdkBase sdk;
    private Channel channel;

    /** A channel that notes the extend calls and orders that reach it. */
    static class Channel extends SdkBase {
        /**
         * Holds the raw JSON of each forwarded extendFunc and one line per checkOrder, in order.
         * Tests count these to tell handled commands from forwarded ones.
         */
        final List<String> calls = new ArrayList<>();

        Channel(Context context) {
            super(context);
        }

        @Override
        public void extendFunc(String json) {
            calls.add(json);
        }

        @Override
        public void checkOrder(OrderInfo order) {
            // AUTO_REG_PRODUCT is read as the order arrives, so the test sees what fromAiDetect
            // set before checking the order.
            calls.add(order.getProductId() + " auto " + getPropStr("AUTO_REG_PRODUCT"));
        }
    }

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The old instance is destroyed before getInst, so props and channels from earlier tests
        // are gone.
        SdkU3d.destroyInst();
        SdkU3d.getInst();
        SdkU3d.init();
        sdk = (SdkBase) SdkMgr.getInst();
        channel = new Channel(activity);
        // Registering the channel under "channel" makes it a target for forwarded commands.
        sdk.sdkInstMap.put("channel", channel);
        UnityPlayer.messageListener = (object, method, message) -> {
            try {
                game.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(message);
            }
        };
    }

    @After
    public void tearDown() {
        UnityPlayer.messageListener = null;
    }

    private JSONObject call(String json) {
        game.clear();
        SdkU3d.ntExtendFunc(json);
        return game.isEmpty() ? null : game.get(game.size() - 1);
    }

    private JSONObject detected(String detectModel) throws Exception {
        // Posts are asynchronous, so the count is taken first. The wait lasts until it grows, and
        // then the newest post is the one made by this call.
        int before = Servers.received("/detect").size();
        call(new JSONObject().put("methodId", "lazyDiagnose").put("detect_model", detectModel).toString());
        Wait.until(() -> Servers.received("/detect").size() > before);
        return Servers.received("/detect").get(Servers.received("/detect").size() - 1);
    }

    @Test
    public void saveClientLogPostsTheCall() throws Exception {
        call("{\"methodId\":\"saveClientLog\",\"log\":\"hello\"}");
        // The log is posted in the background, so the test waits until a post carrying "hello"
        // arrives.
        Wait.until(() -> Servers.received("/clientlog").stream().anyMatch(o -> "hello".equals(o.optString("log"))));
        List<JSONObject> logs = Servers.received("/clientlog");
        assertEquals("hello", logs.get(logs.size() - 1).getString("log"));
    }

    @Test
    public void lazyDiagnosePostsTheDetectModel() throws Exception {
        // The scene replaces collect_condition and is itself dropped:
        // {"scene":"s1","collect_condition":"c"} is posted with collect_condition "s1" and no
        // scene. Product, channel, source and memory fields are added, but no region.
        JSONObject sent = detected("{\"scene\":\"s1\",\"collect_condition\":\"c\"}");
        assertEquals("s1", sent.getString("collect_condition"));
        assertFalse(sent.has("scene"));
        assertEquals("sq2", sent.getString("product"));
        assertEquals("official", sent.getString("channel_name"));
        assertEquals("unisdk", sent.getString("data_source"));
        assertTrue(sent.has("total_mem") && sent.has("avl_mem"));
        assertFalse(sent.has("region"));

        // Without a scene, the given collect_condition is kept.
        assertEquals("c2", detected("{\"collect_condition\":\"c2\"}").getString("collect_condition"));
        // With EB set to "1", the post gains region "2".
        sdk.setPropStr("EB", "1");
        assertEquals("2", detected("{\"scene\":\"s3\"}").getString("region"));
    }

    @Test
    public void lazyDiagnoseWithoutModelOrSceneSendsNothing() throws Exception {
        // Neither a missing model nor an empty one posts anything, so only the last call grows the
        // count, by exactly one.
        int before = Servers.received("/detect").size();
        call("{\"methodId\":\"lazyDiagnose\"}");
        call("{\"methodId\":\"lazyDiagnose\",\"detect_model\":\"{}\"}");
        JSONObject sent = detected("{\"scene\":\"last\"}");
        assertEquals("last", sent.getString("collect_condition"));
        assertEquals(before + 1, Servers.received("/detect").size());
    }

    @Test
    public void failedUploadIsSentOnResend() throws Exception {
        // With the server down, the upload fails, and the sleep gives it time to try. The finally
        // block restarts the server so later tests have one.
        Servers.stop();
        try {
            call("{\"methodId\":\"lazyDiagnose\",\"detect_model\":\"{\\\"scene\\\":\\\"offline\\\"}\"}");
            Thread.sleep(300);
        } finally {
            Servers.start();
        }
        // A successful post later also sends the failed "offline" record.
        detected("{\"scene\":\"online\"}");
        Wait.until(() -> Servers.received("/detect").stream().anyMatch(o -> "offline".equals(o.optString("collect_condition"))));
        assertTrue(Servers.received("/detect").stream().anyMatch(o -> "offline".equals(o.optString("collect_condition"))));
    }

    @Test
    public void toAppOpensTheNamedApp() {
        // toApp launches the named package and is not forwarded to any channel.
        call("{\"methodId\":\"toApp\",\"url\":\"nowhere://x\",\"packageName\":\"com.netease.sq2\"}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.netease.sq2", opened.getPackage() != null ? opened.getPackage() : opened.getComponent().getPackageName());
        assertTrue(channel.calls.isEmpty());

        // An app that is not installed starts nothing, and the command is forwarded to the channel
        // instead.
        call("{\"methodId\":\"toApp\",\"packageName\":\"no.such.app\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, channel.calls.size());
    }

    @Test
    public void realnameCallbackAnswersTheLogin() throws Exception {
        // Code 0 answers the login with code 0. Any other code answers code 10 and sets LOGIN_STAT
        // to 0. A missing code and a missing result each get their own errMsg.
        assertEquals(0, call("{\"methodId\":\"checkRealnameWithSnCallback\",\"result\":{\"code\":0}}").getInt("code"));
        JSONObject failed = call("{\"methodId\":\"checkRealnameWithSnCallback\",\"result\":{\"code\":-1}}");
        assertEquals(10, failed.getInt("code"));
        assertEquals("check client_enter state error", failed.getString("errMsg"));
        assertEquals(0, sdk.getPropInt("LOGIN_STAT", -1));
        assertEquals("check client_enter error, no code return",
                call("{\"methodId\":\"checkRealnameWithSnCallback\",\"result\":{}}").getString("errMsg"));
        assertEquals("check client_enter error, no result returned",
                call("{\"methodId\":\"checkRealnameWithSnCallback\"}").getString("errMsg"));
    }

    @Test
    public void fromAiDetectFinishesTheLoginOrTheOrder() throws Exception {
        // With src aiDetect4Login, the game gets OnLoginDone carrying loginDoneCode. Another src
        // gets no reply and is forwarded, so one call is recorded.
        JSONObject done = call("{\"methodId\":\"fromAiDetect\",\"src\":\"aiDetect4Login\",\"loginDoneCode\":3}");
        assertEquals("OnLoginDone", done.getString("callbackType"));
        assertEquals(3, done.getInt("code"));
        assertNull(call("{\"methodId\":\"fromAiDetect\",\"src\":\"other\"}"));
        assertEquals(1, channel.calls.size());

        // With an OrderInfo and autoRegProduct true, AUTO_REG_PRODUCT is "1" when checkOrder runs,
        // and the channel records "gem auto 1".
        assertTrue(ExtendFunc.extendFuncForInner(channel, activity, "fromAiDetect",
                new JSONObject("{\"autoRegProduct\":true}"), new OrderInfo("gem")));
        assertEquals("gem auto 1", channel.calls.get(1));
        // Without an order object the call still counts as handled, but no checkOrder happens.
        // toApp is not handled on this path, so the count stays at 2.
        assertTrue(ExtendFunc.extendFuncForInner(channel, activity, "fromAiDetect", new JSONObject(), new Object[0]));
        assertFalse(ExtendFunc.extendFuncForInner(channel, activity, "toApp", new JSONObject(), new OrderInfo("gem")));
        assertEquals(2, channel.calls.size());
    }

    @Test
    public void protocolCallbackContinuesTheLoginItCameFrom() throws Exception {
        // An accepted protocol (code 1) coming from "login" or "gameLoginSuccess" answers code 0
        // and clears the source.
        String accepted = "{\"methodId\":\"showProtocolInLoginCallback\",\"result\":{\"code\":1}}";
        sdk.setPropStr("PROTOCOL_IN_LOGIN_SRC", "login");
        assertEquals(0, call(accepted).getInt("code"));
        assertEquals("", sdk.getPropStr("PROTOCOL_IN_LOGIN_SRC"));
        sdk.setPropStr("PROTOCOL_IN_LOGIN_SRC", "gameLoginSuccess");
        assertEquals(0, call(accepted).getInt("code"));
        assertEquals("", sdk.getPropStr("PROTOCOL_IN_LOGIN_SRC"));

        // Any other source, or a code other than 1, gets no reply and keeps the source prop.
        sdk.setPropStr("PROTOCOL_IN_LOGIN_SRC", "elsewhere");
        assertNull(call(accepted));
        assertEquals("elsewhere", sdk.getPropStr("PROTOCOL_IN_LOGIN_SRC"));
        sdk.setPropStr("PROTOCOL_IN_LOGIN_SRC", "login");
        assertNull(call("{\"methodId\":\"showProtocolInLoginCallback\",\"result\":{\"code\":0}}"));
        assertEquals("login", sdk.getPropStr("PROTOCOL_IN_LOGIN_SRC"));
    }

    @Test
    public void loginPluginCallbackAndLanguageAlsoReachTheChannels() throws Exception {
        // loginPluginCallback answers with loginDoneCode and clears UIN. setLanguage stores
        // LANGUAGE_CODE. Both commands are also forwarded, giving two recorded calls.
        sdk.setPropStr("UIN", "u1");
        assertEquals(5, call("{\"methodId\":\"loginPluginCallback\",\"loginDoneCode\":5}").getInt("code"));
        assertEquals("", sdk.getPropStr("UIN"));
        call("{\"methodId\":\"setLanguage\",\"language\":\"fr\"}");
        assertEquals("fr", sdk.getPropStr("LANGUAGE_CODE"));
        assertEquals(2, channel.calls.size());
    }

    @Test
    public void changeLocationMovesTheLogUrls() throws Exception {
        String eu = "{\"methodId\":\"changeLocationFromGame\",\"playerRegion\":\"eu\"}";
        // The reply's data field is a JSON string. Without ENABLE_CHANGE_LOCATION the request is
        // refused with errorCode 1.
        JSONObject refused = new JSONObject(call(eu).getString("data"));
        assertEquals(1, refused.getInt("errorCode"));
        assertEquals("ENABLE_CHANGE_LOCATION is not set", refused.getString("errorMsg"));

        sdk.setPropStr("ENABLE_CHANGE_LOCATION", "1");
        assertEquals("playerRegion is empty", new JSONObject(
                call("{\"methodId\":\"changeLocationFromGame\"}").getString("data")).getString("errorMsg"));
        // A region is accepted only once the switch is on. It then sets PLAYER_REGION, moves the
        // client log url to that region and sets the static hasChangeLocation flag.
        JSONObject moved = new JSONObject(call(eu).getString("data"));
        assertEquals(0, moved.getInt("errorCode"));
        assertEquals("eu", sdk.getPropStr("PLAYER_REGION"));
        assertEquals("https://mgb-os-eu.matrix.easebar.com/sq2/sdk/clientlog", sdk.getPropStr("JF_CLIENT_LOG_URL"));
        assertTrue(SdkBase.hasChangeLocation);
    }

    @Test
    public void otherIdsGoToTheChannelsThatRegisteredThem() throws Exception {
        // An id the dispatcher does not know is forwarded as raw JSON to the channels in
        // sdkInstMap.
        call("{\"methodId\":\"ntSomething\"}");
        assertEquals(List.of("{\"methodId\":\"ntSomething\"}"), channel.calls);

        Channel registered = new Channel(activity);
        // An id registered to a channel reaches only that channel, and the channel from setUp
        // stays at one call.
        ExtendFunc.register("ntRegistered", registered);
        call("{\"methodId\":\"ntRegistered\"}");
        assertEquals(1, channel.calls.size());
        assertEquals(1, registered.calls.size());
        // An empty methodId is not handled, so the call returns false.
        assertFalse(ExtendFunc.extendFuncForInner(sdk, activity, "", new JSONObject()));
    }
}
