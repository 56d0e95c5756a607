/*
 * Turns the list that GalleryMediaFragment.findMedia builds into ThumbnailViewModel entries for
 * the first files. Each file is probed with MediaMetadataRetriever first: a positive duration
 * makes it a video with size, rotation and length in seconds. Anything else falls back to the
 * image bounds and the EXIF orientation, and the aspect ratio is corrected for rotation.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;

/** The photos and videos of the device's storage, newest first, as the quick file picker shows them. */
public class ThumbnailSource {

    private final Context context;

    public ThumbnailSource(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    /** Whether the app may read the device's storage. */
    public boolean isPermitted() {
        return Permission.WRITE_EXTERNAL_STORAGE.isGranted(context);
    }

    /** The newest files, at most the limit; read on the calling thread. */
    public List<ThumbnailViewModel> getThumbnails(int limit) {
        // The whole storage is walked and sorted before the limit applies, so a small limit does
        // not shorten the walk.
        List<File> media = GalleryMediaFragment.findMedia();
        List<ThumbnailViewModel> thumbnails = new ArrayList<>();
        for (int i = 0; i < media.size() && i < limit; i++) {
            // Ids are 1-based positions in the newest-first order.
            thumbnails.add(thumbnail(i + 1, media.get(i).getAbsolutePath()));
        }
        return thumbnails;
    }

    /** A video when it has a duration, else a photo. */
    private static ThumbnailViewModel thumbnail(long id, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration reads as 0 through number, which sends the file down the photo
            // path.
            long duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (duration > 0) {
                int orientation = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int width = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // Duration is in milliseconds and is turned into whole seconds of at least 1, so
                // 400 ms gives 1 and 2500 ms gives 2.
                return new ThumbnailViewModel(id, path, ratio(width, height, orientation), orientation, Math.max(1, duration / 1000L));
            }
        } catch (RuntimeException e) {
            // not a video
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing was opened
            }
        }
        // Reached for non-videos and when the retriever threw; an unreadable file leaves
        // non-positive sizes, which ratio turns into 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int orientation = photoOrientation(path);
        return new ThumbnailViewModel(id, path, ratio(options.outWidth, options.outHeight, orientation), orientation, 0);
    }

    private static float ratio(int width, int height, int orientation) {
        if (width <= 0 || height <= 0) {
            return 1f;
        }
        // A rotation of 90 or 270 swaps the sides: 1920×1080 at 90 gives 1080/1920 = 0.5625, while
        // 0 or 180 keep 1920/1080 ≈ 1.78.
        return orientation % 180 == 0 ? (float) width / height : (float) height / width;
    }

    private static int photoOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static int number(String value) {
        // Absent metadata reads as 0; a non-numeric value throws NumberFormatException, a
        // RuntimeException that ends the video path in thumbnail.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
