/*
 * Static helpers called from a Unity player through UnityPlayer.currentActivity report device
 * facts and drive some UI: external storage sizes, a network interface address, clipboard text,
 * network type, carrier name, root check, scheduled relaunch, keyboard-related display height,
 * input-dialog placement, and reading bytes from assets or URLs. Work that needs the UI thread is
 * posted with runOnUiThread, and GetClipBoardText blocks its caller on a FutureTask until the UI
 * thread answers. GetInputDialog and GetKeyboardHeight both reach the player through reflection on
 * UnityPlayerActivity. Most failures are logged and turned into a default, an empty string or null
 * instead of being thrown.
 */
package com.example.androidplatformtools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@SuppressLint("NewApi")
public class AndroidPlatformTools {
    private static final long MEGA_BYTE = 1024 * 1024L;
    private static final String TAG = "AndroidPlatformTools";

    /**
     * 获取总存储空间
     *
     * @return 字节 Byte
     */
    public static long GetTotalSpace() {
        StatFs stats = GetStats();
        // Block count times block size gives bytes in long arithmetic, e.g. 1,000,000 blocks of
        // 4096 bytes is 4,096,000,000, which is beyond int range.
        return stats.getBlockCountLong() * stats.getBlockSizeLong();
    }

    /**
     * 获取剩余容量
     *
     * @return 字节 Byte
     */
    public static long GetFreeSpace() {
        StatFs stats = GetStats();
        // Available blocks are those usable by applications, so this can be less than the raw free
        // block count.
        return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
    }

    /**
     * 获取已用空间
     *
     * @return 字节 Byte
     */
    public static long GetUsedSpace() {
        // Each call builds its own StatFs, so the total and free figures are two separate
        // snapshots of the volume.
        return GetTotalSpace() - GetFreeSpace();
    }

    private static StatFs GetStats() {
        // All three size methods measure the volume holding the primary external storage
        // directory.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new StatFs(sdcard);
    }

    public static String GetMacAddress() {
        try {
            // Default returned when neither address file yields any text.
            String result = "2f 00 00 00 00 00";
            String macSerial = "";
            if (new File("sys/class/net/wlan0/address").exists()) {
                FileInputStream fis = new FileInputStream("sys/class/net/wlan0/address");
                byte[] buffer = new byte[8192];
                // A single read of up to 8192 bytes is taken as the whole file content.
                int byteCount = fis.read(buffer);
                if (byteCount > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
                fis.close();
            }

            // The eth0 file is read when the wlan0 file is missing or empty.
            if (macSerial.length() == 0) {
                // If this file does not exist the constructor throws, and the catch below returns
                // the default string.
                FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);
                if (byteCount > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
                fis.close();
            }

            if (macSerial.length() != 0) {
                // trim strips surrounding whitespace such as a trailing line break.
                result = macSerial.trim();
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "2f 00 00 00 00 00";
    }

    public static String GetClipBoardText() {
        final Activity activity = UnityPlayer.currentActivity;
        // The clipboard is read inside a Callable so it runs on the UI thread.
        FutureTask<String> futureTask = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String text;
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipdata = clipboard.getPrimaryClip();
                if (clipdata != null) {
                    // Only the first item is used; an item with no text makes getText return null,
                    // the call throws, and get below then yields an empty string.
                    text = clipdata.getItemAt(0).getText().toString();
                } else {
                    text = "";
                }
                return text;
            }
        });
        activity.runOnUiThread(futureTask);
        try {
            // Blocks until the UI thread has run the task, so this must be called off the UI
            // thread.
            return futureTask.get();
        } catch (Exception e) {
            return "";
        }
    }

