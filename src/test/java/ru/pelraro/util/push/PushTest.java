/*
 * Checks what follows a new-mail push for the fixture's account. Each test waits for the inbox to
 * load its three letters and then calls PushService.newMail with letter m4. It then polls until
 * the list shows four rows, and lays the list out. The tests check the list row, the unread flag,
 * the body that the push prefetch stores in the database, and that opening the letter reuses that
 * body. A last test serves two configurations in turn and reads the smart-reply setting after each
 * fetch.
 */
package ru.pelraro.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import com.j256.ormlite.dao.Dao;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import push.PushService;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.prefetch.PushPrefetch;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.utils.Locator;
import com.my.mail.R;

/** A new-mail push that the push service delivers to the app, and the push prefetch it starts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application shared by the fixture, the push call and the database lookups.
     */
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
    public void aNewMailPushShowsTheLetterUnreadAndPrefetchesItsBody() throws Exception {
        // Builds and sets up the main activity inline, then waits for the pushed letter to appear
        // in its list.
        RecyclerView list = inboxWithPushedLetter(Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains "Hello", ignoring case. One match in
        // row 0 shows the pushed letter is listed first.
        list.findViewHolderForAdapterPosition(0).itemView.findViewsWithText(found, "Hello", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        DatabaseHelper db = Locator.locate(app, DatabaseHelper.class);
        assertTrue(db.messagesDaoOf().queryForEq("_id", "m4").get(0).isUnread());
        Dao<MailMessageContent, Object> bodies = db.getDao(MailMessageContent.class);
        // The prefetch runs in the background, so the test polls for the stored body. Before the
        // body is stored, body() returns null.
        Await.until(() -> body(bodies, "m4") != null);
        assertEquals("Hi Ann", body(bodies, "m4").getBody());
    }

    /** The letter of a new-mail push opens from the list with the body the push prefetch stored, not asked of the server again. */
    @Test
    public void aPrefetchedLetterOpensWithoutASecondBodyRequest() throws Exception {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        RecyclerView list = inboxWithPushedLetter(activity);
        Dao<MailMessageContent, Object> bodies = Locator.locate(app, DatabaseHelper.class).getDao(MailMessageContent.class);
        Await.until(() -> body(bodies, "m4") != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        WebView body = activity.getMailViewFragment().getView().findViewById(R.id.mail_view_body);
        // The web view only records loadDataWithBaseURL once the letter's body has been shown, so
        // the test polls for it.
        Await.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Hi Ann"));
        // Only one readmsg request for m4 reached the server, the prefetch's; opening the letter
        // made none.
        assertEquals(1, mail.server.requests("/cgi-bin/readmsg").stream().filter(r -> "m4".equals(r.params.get("id"))).count());
    }

    /** The inbox's list once the push service delivered letter m4 to it, laid out. */
    private RecyclerView inboxWithPushedLetter(SlideStackActivity activity) throws Exception {
        // Idling runs the list load that the activity posted while starting.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        // Waiting for the first three letters before the push makes the later change to four come
        // from the push, not from the first load.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        PushService.newMail(app, MailApiFixture.LOGIN, mail.box.letter("m4", 0, null, "Dan <dan@mail.example>", "Hello", "Hi Ann", 4000));
        Await.until(() -> list.getAdapter().getItemCount() == 4);
        // Laid out at a fixed 480×800 so the rows have view holders the tests can read and click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** New-mail notifications offer smart replies when the settings turn them on and a single-message push has a reply button. */
    @Test
    public void smartRepliesNeedTheSettingAndAReplyButton() throws Exception {
        // The shared tail closes the config object and the outer JSON for both served
        // configurations.
        String pushTypes = " 'push_types': [{'name': 'single_message', 'buttons': ['reply']}]}}";
        // fetch must follow each serve before isSmartRepliesEnabled reads the setting. The second
        // configuration changes config_v as well as the flag.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'notification_smart_replies': {'enabled': false}," + pushTypes);
        ServedConfig.fetch(app);
        assertFalse(PushPrefetch.isSmartRepliesEnabled(app));
        ServedConfig.serve(app, "{'config_v': '3', 'config': {'notification_smart_replies': {'enabled': true}," + pushTypes);
        ServedConfig.fetch(app);
        assertTrue(PushPrefetch.isSmartRepliesEnabled(app));
    }

    /**
     * Returns the first stored body row for the id, or null when there is none, which is what the
     * waits poll for. A SQLException is turned into an AssertionError, so callers, including the
     * polling lambdas, need not handle the checked exception.
     */
    private static MailMessageContent body(Dao<MailMessageContent, Object> bodies, String id) {
        try {
            return bodies.queryBuilder().where().eq("_id", id).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
