/*
 * Hosts the Unity player as an activity and bridges it to the SdkU3d instance and the push client.
 * Every lifecycle and system callback runs the superclass first and then goes to sdkU3d when that
 * is non-null. Push events reach Unity as JSON strings sent to the "UniSDK" object's
 * OnMessageReceived, each tagged with a callbackType. Setup has two stages: onCreate obtains the
 * SDK instance, starts push and creates the task pool, and the static init() later runs
 * SdkU3d.init on the UI thread. Other public methods cover local alarms, subscription, gallery
 * saves, the settings page and free storage.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.OnSubscriberListener;
import com.netease.pushclient.PushManager;
import com.netease.task.TaskExecutor;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPlugin extends UnityPlayerActivity {
    private static final String TAG = "AndroidPlugin";
    /**
     * Static, so it outlives a recreated activity within the same process; the System.exit in
     * onDestroy is what resets it for the next launch.
     */
    private static boolean isFirstInit = true; // 用来标记是不是第一次调用init
    /**
     * The bundle that onCreate is given, handed on to handleOnCreate.
     */
    private Bundle savedInstanceState;

    /**
     * Stays null when SdkU3d.getInst returns null or throws one of the reflection exceptions
     * caught in initUniSdk; every forwarder below checks for null, so the activity keeps running
     * without the SDK.
     */
    private GamerInterface sdkU3d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "AndroidPlugin onCreate");
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Android 13 以下需要存储写权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !checkPermission(permission)) {
            // startActivity does not block, so creation carries on at once and the outcome of the
            // permission screen is not awaited here.
            jumpToPermission();
        }

        // 全屏显示，并允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Window features have to be requested before any content is set, which is why this
            // block comes before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edge cutout mode needs API 28, hence the P check; on older devices none of
            // these window changes is applied.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        super.onCreate(savedInstanceState);
        // Kept in a field because initUniSdk is public and takes no arguments; on a fresh launch
        // Android passes null here.
        this.savedInstanceState = savedInstanceState;

        initUniSdk();

        // The task pool must exist before SaveImageToPhotosAlbum queues a gallery insert on
        // Android Q and later; onDestroy shuts it down.
        TaskExecutor.init(2, 5, 0);
    }

    /**
     * Obtains the SDK instance and hands it the creation bundle, reports any message
     * NotifyMessage.getFrom finds for this activity, then starts the push client and registers its
     * listeners. Reflection failures are printed and leave sdkU3d null, but the push setup below
     * still runs.
     */
    public void initUniSdk() {
        // UniSDk: 初始化sdk
        try {
            Log.i(TAG, "init SdkU3d");
            sdkU3d = SdkU3d.getInst();
            if (sdkU3d != null) {
                sdkU3d.handleOnCreate(savedInstanceState);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // 初始化离线推送
        Log.i(TAG, "before init channel SDK");

        NotifyMessage message = NotifyMessage.getFrom(this);
        // Non-null only when a message is found; onNewIntent makes the same report for intents
        // that arrive later.
        if (message != null) {
            onPushNotification(message);
        }

        // 设置服务初始化回调
        PushManager.init(this, new PushManager.PushManagerCallback() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "onInitSuccess");
                PushManager.setNiepushMode(1);
                // Service start and the sound and vibration settings happen only after init
                // succeeds; after a failure none of them is applied.
                PushManager.startService();
                // 开启声音
                PushManager.enableSound(true);
                // 关闭震动
                PushManager.enableVibrate(false);
                String devId = PushManager.getDevId();
                Log.d(TAG, "devId=" + devId);
                try {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("callbackType","OnPushServiceInitSuccess");
                    jsObject.put("devId", devId);
                    UnityPlayer.UnitySendMessage("UniSDK","OnMessageReceived",jsObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInitFailed(String reason) {
                Log.e(TAG, "onInitFailed:" + reason);
                try {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("callbackType","OnPushServiceInitFailed");
                    jsObject.put("reason", reason);
                    UnityPlayer.UnitySendMessage("UniSDK","OnMessageReceived",jsObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Registered whether or not push init succeeds.
        PushManager.setSubscriberListener(new OnSubscriberListener() {
            @Override
            public void SubscriberDone(int code, String key, String message) {
                Log.i(TAG, "SubscriberDone");
                try {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("callbackType","OnSubscriberDone");
                    // Only the status code reaches Unity. The key and message are ignored.
                    jsObject.put("code", code);
                    UnityPlayer.UnitySendMessage("UniSDK","OnMessageReceived",jsObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Static entry that reaches the live activity through UnityPlayer.currentActivity and does its
     * work on the UI thread. SdkU3d.init runs on every call, but handleOnStart and handleOnResume
     * are replayed only until one call gets through both without a caught exception; after that
     * isFirstInit stays false for the life of the process.
     */
    public static void init(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // UniSDK  调用初始化sdk配置
                SdkU3d.init();

                if (isFirstInit) {
                    try {
                        SdkU3d.getInst().handleOnStart();
                        SdkU3d.getInst().handleOnResume();
                        isFirstInit = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * This and the other forwarders below call the superclass first and then the matching SDK
     * handler; only IllegalArgumentException is caught, so any other exception from the SDK
     * propagates out of the callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnPause();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnResume();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnStart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnRestart();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnStop();

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    /**
     * Only a real finish tears down; a destroy for recreation keeps the SDK and task pool.
     * System.exit ends the process so static state such as isFirstInit starts fresh on the next
     * launch.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            Log.i(TAG, "application onDestroy");
            SdkU3d.destroyInst();
            TaskExecutor.shutdown();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles intents delivered while the activity already exists; after the SDK sees the intent,
     * a push message carried in it is reported as opened.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnNewIntent(intent);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }

        NotifyMessage message = NotifyMessage.getFrom(intent);
        if (message != null) {
            onPushNotification(message);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnSaveInstanceState(outState);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnWindowFocusChanged(hasFocus);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnConfigurationChanged(newConfig);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnBackPressed();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the open with the message's request id; any exception is logged and swallowed so
     * reporting never interrupts launch or intent handling.
     */
    private void onPushNotification(NotifyMessage message) {
        Log.d(TAG, "new intent title:" + message.getTitle() + " msg:" + message.getMsg() + " ext:" + message.getExt());

        // 点击的是离线推送，对收到的消息上报服务器
        try {
            PushManager.reportNotificationOpened(this, message.getReqid());
        } catch (Exception e) {
            Log.e(TAG, "e: " + e);
        }
    }

    /**
     * checkSelfPermission is an API 23 call; returns true only for PERMISSION_GRANTED.
     */
    private boolean checkPermission(String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("err", "Permission  " + permission + " is not granted");
            return false;
        }
        return true;
    }

    private void requestPermission(String permission, int requestCode) {
        requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Shorthand that uses request code 0; results arrive in onRequestPermissionsResult.
     */
    private void requestPermission(String permission) {
        requestPermissions(new String[]{permission}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is passed to the push client and then to the SDK, whatever the request
        // code.
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (sdkU3d != null) {
                sdkU3d.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }

    }

    /**
     * @param packageName 包名
     * @return boolean
     * @description 判断是否安装了指定包名的应用
     */
    private boolean checkAppInstalled(String packageName) {
        // Null or empty names answer false without querying the package manager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        // Flag 0 asks for no extra package details. From Android 11 the list holds only packages
        // visible to this app, so false can also mean not visible.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        if (pinfo != null && !pinfo.isEmpty()) {
            // Linear scan that logs every name until a match is found; a null or empty list
            // answers false.
            for (int i = 0; i < pinfo.size(); i++) {
                Log.d(TAG, "checkAppInstalled  " + pinfo.get(i).packageName);
                if (packageName.equals(pinfo.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Pre-Q path: asks the media scanner to index the file by broadcasting its file URI; no result
     * comes back.
     */
    public void scanFile(String filePath) {
        Log.i("Unity","------------filePath" + filePath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file= new File(filePath);
        Uri uri = Uri.fromFile(file);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
    }


    /**
     * MediaStore insert for Android Q and later. The entry is created with IS_PENDING=1 so the
     * gallery hides it until the bytes are written, and it is then cleared to 0. If decoding or
     * compression fails, the entry is deleted.
     */
    public void scanFileNewVer(String path) {
        ContentValues values = new ContentValues();
        File f = new File(path);

        // The file is decoded and then re-encoded as PNG whatever its original format, so
        // MIME_TYPE is always "image/png". decodeFile returns null for an unreadable file, which
        // fails like a compression.
        Bitmap origin = BitmapFactory.decodeFile(path);

        Long timeStamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(timeStamp);
        String time = sdf.format(date);
        String sname = String.format("ysqth2_%s", time);

        // Relative to shared storage, so the entry lands in DCIM/ScreenShots wherever the source
        // file sits; only the source's name is reused, as DISPLAY_NAME.
        String dir = Environment.DIRECTORY_DCIM + "/ScreenShots";

        values.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = getContentResolver();
        Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(insert);
            // The quality argument 100 has no effect for PNG, which is lossless.
            if (origin == null || !origin.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("Image Failed to compress");
            }
            // Cleared first so the update changes only IS_PENDING, making the finished image
            // visible.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(insert, values, null, null);
        } catch (IOException e) {
            Log.i("Unity", "------------scanFileNewVer error " + e.getMessage());
            e.printStackTrace();
            resolver.delete(insert, null, null);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies filePath to destinationPath/destinationName and then makes the copy known to the
     * gallery. From Android Q the given destinationPath is replaced by a ScreenShots folder beside
     * the source, e.g. filePath /x/y/shot.png gives /x/y/ScreenShots/<destinationName>.
     */
    public void SaveImageToPhotosAlbum(String filePath, String destinationPath, String destinationName){
        // 将用户截图图片保存至系统相册，相册文件夹名为 ScreenShots
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            destinationPath = filePath.substring(0, filePath.lastIndexOf('/')) + "/ScreenShots";
        }

        File myDir = new File(destinationPath);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        final String destination = destinationPath + "/" + destinationName;

        Log.i("Unity", "------------destination" + destination);

        try (FileInputStream fis = new FileInputStream(filePath);
             FileOutputStream fos = new FileOutputStream(destination)) {
            int len=0;
            byte[] buf=new byte[1024];
            // The copy uses a 1 KB buffer. Any exception closes both files, skips the scan, and is
            // only printed.
            while(-1!=(len=fis.read(buf))){
                // 输出流
                fos.write(buf,0,len);
            }
            // try-with-resources closes both streams again after this block; a second close has no
            // effect.
            fis.close();
            fos.flush();
            fos.close();

            // 通知系统相册更新
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q the copy is also decoded and inserted into MediaStore, off the calling
                // thread; older versions just broadcast a scan request for the copy.
                TaskExecutor.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        scanFileNewVer(destination);
                    }
                });

            } else {
                scanFile(destination);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        
    }

    /**
     * subscribe
     */
    public static void subscribe(String key, String secretKey, String region, String userName, String meta){
        // The account is bound to userName before subscribing; secretKey is left out of the log
        // line.
        Log.d(TAG, " subscribe  " + key + "  " + region + "  " + userName + "  " + meta);
        PushManager.bindAccount(userName, false, false);
        PushManager.subscribe(key, secretKey, region, userName, meta);
    }

    /**
     * Dispatches on type; each JSON branch needs all its keys, and a missing key or bad JSON
     * throws JSONException, which is printed so nothing is scheduled. Unknown types do nothing.
     */
    public static void uniCall(String type, String jsArgs){
        Log.d(TAG, " uniCall  " + type + "  " + jsArgs);
        if (type.equals("setAlarmTime")) {
            try {
            // Example: {"alarmID":"a1","hour":8,"minute":30,"second":0,"tz":...} calls
            // setAlarmTime("a1", 8, 30, 0, tz).
            JSONObject o = new JSONObject(jsArgs);
            String alarmId = o.getString("alarmID");
            int hour = o.getInt("hour");
            int minute = o.getInt("minute");
            int second = o.getInt("second");
            String timeZone = o.getString("tz");
            Log.d(TAG, " setAlarmTime  " + alarmId + "  " + hour + "  " + minute + "  " + second);
            NativePushManager.setAlarmTime(alarmId, hour, minute, second, timeZone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(type.equals("setWeekRepeat")) {
            try {
                JSONObject o = new JSONObject(jsArgs);
                String alarmId = o.getString("alarmID");
                int weekMode = o.getInt("weekMode");
                NativePushManager.setWeekRepeat(alarmId, weekMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (type.equals("debugNgPush")) {
            // 创建NgPush调试日志路径
            boolean isSDCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // Nothing happens when external storage is not mounted; otherwise the path is created
            // only if it does not exist yet.
            if (isSDCardMounted) {
                String debugFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + ".data" + File.separator + "ntUniSDK"
                        + File.separator + "base" + File.separator + "debug_log";
                Log.i(TAG, "debugLogFile Path  " + debugFilePath);
                File debugFile = new File(debugFilePath);
                if (!debugFile.exists()) {
                    try {
                        debugFile.mkdirs();
                        debugFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if(type.equals("startOncePush")) {
            // The alarm is created, given its delay and then started, in that order; e.g.
            // {"alarmID":"a2","title":"t","msg":"m","delaySecond":60} fires once about 60 seconds
            // after the call.
            try {
                JSONObject o = new JSONObject(jsArgs);
                String alarmId = o.getString("alarmID");
                String title = o.getString("title");
                String msg = o.getString("msg");
                int secondLater = o.getInt("delaySecond");

                // 创建本地通知
                NativePushManager.newAlarm(alarmId, title, msg, "");

                // 多少秒后触发
                NativePushManager.setOnceLater(alarmId, secondLater);

                // 开始本地通知
                NativePushManager.startAlarm(alarmId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens this app's settings page in a new task. API 9 and later use the standard details
     * action with a package URI; API 8 and below open the older settings class by name. A failure
     * such as no matching activity is only printed.
     */
    public void jumpToAppSettingsPage() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free space on the data partition in whole megabytes, truncated: 1,610,612,999 bytes gives
     * 1536. getAvailableBytes needs API 18.
     */
    public static int getAvailableSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long availableBytes = statFs.getAvailableBytes();
        long wSizeMB = availableBytes / 1024 / 1024;

        return (int) wSizeMB;
    }

    /**
     * Starts PermissionActivity without waiting for it; onCreate calls this when the storage
     * permission is missing below Android 13.
     */
    public void jumpToPermission() {
        Log.i(TAG, "jumpToPermission");
        Intent intent = new Intent(this, PermissionActivity.class);
        startActivity(intent);
    }
}
