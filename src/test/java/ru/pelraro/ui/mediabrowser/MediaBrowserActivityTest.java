/*
 * Creates a photo, a clip and a text file in Robolectric's external storage and opens
 * MediaBrowserActivity. Only the photo and the clip reach its grid: the photo, modified at 2000
 * against the clip's 1000, is at position 0. A tap on it selects it, a long press on the clip
 * opens MediaBrowserPhotoFragment, and the attach menu item returns the chosen paths. media sets
 * the modification times the grid sees.
 */
package ru.pelraro.ui.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.my.mail.R;
import java.io.File;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The gallery shows the device's photos and videos and gives back those chosen. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {

    @Test
    public void galleryReturnsThePhotosChosen() throws Exception {
        // Permission is granted before the activity is built, since setup runs at once and the
        // folders are read from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        File photo = media(new File(storage, "DCIM/Camera"), "IMG_1.jpg", 2000);
        media(new File(storage, "Movies"), "clip.mp4", 1000);
        // The text file is the newest, so a count of 2 shows that non-media files are left out
        // whatever their age.
        media(new File(storage, "Documents"), "notes.txt", 3000);

        MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
        View selector = activity.findViewById(R.id.selector);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The selector, not the grid, is measured and laid out at 480x800, so the grid inside it
        // gets holders and item positions for the touch events.
        selector.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        selector.layout(0, 0, 480, 800);
        assertEquals(2, grid.getAdapter().getItemCount());

        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        long now = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // The tap goes through the selector as raw down and up events at the first item's centre,
        // 50 ms apart, so the selector's own touch handling receives it.
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // A long press on the clip opens the full-size fragment; the looper is drained so the
        // fragment transaction has run before the check.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof MediaBrowserPhotoFragment);

        shadowOf(activity).clickMenuItem(R.id.gallery_attach);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the tapped photo's absolute path comes back in EXT_SELECTED_FILES, so the
        // long-pressed clip must not count as chosen.
        assertEquals(Collections.singletonList(photo.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("EXT_SELECTED_FILES"));
    }

    /**
     * Creates the folder and an empty file and sets its modification time in milliseconds since
     * the epoch; the results of mkdirs and createNewFile are not checked.
     */
    private static File media(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }
}