    public static void SetClipBoardText(final String text) {

        final Activity activity = UnityPlayer.currentActivity;
        // Returns at once; the clipboard is written later when the UI thread runs this.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ClipData.Item item = new ClipData.Item(text);
                String[] mimeType = new String[1];
                mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;

                // One plain-text MIME type with the label "text_data".
                ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(cd);
            }
        });

    }

    public static String GetCurNetType() {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String netType = "Unknown Net Type";
        // With no active network the result stays "Unknown Net Type".
        if (activeNetwork != null) { // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "Wifi";
                // connected to wifi
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to the mobile network
                int subType = activeNetwork.getSubtype();
                // Mobile subtypes not listed in these three groups, such as HSPA, leave the result
                // as "Unknown Net Type".
                if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    netType = "2G";
                } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    netType = "3G";
                } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = "4G";
                }
            }
        }
        return netType;
    }

    public static String GetCurNetBusiness() {
        String business = "unknown net business";
        TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // A subscriber ID begins with the country and network codes, so the five-character
        // prefixes below select the carrier name.
        String subscriberId = telephonyManager.getSubscriberId();
        if (subscriberId == null || subscriberId.length() == 0) {
            return business;
        }

        // An ID starting "46000" maps to the first name; an empty, null or unlisted prefix gives
        // "unknown net business".
        if (subscriberId.startsWith("46000")
                || subscriberId.startsWith("46002")
                || subscriberId.startsWith("46007")) {
            business = "China Mobile";
        } else if (subscriberId.startsWith("46001")
                || subscriberId.startsWith("46006")) {
            business = "China Unicom";
        } else if (subscriberId.startsWith("46003")
                || subscriberId.startsWith("46005")) {
            business = "China Tietong";
        }
        return business;
    }

    public static void Restart() {
        Context context = UnityPlayer.currentActivity;
        // The pending intent wraps this package's own launch intent under request code 1000.
        PendingIntent restartIntent = PendingIntent.getActivity(context, 1000,
                context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Schedules the launch one second ahead in wall-clock time; it only schedules, so ending
        // the current process is left to the caller.
        mgr.set(AlarmManager.RTC,
                System.currentTimeMillis() + 1000, restartIntent);
    }

    public static boolean isRoot() {
        boolean bool = false;
        try {
            // Reports true when an su binary exists at either of the two paths.
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                bool = false;
            } else {
                bool = true;
            }
            Log.d(TAG, "bool = " + bool);
        } catch (Exception e) {
        }
        return bool;
    }

    private static Dialog GetInputDialog() {
        Dialog dialog = null;
        try {
            // The private mUnityPlayer field is read from the current activity; if that activity
            // is not a UnityPlayerActivity the get throws and null is returned.
            Field f = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
            f.setAccessible(true);
            UnityPlayer player = (UnityPlayer) f.get(UnityPlayer.currentActivity);
            // Any reflection or cast failure here is printed and leaves the result null.
            f = UnityPlayer.class.getDeclaredField("b");
            f.setAccessible(true);
            dialog = (Dialog) f.get(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public static int GetKeyboardHeight() {
        try {
            Field f = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
            f.setAccessible(true);
            UnityPlayer player = (UnityPlayer) f.get(UnityPlayer.currentActivity);
            View view = player.getView();
            Rect rect = new Rect();
            // The visible display frame excludes the area covered by the soft keyboard, so this is
            // the visible height, not the keyboard's; e.g. a 2400 pixel screen with a 900 pixel
            // keyboard gives about 1500, minus any status bar.
            view.getWindowVisibleDisplayFrame(rect);
            return rect.height();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Fallback when reflection fails: the same measure on the activity window's decor view.
        Rect rect = new Rect();
        UnityPlayer.currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    public static void SetHideInputField(final boolean hideInput) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog is looked up on the UI thread, and nothing happens if it is null.
                Dialog dialog = GetInputDialog();
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    if (hideInput) {
                        // push the input dialog far off screen
                        attributes.gravity = 8;
                        attributes.x = 20000;
                        attributes.y = 20000;
                    } else {
                        // Showing restores bottom gravity with zero offsets.
                        attributes.gravity = Gravity.BOTTOM;
                        attributes.x = 0;
                        attributes.y = 0;
                    }

                    // Changed layout params take effect only once set back on the window.
                    window.setAttributes(attributes);
                }
            }
        });
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1, closing it afterward; an
     * IOException yields null.
     */
    private static byte[] ReadBytesByStream(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[2048];
        int bytesRead;
        try {
            while (true) {
                if ((bytesRead = inputStream.read(b)) == -1) {
                    break;
                }
                bos.write(b, 0, bytesRead);
            }
            bos.close();
            inputStream.close();
        } catch (IOException ex) {
            Log.d("unity", "ReadBytesByStream:::" + ex.getMessage());
            return null;
        }
        return bos.toByteArray();
    }

    public static byte[] ReadBytesV2(String path) {
        InputStream inputStream;
        try {
            // The path is relative to the app's assets; a missing asset logs and returns null.
            inputStream = UnityPlayer.currentActivity.getAssets().open(path);
        } catch (IOException e) {
            Log.d("unity", "ReadBytes:::" + e.getMessage());
            return null;
        }

        return ReadBytesByStream(inputStream);
    }

    public static byte[] ReadBytes(String url) {
        URLConnection urlConnection = null;
        URL resourceRef = null;
        try {
            // A malformed URL or a failure to open the connection returns null.
            resourceRef = new URL(url);
            urlConnection = resourceRef.openConnection();
        } catch (Exception e) {
            Log.d("Unity", "ReadBytesByStream:::" + e.getMessage());
            return null;
        }
        if (resourceRef.getProtocol().equalsIgnoreCase("file") && resourceRef.getHost() != null && resourceRef.getHost().length() != 0) {
            Log.d("Unity", "ReadBytesByStream:::" + resourceRef.getHost() + resourceRef.getFile() + " is not an absolute path!");
            return null;
        }

        int length = 0;
        // Buffer size used for protocols other than file and jar.
        int bufferSize = 1428;
        // see if we can determine the length
        if (urlConnection.getContentLength() > 0) {
            // getContentLength is -1 when unknown, so length stays 0 in that case.
            length = urlConnection.getContentLength();
        }
        if (resourceRef.getProtocol().equalsIgnoreCase("file") ||
                resourceRef.getProtocol().equalsIgnoreCase("jar")) {
            // File and jar reads use a 32768-byte buffer, or the content length if smaller, e.g.
            // 5000 bytes gives a 5000-byte buffer and 100000 gives 32768.
            if (length == 0)
                bufferSize = 32 * 1024;
            else
                bufferSize = Math.min(length, 32 * 1024); //Make sure that we're not allocating more memory than needed
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[bufferSize];
        int bytesRead;
        // The stream is closed by try-with-resources; any read or open error, including an HTTP
        // failure, returns null.
        try (InputStream inputStream = urlConnection.getInputStream()) {
            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            bos.close();
        } catch (Exception ex) {
            Log.d("Unity", "ReadBytesByStream:::" + ex.getMessage());
            return null;
        }
        return bos.toByteArray();
    }
}
