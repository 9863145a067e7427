/*
 * Robolectric tests that drive the voice extension through SdkU3d.ntExtendFunc, using JSON
 * commands keyed by methodId, and read its replies from UnityPlayer.messageListener. The listener
 * parses each reply's "data" string and appends it to answers. answer() waits for the newest reply
 * of a given name and removes it, so tests consume replies in the order they check them. call()
 * idles the main looper after each command so posted work has run before any assertion. A local
 * server from Servers.start backs upload, download and translation, and Robolectric shadows
 * simulate disk space, media playback, text to speech, permissions and activity results.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.netease.ntunisdk.base.SdkU3d;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Servers;
import standin.Wait;

@RunWith(RobolectricTestRunner.class)
public class SdkNgVoiceExtendTest {
    /**
     * Parsed data objects of every reply, in arrival order. answer() and the getCacheCmd test
     * remove entries, so each reply is checked at most once.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity activity;
    private File voiceDir;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // The voice manager and the SdkU3d singleton are cleared before a new activity and
        // instance are built, so static state from an earlier test cannot leak in.
        NgVoiceManager.clear();
        SdkU3d.destroyInst();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        voiceDir = new File(activity.getFilesDir(), "ngvoice");
        // Registers 100000 blocks with 50000 free and 50000 available, so the space check passes.
        // serverAndRecordingFailures re-registers zero free blocks to force no_enough_space.
        ShadowStatFs.registerStats(voiceDir, 100000, 50000, 50000);
        SdkU3d.getInst();
        SdkU3d.init();
        // The reply's "data" field is itself a JSON string and is parsed a second time. Any
        // message of another shape throws AssertionError, which fails the test.
        UnityPlayer.messageListener = (object, method, message) -> {
            try {
                answers.add(new JSONObject(new JSONObject(message).getString("data")));
            } catch (Exception e) {
                throw new AssertionError(message);
            }
        };
        call("{\"methodId\":\"ngVoiceInit\"}");
        // A minimum duration of 0 lets an immediate start and stop count as a finished recording.
        // It is set after the init call, and tearDown puts back 1000.
        NgVoiceSettings.minDuration = 0;
    }

    @After
    public void tearDown() {
        UnityPlayer.messageListener = null;
        // These settings are static, so the defaults are restored for later tests.
        NgVoiceSettings.minDuration = 1000;
        NgVoiceSettings.local_path = "";
    }

    private void call(String json) {
        SdkU3d.ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result of the channel's latest answer of that name, waiting for it. */
    private JSONObject answer(String methodId) throws Exception {
        // Wait.until polls until a matching reply exists. The scan then runs from the end, so with
        // two onRecordFinish replies queued the later one is returned and removed while the
        // earlier one stays.
        Wait.until(() -> answers.stream().anyMatch(a -> methodId.equals(a.optString("methodId"))));
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (methodId.equals(answers.get(i).optString("methodId"))) {
                return answers.remove(i).optJSONObject("result");
            }
        }
        throw new AssertionError("no " + methodId + " in " + answers);
    }

    private String record(String name) throws Exception {
        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"" + name + "\"}");
        call("{\"methodId\":\"ntStopRecord\"}");
        JSONObject done = answer("onRecordFinish");
        // The reply text is used as the failure message, so a failed recording shows its error
        // code.
        assertTrue(done.toString(), done.getBoolean("success"));
        return done.getString("voiceFilePath");
    }

    private String upload(byte[] content) throws Exception {
        String path = record("up.amr");
        // The recorded file is overwritten with known bytes, so the server sees a known size. With
        // five bytes, translation answers "voice of 5 bytes".
        Files.write(new File(path).toPath(), content);
        call(new JSONObject().put("methodId", "ntUploadVoiceFile").put("filePath", path).toString());
        JSONObject uploaded = answer("onUploadFinish");
        assertEquals(0, uploaded.getInt("errorCode"));
        return uploaded.getString("key");
    }

    @Test
    public void initFallsBackAndSetPropTakesSeconds() throws Exception {
        // The first init in setUp, which has no url or SERVER_PATH, leaves the local server's
        // address.
        assertEquals("http://127.0.0.1:18920/voice", NgVoiceSettings.url);
        // SERVER_PATH becomes the url when no "url" is given. The next call shows that "url" wins
        // when both are present.
        call("{\"methodId\":\"ngVoiceInit\",\"SERVER_PATH\":\"http://s\",\"USER_AGENT\":\"ua\",\"uid\":\"u1\"}");
        assertEquals("http://s", NgVoiceSettings.url);
        assertEquals("ua", NgVoiceSettings.useragent);
        call("{\"methodId\":\"ngVoiceInit\",\"url\":\"http://u\",\"SERVER_PATH\":\"http://s\"}");
        assertEquals("http://u", NgVoiceSettings.url);
        assertTrue(answer("ngVoiceInit").getBoolean("success"));

        // Durations are given in seconds and stored in milliseconds, so 30 becomes 30000 and 2
        // becomes 2000. The string "1" turns multi-play on.
        call("{\"methodId\":\"ngVoiceSetProp\",\"MAX_DURATION\":30,\"MIN_DURATION\":2,\"SUPPORT_MULTI_PLAY\":\"1\"}");
        assertEquals(30000, NgVoiceSettings.maxDuration);
        assertEquals(2000, NgVoiceSettings.minDuration);
        assertTrue(NgVoiceSettings.supportMultiPlay);
        // tearDown does not restore these two settings, so the test resets them itself.
        NgVoiceSettings.supportMultiPlay = false;
        NgVoiceSettings.maxDuration = 60000;
    }

    @Test
    public void recordingUploadsDownloadsAndTranslates() throws Exception {
        String key = upload(new byte[]{1, 2, 3, 4, 5});
        call("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"" + key + "\",\"voiceFileName\":\"copy.amr\"}");
        JSONObject downloaded = answer("onDownloadFinish");
        assertEquals(0, downloaded.getInt("errorCode"));
        assertEquals(5, new File(downloaded.getString("voiceFilePath")).length());
        call("{\"methodId\":\"ntGetTranslation\",\"key\":\"" + key + "\"}");
        assertEquals("voice of 5 bytes", answer("onTranslateFinish").getString("translatedText"));
    }

    @Test
    public void serverAndRecordingFailures() throws Exception {
        // An unknown key reaches the server and fails with code 2, and the HTTP status "404"
        // becomes errMsg. An empty key fails with code 1.
        call("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"unknown\"}");
        JSONObject missing = answer("onDownloadFinish");
        assertEquals(2, missing.getInt("errorCode"));
        assertEquals("404", missing.getString("errMsg"));
        call("{\"methodId\":\"ntDownloadVoiceFile\",\"key\":\"\"}");
        assertEquals(1, answer("onDownloadFinish").getInt("errorCode"));
        // Uploading an empty file succeeds, but translating it fails with code 12.
        call("{\"methodId\":\"ntGetTranslation\",\"key\":\"" + upload(new byte[0]) + "\"}");
        assertEquals(12, answer("onTranslateFinish").getInt("errorCode"));

        // With a 60-second minimum, an immediate stop is too short: the reply is code 5 and the
        // file is deleted.
        NgVoiceSettings.minDuration = 60000;
        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"short.amr\"}");
        call("{\"methodId\":\"ntStopRecord\"}");
        assertEquals(5, answer("onRecordFinish").getInt("errorCode"));
        assertFalse(new File(voiceDir, "short.amr").exists());

        call("{\"methodId\":\"ntStartRecord\",\"voiceFileName\":\"gone.amr\"}");
        // Cancelling reports code 8 and leaves no file behind.
        call("{\"methodId\":\"ntCancelRecord\"}");
        assertEquals(8, answer("onRecordFinish").getInt("errorCode"));
        assertFalse(new File(voiceDir, "gone.amr").exists());

        // With zero free blocks, starting a recording fails at once with code 12, so no stop
        // command is needed.
        ShadowStatFs.registerStats(voiceDir, 100000, 0, 0);
        call("{\"methodId\":\"ntStartRecord\"}");
        JSONObject full = answer("onRecordFinish");
        assertEquals(12, full.getInt("errorCode"));
        assertEquals("no_enough_space", full.getString("errMsg"));
    }

    @Test
    public void playbackWithVolumeSeekPauseAndResume() throws Exception {
        String path = record("play.amr");
        File bad = new File(voiceDir, "bad.amr");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Setting the bad file as data source throws IOException, which the extension reports as a
        // failed playback with code 12.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.fromFile(bad)), new IOException("unreadable"));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the extension creates is captured, so the test can inspect its volume,
        // position and playing state.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        // The volume of 50 is expected as 0.5f on the player, and the later seek to 300 replaces
        // the start offset of 100.
        call("{\"methodId\":\"ntStartPlayback\",\"voiceFilePath\":\"" + path + "\",\"seekTo\":100}");
        call("{\"methodId\":\"ntSetPlaybackVolume\",\"voiceFilePath\":\"" + path + "\",\"volume\":50}");
        call("{\"methodId\":\"ntSetSeekTo\",\"voiceFilePath\":\"" + path + "\",\"seekTo\":300}");
        call("{\"methodId\":\"ntPausePlayback\",\"voiceFilePath\":\"" + path + "\"}");
        MediaPlayer player = players.get(0);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001);
        assertEquals(300, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        call("{\"methodId\":\"ntResumePlayback\",\"voiceFilePath\":\"" + path + "\"}");
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject ended = answer("onPlaybackFinish");
        assertTrue(ended.getBoolean("success"));
        assertEquals(path, ended.getString("voiceFilePath"));

        call("{\"methodId\":\"ntStartPlayback\",\"voiceFilePath\":\"" + bad + "\"}");
        JSONObject failed = answer("onPlaybackFinish");
        assertFalse(failed.getBoolean("success"));
        assertEquals(12, failed.getInt("errorCode"));
    }

    @Test
    public void clearCacheDeletesOldFilesWhereRecordingsGo() throws Exception {
        File local = new File(activity.getCacheDir(), "voices");
        local.mkdirs();
        call(new JSONObject().put("methodId", "ngVoiceSetProp").put("LOCAL_PATH", local.getPath()).toString());
        File old = new File(record("old.amr"));
        assertEquals(local, old.getParentFile());
        // The old file is aged to 120 seconds. Clearing with time 60 removes files older than 60
        // seconds, so old goes and fresh stays.
        old.setLastModified(System.currentTimeMillis() - 120 * 1000);
        File fresh = new File(record("fresh.amr"));
        call("{\"methodId\":\"ntClearVoiceCache\",\"time\":60}");
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void permissionsAreAskedWithTipsAndAnswered() throws Exception {
        call("{\"methodId\":\"hasPermissions\"}");
        // No microphone permission is granted at the start, so the check fails.
        assertFalse(answer("hasPermissions").getBoolean("success"));
        // With tips enabled and a tip text set, a denial shows that text as a toast.
        SdkU3d.getInst().setPropStr("ENABLE_UNISDK_PERMISSION_TIPS", "1");
        SdkU3d.getInst().setPropStr("TIP_SETPERMISSIONINAPPSETTING", "Allow the microphone in Settings");
        call("{\"methodId\":\"requestPermissions\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The activity's permission result is fed back through the SDK, which is how the extension
        // learns of the denial.
        SdkU3d.getInst().handleOnRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(answer("onRequestPermissions").getBoolean("success"));
        assertEquals("Allow the microphone in Settings", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, requestPermissions answers success.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("{\"methodId\":\"requestPermissions\"}");
        assertTrue(answer("onRequestPermissions").getBoolean("success"));
        // This setting is static and tearDown does not restore it.
        NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS = 0;
    }

    @Test
    public void textToSpeechWritesAVoiceFile() throws Exception {
        call("{\"methodId\":\"textToSpeechAvailable\"}");
        // Before the engine reports its init, text to speech is unavailable.
        assertFalse(answer("textToSpeechAvailable").getBoolean("success"));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init listener is fired by hand, and the next synthesis to a file is made to succeed.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speech.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        call("{\"methodId\":\"textToSpeechAvailable\"}");
        assertTrue(answer("textToSpeechAvailable").getBoolean("success"));
        // This command runs without idling the looper, so its reply comes with that of the next
        // call.
        SdkU3d.ntExtendFunc("{\"methodId\":\"textToSpeech\",\"text\":\"spoken, answered later\"}");
        call("{\"methodId\":\"textToSpeech\",\"text\":\"hello\",\"needGenerateVoiceFile\":1}");
        // The newest textToSpeech reply is expected to lack voiceFile, and the one before it to
        // carry the written file.
        assertFalse(answer("textToSpeech").has("voiceFile"));
        assertTrue(new File(answer("textToSpeech").getString("voiceFile")).exists());
    }

    @Test
    public void speechToTextAsksTheSystemAndReturnsItsTexts() throws Exception {
        // The chosen language is passed to the recognizer intent as EXTRA_LANGUAGE.
        call("{\"methodId\":\"setSpeechToTextLanguage\",\"lan\":\"fr\"}");
        call("{\"methodId\":\"speechToText\"}");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals("fr", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>(List.of("bonjour", "bonsoir"));
        // The recognizer's result is delivered through the SDK's activity-result handler.
        SdkU3d.getInst().handleOnActivityResult(asked.requestCode, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Both sides are normalised for comparison: "[bonjour, bonsoir]" loses its spaces, and the
        // JSON array '["bonjour","bonsoir"]' loses its quotes, giving "[bonjour,bonsoir]".
        assertEquals(heard.toString().replace(", ", ","), new JSONArray(answer("speechToText").getString("texts")).toString().replace("\"", ""));
    }

    @Test
    public void voiceCommandsAreRecordedRegisteredAndRecognised() throws Exception {
        // Registering before initVM fails with code 1.
        call("{\"methodId\":\"startRegister\",\"id\":3}");
        call("{\"methodId\":\"stopRegister\"}");
        assertEquals(1, answer("onVMRegisterFinish").getInt("code"));
        call("{\"methodId\":\"initVM\",\"token\":\"t\"}");
        assertEquals(0, answer("onVMInitFinish").getInt("code"));
        // After initVM, registering id 7 succeeds, and recognising the next command returns id 7.
        call("{\"methodId\":\"startRegister\",\"id\":7}");
        call("{\"methodId\":\"stopRegister\"}");
        assertEquals(0, answer("onVMRegisterFinish").getInt("code"));
        call("{\"methodId\":\"startRecognize\"}");
        call("{\"methodId\":\"stopRecognize\"}");
        JSONObject recognised = answer("onVMRecognizeFinish");
        assertEquals(0, recognised.getInt("code"));
        assertEquals(7, recognised.getInt("id"));

        call("{\"methodId\":\"getCacheCmd\"}");
        // answer() is not used because getCacheCmd's result is an array and optJSONObject would
        // return null for it. The newest reply is taken directly.
        Wait.until(() -> !answers.isEmpty());
        JSONArray cached = answers.remove(answers.size() - 1).getJSONArray("result");
        assertEquals(7, cached.getJSONObject(0).getInt("id"));
        assertTrue(new File(cached.getJSONObject(0).getString("path")).exists());
        // Once id 7 is deleted, recognition matches no command and reports id -1.
        call("{\"methodId\":\"deleteVoiceCmd\",\"id\":7}");
        call("{\"methodId\":\"startRecognize\"}");
        call("{\"methodId\":\"stopRecognize\"}");
        assertEquals(-1, answer("onVMRecognizeFinish").getInt("id"));
    }

    @Test
    public void clearAnswersAndSpeechStillAnswers() throws Exception {
        // The engine is initialised first, so after clear the textToSpeech reply shows that the
        // engine is still answering, though without a voice file.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        call("{\"methodId\":\"clear\"}");
        assertTrue(answer("clear").getBoolean("success"));
        call("{\"methodId\":\"textToSpeech\",\"text\":\"hello\",\"needGenerateVoiceFile\":1}");
        assertFalse(answer("textToSpeech").has("voiceFile"));
    }
}
