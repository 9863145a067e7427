package com.netease.unisdk.ngvoice2.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
    /**
     * The SDK's voice directory, made when missing, or null when it has fewer free bytes than
     * asked.
     */
    public static File getFileDir(Context context, long freeBytes) {
        File dir = FileUtil.createDir(new File(context.getFilesDir(), "ngvoice"));
        if (dir == null || new StatFs(dir.getPath()).getAvailableBytes() < freeBytes) {
            return null;
        }
        return dir;
    }
}
