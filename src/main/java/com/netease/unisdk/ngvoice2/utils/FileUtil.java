/*
 * Helpers that create files and directories, hash a file's bytes to lowercase hex MD5, delete
 * stale entries from a directory and test whether a path exists.
 */
package com.netease.unisdk.ngvoice2.utils;

import com.netease.unisdk.ngvoice2.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * Returns an existing file untouched; otherwise null when creation fails, including when the
     * parent directory is missing, since createNewFile does not create parents.
     */
    public static File createFile(File file) {
        if (file == null) {
            return null;
        }
        if (file.exists()) {
            return file;
        }
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File createFile(File dir, String fileName) {
        // dir must be non-null; fileName is appended after a separator, so it may name a subpath.
        return createFile(new File(dir.getAbsolutePath() + File.separator + fileName));
    }

    public static File createDir(File dir) {
        if (dir == null) {
            return null;
        }
        if (dir.exists()) {
            return dir;
        }
        try {
            // mkdirs also creates missing parents; it returns false, and this method returns null,
            // when any level cannot be made.
            if (dir.mkdirs()) {
                return dir;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String fileMD5(String file) {
        DigestInputStream dis = null;
        FileInputStream fis = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // The digest is updated as bytes pass through; reading in 256 KiB chunks until end of
            // stream hashes the whole file, and any failure returns null.
            dis = new DigestInputStream(fis, md5);
            byte[] buffer = new byte[256 * 1024];
            while (dis.read(buffer) > 0);
            byte[] digest = dis.getMessageDigest().digest();
            return byteArrayToHex(digest);
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                dis.close();
                fis.close();
            } catch (Exception ex) {
            }
        }
    }

    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // The sign-extended byte is shifted and masked down to its high nibble, so byte 0xA5
            // becomes "a5"; the output is twice the input length.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }

    /**
     * 删除dir目录下修改时间超过modifiedTime秒的文件
     *
     * @param dir          目录
     * @param modifiedTime s
     */
    public static void delFile(File dir, long modifiedTime) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (null == files || files.length == 0) {
                return;
            }

            for (final File file : files) {
                // Age in milliseconds is compared against modifiedTime in seconds: 86400 deletes
                // entries older than 86,400,000 ms. Only the top level is scanned, and
                // subdirectories are included.
                long time = System.currentTimeMillis() - file.lastModified(); // 获取文件修改至今的时长

                if (time > 1000 * modifiedTime) { // 修改时间超过modifiedTime秒
                    L.d("delete file :%s", file.getAbsolutePath());
                    file.delete(); // 删除
                }
            }
        }
    }

    public static boolean exists(String s) {
        return new File(s).exists();
    }

}
