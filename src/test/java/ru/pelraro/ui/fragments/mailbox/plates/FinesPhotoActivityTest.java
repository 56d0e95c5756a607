/*
 * Starts FinesPhotoActivity with one photo URL served by the fixture's server and waits until the
 * image view has a drawable. It then grants storage permission and taps save. The copy in public
 * Downloads must reach the length of the cached file, whose name comes from the URL's hash.
 * Finally it taps share and checks that the chooser wraps a send intent whose stream is a content
 * URI pointing at that cached file.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.my.mail.R;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.FinesPhotoActivity;
import ru.pelraro.ui.fragments.view.ImageTransformerView;

/** A fine's photo is fetched and shown, saved to the downloads and shared. */
@RunWith(RobolectricTestRunner.class)
public class FinesPhotoActivityTest {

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

    @Test
    public void thePhotoShowsAndIsSavedAndShared() {
        // A picture the stand-in serves (a barcode PNG) stands for the camera's photo.
        String url = mail.server.url() + "/api/offline/barcode?code=FINE42";
        // The URLs travel as a String array extra, and here the array holds a single photo.
        FinesPhotoActivity activity = Robolectric.buildActivity(FinesPhotoActivity.class, new Intent(app, FinesPhotoActivity.class)
                .putExtra(FinesPhotoActivity.LOADED_URLS_EXTRA, new String[]{url})).setup().get();
        ImageTransformerView image = activity.findViewById(R.id.image);
        // The photo is fetched asynchronously, so the test waits for a drawable.
        Await.until(() -> image.getDrawable() != null);

        // The permission is granted just before saving, so the copy into the public Downloads
        // directory can be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.toolbar_action_save_photo);
        // The cached file is "Fine_" plus the absolute hashCode of the URL, with a .jpeg
        // extension, in the external cache directory. The Downloads copy keeps the same name.
        File cached = new File(app.getExternalCacheDir(), "Fine_" + Math.abs(url.hashCode()) + ".jpeg");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), cached.getName());
        // The copy is compared to the cached file by length only.
        Await.until(() -> saved.length() == cached.length());

        shadowOf(activity).clickMenuItem(R.id.toolbar_action_share);
        // Sharing starts a chooser, and the actual send intent is inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".files", and the path maps the cache directory
        // to "cache/" followed by the file name.
        assertEquals("content://" + app.getPackageName() + ".files/cache/" + cached.getName(), photo.toString());
    }
}
