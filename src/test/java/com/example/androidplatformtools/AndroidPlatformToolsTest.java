package com.example.androidplatformtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformToolsTest {
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void storageFiguresComeFromTheExternalVolume() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 30);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, AndroidPlatformTools.GetTotalSpace());
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, AndroidPlatformTools.GetFreeSpace());
        assertEquals(70L * ShadowStatFs.BLOCK_SIZE, AndroidPlatformTools.GetUsedSpace());
    }

    @Test
    public void macAddressIsReadFromWlan0OrDefaults() throws Exception {
        File address = new File("sys/class/net/wlan0/address");
        assertEquals("2f 00 00 00 00 00", AndroidPlatformTools.GetMacAddress());
        address.getParentFile().mkdirs();
        Files.write(address.toPath(), "02:00:5e:10:00:01\n".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals("02:00:5e:10:00:01", AndroidPlatformTools.GetMacAddress());
        } finally {
            address.delete();
        }
    }

    @Test
    public void clipboardTextIsSetThenRead() {
        AndroidPlatformTools.SetClipBoardText("hello");
        assertEquals("hello", AndroidPlatformTools.GetClipBoardText());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent("x")));
        assertEquals("", AndroidPlatformTools.GetClipBoardText());
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        assertEquals("Wifi", netType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("2G", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertEquals("4G", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("Unknown Net Type", netType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        assertEquals("Unknown Net Type", netType(ConnectivityManager.TYPE_ETHERNET, 0));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Unknown Net Type", AndroidPlatformTools.GetCurNetType());
    }

    private String netType(int type, int subType) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return AndroidPlatformTools.GetCurNetType();
    }

    @Test
    public void carrierFollowsTheSubscriberPrefix() {
        assertEquals("China Mobile", carrier("460071234567890"));
        assertEquals("China Unicom", carrier("460061234567890"));
        assertEquals("China Tietong", carrier("460051234567890"));
        assertEquals("unknown net business", carrier("310260000000000"));
        assertEquals("unknown net business", carrier(null));
    }

    private String carrier(String subscriberId) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(subscriberId);
        return AndroidPlatformTools.GetCurNetBusiness();
    }

    @Test
    public void restartSchedulesTheLauncherInOneSecond() {
        long before = System.currentTimeMillis();
        AndroidPlatformTools.Restart();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 1000);
        assertEquals("com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void keyboardHeightIsThePlayersVisibleFrame() {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertTrue(frame.height() > 0);
        assertEquals(frame.height(), AndroidPlatformTools.GetKeyboardHeight());
    }

    @Test
    public void inputFieldMovesOffScreenAndBack() throws Exception {
        Field field = UnityPlayer.class.getDeclaredField("b");
        field.setAccessible(true);
        Field player = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        player.setAccessible(true);
        Dialog dialog = (Dialog) field.get(player.get(activity));

        AndroidPlatformTools.SetHideInputField(true);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        assertEquals(8, attributes.gravity);
        assertEquals(20000, attributes.x);
        assertEquals(20000, attributes.y);

        AndroidPlatformTools.SetHideInputField(false);
        attributes = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, attributes.gravity);
        assertEquals(0, attributes.x);
        assertEquals(0, attributes.y);
    }

    @Test
    public void assetBytesAreReadWholeOrNull() throws Exception {
        String path = "images/android-logo-mask.png";
        byte[] expected;
        try (InputStream in = activity.getAssets().open(path)) {
            expected = in.readAllBytes();
        }
        assertTrue(expected.length > 2048);
        assertArrayEquals(expected, AndroidPlatformTools.ReadBytesV2(path));
        assertNull(AndroidPlatformTools.ReadBytesV2("no/such/asset"));
    }

    @Test
    public void urlBytesAreReadFromHostlessFileUrls() throws Exception {
        File file = File.createTempFile("bytes", ".bin");
        byte[] content = new byte[40000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);
        assertArrayEquals(content, AndroidPlatformTools.ReadBytes(file.toURI().toString()));
        assertNull(AndroidPlatformTools.ReadBytes("file://somehost" + file.getAbsolutePath()));
        assertNull(AndroidPlatformTools.ReadBytes("not a url"));
        file.delete();
    }
}
