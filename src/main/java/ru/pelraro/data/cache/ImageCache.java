/*
 * Decodes drawable resources on the default scheduler, stores each in a SparseArray keyed by
 * resource id, and reports it to the callback on the main thread.
 */
package ru.pelraro.data.cache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.view.ImageLoadCallback;

/** The app's pictures decoded once and kept in memory; a picture is decoded off the main thread. */
public class ImageCache {

    /**
     * The application context is kept so the cache does not hold an activity alive.
     */
    private final Context context;
    private final SparseArray<BitmapDrawable> images = new SparseArray<>();

    public ImageCache(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The picture when it is decoded already, else null. */
    public synchronized BitmapDrawable get(int drawableRes) {
        return images.get(drawableRes);
    }

    public void load(final int drawableRes, final ImageLoadCallback callback) {
        // Every call decodes again and replaces any picture already stored for that id.
        CommandContext.defaultScheduler().execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable image = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), drawableRes));
                // Writes lock the same monitor as get, so readers on other threads see a complete
                // entry.
                synchronized (ImageCache.this) {
                    images.put(drawableRes, image);
                }
                // The callback runs only after the picture is stored, so get returns it from then
                // on.
                CommandContext.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(image);
                    }
                });
            }
        });
    }
}
