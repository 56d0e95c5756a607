package ru.pelraro.ui.fragments.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Test
    public void onlyExistingFilesAndKnownContentCountAsAvailable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "attach.txt");
        // createNewFile returns false if the file already exists, so this assertion also fails on
        // a leftover file.
        assertTrue(file.createNewFile());

        assertTrue(UriUtils.isUriAvailable(context, "file://" + file.getAbsolutePath()));
        assertTrue(file.delete());
        assertFalse(UriUtils.isUriAvailable(context, "file://" + file.getAbsolutePath()));
        assertFalse(UriUtils.isUriAvailable(context, "content://no.such.provider/files/1"));
        assertFalse(UriUtils.isUriAvailable(context, "http://example.org/a.png"));
        assertFalse(UriUtils.isUriAvailable(context, file.getAbsolutePath()));
        assertTrue(context.getString(com.my.mail.R.string.app_name).length() > 0);
    }
}
