package ru.pelraro.ui.writemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.my.mail.R;
import java.io.File;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.filemanager.widget.CheckableView;
import ru.pelraro.ui.SlideStackActivity;

/** Jobs 7 and 8: the write screen the bottom bar's button opens, and its quick file picker. */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** Job 7: the compose button opens a blank letter. */
    @Test
    public void composeButtonOpensABlankLetter() {
        WriteActivity activity = compose();
        assertEquals("", ((TextView) activity.findViewById(R.id.write_to)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.write_subject)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.write_body)).getText().toString());
    }

    /** Job 8: the quick picker offers the newest photos and videos, a video with its duration; a tick marks a file to attach. */
    @Test
    public void quickPickerTicksARecentPhotoToAttach() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        File photo = media(new File(storage, "DCIM/Camera"), "IMG_1.jpg", 2000);
        File clip = media(new File(storage, "Movies"), "clip.mp4", 3000);
        media(new File(storage, "Documents"), "notes.txt", 4000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");

        WriteActivity activity = compose();
        RecyclerView strip = activity.findViewById(R.id.write_file_picker);
        Await.until(() -> strip.getAdapter().getItemCount() == 3);
        layout(strip);
        View video = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_icon).getVisibility());
        assertEquals("1:2:05", ((TextView) video.findViewById(R.id.video_duration)).getText().toString());
        View picture = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, picture.findViewById(R.id.video_icon).getVisibility());

        picture.performClick();
        layout(strip);
        assertTrue(((CheckableView) strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.folder_foreground)).isChecked());
        assertEquals(Collections.singleton(photo.getAbsolutePath()), activity.getAttachments());
    }

    private WriteActivity compose() {
        SlideStackActivity main = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 200);
    }

    private static File media(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }
}
