/*
 * Builds a Documents folder holding two empty files on the emulated external storage, then drives
 * the browser through its list rows and finish button as a user would. The first run opens the
 * folder, picks report.pdf and reads the chosen paths from the result intent. The second run is
 * started with extra_only_folder; it opens the same folder and reads that folder's path back. The
 * open helper matches rows by the File each list item holds, so the adapter's items must be File
 * objects.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import com.my.mail.R;
import java.io.File;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The file browser gives back the files chosen on the device's storage, or the folder open. */
@RunWith(RobolectricTestRunner.class)
public class MailFileBrowserActivityTest {

    @Test
    public void browserReturnsTheFilesChosenOrTheFolderOpen() throws Exception {
        // The storage permission is granted before any activity is built, so the browser can
        // already list the storage when it is first set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        File report = new File(docs, "report.pdf");
        docs.mkdirs();
        report.createNewFile();
        new File(docs, "notes.txt").createNewFile();

        // setup() runs create, start and resume, so the list is filled before open is first
        // called.
        MailFileBrowserActivity files = Robolectric.buildActivity(MailFileBrowserActivity.class).setup().get();
        open(files, "Documents");
        open(files, "report.pdf");
        files.findViewById(R.id.file_browser_finish).performClick();
        ShadowActivity result = shadowOf(files);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(Collections.singletonList(report.getAbsolutePath()),
                result.getResultIntent().getStringArrayListExtra("EXT_SELECTED_FILES"));

        Intent onlyFolder = new Intent(RuntimeEnvironment.getApplication(), MailFileBrowserActivity.class).putExtra("extra_only_folder", true);
        MailFileBrowserActivity folders = Robolectric.buildActivity(MailFileBrowserActivity.class, onlyFolder).setup().get();
        open(folders, "Documents");
        // Documents holds only two files, so a count of zero shows that folder mode lists no
        // files.
        assertEquals(0, ((ListView) folders.findViewById(R.id.file_browser_list)).getCount());
        folders.findViewById(R.id.file_browser_finish).performClick();
        assertEquals(docs.getAbsolutePath(), shadowOf(folders).getResultIntent().getStringExtra("EXT_FOLDER_FOR_SAVE"));
    }

    /** Taps the row of the file or folder of that name. */
    private static void open(Activity browser, String name) {
        ListView list = browser.findViewById(R.id.file_browser_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
                // The click goes to the list's item listener with position i; the view is null and
                // the row id is the position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row has that name, rather than letting it go on with nothing
        // clicked.
        throw new AssertionError("no " + name);
    }
}
