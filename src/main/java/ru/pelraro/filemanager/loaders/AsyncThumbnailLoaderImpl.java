/*
 * load first tags the view with its path and serves a cached bitmap at once. Otherwise it runs a
 * DecodeThumbnail command through the arbiter and handles the result on the main thread. The
 * decode reads only the image bounds, picks a power-of-two sample size, then decodes, and tries a
 * video frame when the bounds are unreadable. load reads the cache without a check, so setCache
 * must come first.
 */
package ru.pelraro.filemanager.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailCache;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailSizeListener;
import ru.pelraro.utils.Locator;

/**
 * Decodes a photo (or takes a video's frame) no bigger than needed, on the arbiter's thumbnails
 * thread; a view recycled for another file meanwhile is left alone.
 */
public class AsyncThumbnailLoaderImpl implements AsyncThumbnailLoader {

    private final ArbiterContext arbiter;
    private ThumbnailCache cache;

    private AsyncThumbnailLoaderImpl(Context context) {
        arbiter = Locator.locate(context, ArbiterContext.class);
    }

    public static AsyncThumbnailLoader from(Context context) {
        return new AsyncThumbnailLoaderImpl(context);
    }

    @Override
    public void setCache(ThumbnailCache cache) {
        this.cache = cache;
    }

    @Override
    public void load(final String path, final ImageView view, int maxWidth, final int maxHeight, final ThumbnailSizeListener sizeListener) {
        // The tag records which path the view waits for; a later load on the same recycled view
        // overwrites it, and the callback compares against it.
        view.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            show(cached, view, maxHeight, sizeListener);
            return;
        }
        new DecodeThumbnail(path, maxWidth, maxHeight).execute(arbiter).observe(CommandContext.mainThread(), new Command2.CommandCallback<Bitmap>() {
            @Override
            public void onDone(Bitmap thumbnail) {
                if (thumbnail != null) {
                    cache.put(path, thumbnail);
                    // A stale result still goes into the cache but is not shown when the view now
                    // waits for another path.
                    if (path.equals(view.getTag())) {
                        show(thumbnail, view, maxHeight, sizeListener);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    private static void show(Bitmap thumbnail, ImageView view, int maxHeight, ThumbnailSizeListener sizeListener) {
        view.setImageBitmap(thumbnail);
        // The reported width is scaled to maxHeight, keeping the aspect ratio, and multiplying
        // before dividing keeps integer precision; a 400×300 bitmap with maxHeight 150 gives
        // 200×150.
        sizeListener.onSizeReady(thumbnail.getWidth() * maxHeight / thumbnail.getHeight(), maxHeight);
    }

    private static class DecodeThumbnail extends BaseMailCommand<String, Bitmap> {
        private final int maxWidth;
        private final int maxHeight;

        DecodeThumbnail(String path, int maxWidth, int maxHeight) {
            super(path);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Nullable
        @Override
        protected Bitmap onExecute(Command selector) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getParams(), options);
            // Non-positive sizes mean BitmapFactory could not read the file as an image, so a
            // video frame is tried instead.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return videoFrame(getParams());
            }
            options.inSampleSize = 1;
            // Doubles while one more halving would still leave either side at or above its bound;
            // for 4000×3000 with bounds 300×300 the sample goes 2, 4, 8 and stops, because
            // 4000/16=250 and 3000/16=187 are both below 300, giving about 500×375.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(getParams(), options);
        }

        @Override
        protected CodeExecutor selectCodeExecutor(Command selector) {
            return selector.getExecutor("THUMBNAILS");
        }

        @Nullable
        private static Bitmap videoFrame(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                return retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing was opened
                }
            }
        }
    }
}
