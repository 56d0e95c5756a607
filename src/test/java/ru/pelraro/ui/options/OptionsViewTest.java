/*
 * Checks that the drawer header's options act on a served configuration and start the right
 * screens. The test serves and fetches a configuration with the restore feature and its page
 * address, then builds the main activity and binds an OptionsView to a freshly inflated header. It
 * clicks the restore key, and then calls sendFeedback. Each started intent is read from the
 * activity's shadow in the order it was started.
 */
package ru.pelraro.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import ru.pelraro.config.ServedConfig;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.writemail.WriteActivity;

/** The drawer's options under the account header, on the main screen (ui jobs 30, 31). */
@RunWith(RobolectricTestRunner.class)
public class OptionsViewTest {

    /**
     * The application Robolectric creates for the test; the fixture, the served configuration and
     * the OptionsView all work against this one instance.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh fixture with its own server, and stopServer stops that server
        // afterwards.
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** Jobs 31, 30: with the feature on, the restore key opens the configured page for the account; feedback opens a letter to support. */
    @Test
    public void restoreKeyOpensTheConfiguredPageAndFeedbackALetter() throws Exception {
        String restore = mail.server.url() + "/restore";
        // The configuration only takes effect once fetch runs on the next line, and
        // refreshRestoreButton reads it later, so this order of calls is needed.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'restore_by_code_url': '" + restore + "', "
                + "'features': ['leeloo_design', 'new_toolbar', 'drawer_redesign', 'bottom_app_bar', 'restore_by_code']}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        OptionsView options = new OptionsView(app, activity, CommonDataManager.from(app));
        View header = activity.getLayoutInflater().inflate(R.layout.folder_fragment_list_header, null);
        // bindHeader must come before refreshRestoreButton, because the latter sets the visibility
        // of views in the header it was bound to.
        options.bindHeader(header);
        options.refreshRestoreButton();

        View restoreKey = header.findViewById(R.id.restore_key);
        assertEquals(View.VISIBLE, restoreKey.getVisibility());
        restoreKey.performClick();
        // The click's work is posted to the main looper; idling runs it before the started intent
        // is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so the next call gets the feedback
        // intent and not this page again.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(restore, page.getDataString());
        assertEquals(MailApiFixture.LOGIN, page.getStringExtra("account_login"));

        options.sendFeedback();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.action_feedback), feedback.getAction());
        assertTrue(feedback.getBooleanExtra("extra_feedback", false));
        // Resolving through the package manager checks that the feedback action is routed to
        // WriteActivity by the manifest, not just that the intent carries it.
        assertEquals(WriteActivity.class.getName(), feedback.resolveActivity(app.getPackageManager()).getClassName());
    }
}
