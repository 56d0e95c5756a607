package ru.pelraro.ui.writemail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.my.mail.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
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
}
