package com.netease.mpay.oversea.common.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;

/**
 * The login icons, fetched from their URLs, scaled to the size asked and kept in memory.
 */
public class ImageCache {
    private static ImageCache instance;

    /**
     * Holds at most 32 bitmaps, with each size of a URL counted separately. The least recently
     * used goes first.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** The image at the URL at that size, or null when it can't be fetched; blocks while fetching. */
    public Bitmap getBitmap(String url, int width, int height) {
        // For example, "url@64x64". The same URL at another size is fetched again.
        String key = url + "@" + width + "x" + height;
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null) {
            // Runs on the calling thread. On the main thread Android refuses network access, and
            // this returns null.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap fetched = BitmapFactory.decodeStream(in);
                if (fetched == null) {
                    return null;
                }
                // The full-size decoded bitmap is only used to scale from and is not kept.
                bitmap = Bitmap.createScaledBitmap(fetched, width, height, true);
                bitmaps.put(key, bitmap);
            } catch (Exception e) {
                return null;
            }
        }
        return bitmap;
    }

    /** Drops every size kept of the URL's image. */
    public void remove(String url) {
        // snapshot gives a copy, so removing keys during the loop is allowed.
        for (String key : bitmaps.snapshot().keySet()) {
            if (key.startsWith(url + "@")) {
                bitmaps.remove(key);
            }
        }
    }
}
