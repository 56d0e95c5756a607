package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.LruCache;

/** The thumbnails already loaded, by their file's path, kept in a bitmap cache shared with other pictures. */
public class ThumbnailCache {

    /**
     * The prefix keeps thumbnail keys apart from other entries in the shared cache;
     * "/sdcard/a.jpg" is stored as "thumbnail:/sdcard/a.jpg".
     */
    private static final String PREFIX = "thumbnail:";
    private final LruCache<String, Bitmap> bitmapCache;

    public ThumbnailCache(LruCache<String, Bitmap> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Nullable
    public Bitmap get(String path) {
        // LruCache returns null for a path that is not cached, or no longer cached.
        return bitmapCache.get(PREFIX + path);
    }

    public void put(String path, Bitmap thumbnail) {
        bitmapCache.put(PREFIX + path, thumbnail);
    }
}
