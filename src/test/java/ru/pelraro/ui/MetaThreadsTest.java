/*
 * Sets up a mail API fixture whose inbox is shown as threads, with folder 5001 flagged meta and
 * holding two newsletter letters. The tests then drive SlideStackActivity through its list,
 * intents, pushes and pull-to-refresh. Each test waits on the mails adapter through rows, which
 * also measures and lays out the RecyclerView so view holders exist. It then compares the
 * adapter's items through items, as a list of kind and id strings. The meta row's intent is fed
 * back through controller.newIntent, because the test itself must deliver it, and the fixture's
 * server is stopped after every test.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.my.mail.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import push.PushService;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

/** The inbox's mixed list of an account that shows threads, with its meta-thread row and the meta-thread folder it opens, and new-mail pushes to it. */
@RunWith(RobolectricTestRunner.class)
public class MetaThreadsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        // A new fixture for each test, so letters added by one test never reach the next;
        // stopServer stops its server.
        mail = new MailApiFixture(app);
        mail.box.threads = true;
        // Folder 5001 is flagged meta; the tests expect it as the single row meta 5001 at the top
        // of the inbox.
        mail.box.folder(5001, "Newsletters").meta = true;
        mail.box.letter("n1", 5001, null, "News <news@a.example>", "Issue 1", "One", 4000);
        // Times 4000 and 5000 make n2 the later letter, which is why the domains read b.example
        // before a.example and the folder lists n2 first.
        mail.box.letter("n2", 5001, null, "News <news@b.example>", "Issue 2", "Two", 5000).unread = false;
        // Threads are also turned on in the app's own settings for the fixture login, alongside
        // the server's threads flag.
        ThreadPreferenceActivity.setThreadsEnabled(app, new MailboxProfile(MailApiFixture.LOGIN), true);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** The inbox shows the newsletters folder as one row of its senders' domains; a tap opens the folder's letters, Back returns to the inbox. */
    @Test
    public void metaThreadRowOpensItsFolderAndBackReturnsToTheInbox() throws Exception {
        // A launcher intent, like the one a home screen tap sends, limited to this app's package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<SlideStackActivity> controller = Robolectric.buildActivity(SlideStackActivity.class, launcher).setup();
        SlideStackActivity activity = controller.get();
        // Waits for three rows: the meta row, thread t1 and letter m3.
        RecyclerView list = rows(activity, 3);
        assertEquals(list("meta 5001", "thread t1", "letter m3"), items(activity));
        View metaRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("b.example, a.example", ((TextView) metaRow.findViewById(R.id.metathread_domains)).getText().toString());
        // Without the subjects config used in the next test, the row shows domains and hides the
        // subjects block.
        assertEquals(View.GONE, metaRow.findViewById(R.id.metathread_subjects).getVisibility());
        // the stored items stand in the inbox by their references, latest first
        List<MailEntityReference> references = Locator.locate(app, DatabaseHelper.class).referencesDaoOf().queryBuilder()
                .orderBy("sort_token", false).where().eq("container_id", "0").query();
        // Each reference becomes its type and id, for example META_THREAD 5001, so that the stored
        // order can be compared with the list's order.
        List<String> referenced = new ArrayList<>();
        for (MailEntityReference reference : references) {
            referenced.add(reference.getEntityType() + " " + reference.getEntityId());
        }
        assertEquals(list("META_THREAD 5001", "THREAD t1", "MESSAGE m3"), referenced);

        // A tap starts an activity instead of switching the list in place, so the intent is read
        // from the shadow's started activities.
        metaRow.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.action_open_meta_thread_folder), open.getAction());
        assertEquals(5001L, open.getLongExtra("extra_meta_thread_folder", 0));
        // Robolectric does not deliver the started intent, so it is handed to the same activity
        // through onNewIntent.
        controller.newIntent(open);
        // Runs the work posted to the main looper after the new intent, before the rows are
        // counted.
        ShadowLooper.idleMainLooper();
        rows(activity, 2);
        assertEquals(list("letter n2", "letter n1"), items(activity));
        assertTrue(activity.isMetaThreadsMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meta_threads_toolbar).getVisibility());
        // The title is polled rather than asserted at once, so the test waits for it to be set.
        Await.until(() -> "Newsletters".equals(String.valueOf(activity.getSupportActionBar().getTitle())));

        // Back in meta-thread mode returns to the inbox list instead of finishing the activity;
        // the checks that follow confirm both.
        activity.onBackPressed();
        rows(activity, 3);
        assertEquals("meta 5001", items(activity).get(0));
        assertFalse(activity.isMetaThreadsMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coordinator_bottom_app_bar).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** With subjects on, the row shows the last subject of each of its (up to three) senders. */
    @Test
    public void metaThreadRowShowsItsSendersSubjects() throws Exception {
        // The served config turns subjects on, and fetch loads it before the activity is built, so
        // the first row is drawn with subjects.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'metathread_subjects_enabled': true}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        View metaRow = rows(activity, 3).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, metaRow.findViewById(R.id.metathread_domains).getVisibility());
        // Senders come latest first: n2 from b.example at 5000, then n1 from a.example at 4000.
        // With two senders the third line stays gone.
        assertEquals("b.example: Issue 2", ((TextView) metaRow.findViewById(R.id.first_metathread_subject)).getText().toString());
        assertEquals("a.example: Issue 1", ((TextView) metaRow.findViewById(R.id.second_metathread_subject)).getText().toString());
        assertEquals(View.GONE, metaRow.findViewById(R.id.third_metathread_subject).getVisibility());
    }

    /** The folder's action without its folder leaves the inbox as it is, with its bottom bar, and Back leaves the app. */
    @Test
    public void openingWithoutAFolderKeepsTheInbox() {
        // The action carries no extra_meta_thread_folder, so no folder id reaches the activity.
        Intent intent = new Intent(app.getString(R.string.action_open_meta_thread_folder));
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        rows(activity, 3);
        assertFalse(activity.isMetaThreadsMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coordinator_bottom_app_bar).getVisibility());
        // Checking for not VISIBLE accepts both GONE and INVISIBLE.
        assertTrue(activity.findViewById(R.id.meta_threads_toolbar).getVisibility() != View.VISIBLE);
    }

    /**
     * Pushes of a thread's third letter and of a letter alone leave the inbox's meta-thread and thread rows;
     * a pull lists the new letter and the thread's three, and the pushed letter opens with its prefetched body.
     */
    @Test
    public void pushesKeepTheThreadRowsAndAPullListsTheNewLetters() throws Exception {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        rows(activity, 3);
        // m4 joins thread t1 at time 4500; waiting for its row in MailMessageContent shows the
        // push prefetched its body.
        PushService.newMail(app, MailApiFixture.LOGIN, mail.box.letter("m4", 0, "t1", "Bob <bob@mail.example>", "Re: Lunch", "Two then", 4500));
        RuntimeExceptionDao<MailMessageContent, Object> bodies = new RuntimeExceptionDao<>(Locator.locate(app, DatabaseHelper.class).getDao(MailMessageContent.class));
        Await.until(() -> !bodies.queryForEq("_id", "m4").isEmpty());
        // m5 stands alone at 6000, later than every other letter.
        PushService.newMail(app, MailApiFixture.LOGIN, mail.box.letter("m5", 0, null, "Dan <dan@mail.example>", "Hello", "Hi Ann", 6000));
        Await.until(() -> !bodies.queryForEq("_id", "m5").isEmpty());
        ShadowLooper.idleMainLooper();
        // The pushes by themselves leave the list's items unchanged until a refresh.
        assertEquals(list("meta 5001", "thread t1", "letter m3"), items(activity));

        pullToRefresh(activity);
        RecyclerView list = rows(activity, 4);
        // m5 at 6000 is the latest item, so it comes first, above the meta row.
        assertEquals(list("letter m5", "meta 5001", "thread t1", "letter m3"), items(activity));
        // Item 2 is thread t1, whose letter count now includes the pushed m4.
        assertEquals(3, ((MailThreadRepresentation) (Object) activity.getMailsFragment().getMailsAdapter().getItems().get(2)).getMessagesCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        WebView body = activity.getMailViewFragment().getView().findViewById(R.id.mail_view_body);
        Await.until(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Hi Ann"));
        // Exactly one readmsg request for m5 means the body shown came from the push's prefetch,
        // not from a second load.
        assertEquals(1, mail.server.requests("/cgi-bin/readmsg").stream().filter(r -> "m5".equals(r.params.get("id"))).count());
    }

    /** Pulls the list down far enough to refresh it. */
    static void pullToRefresh(SlideStackActivity activity) {
        SwipeRefreshLayout pull = activity.findViewById(R.id.swipe_refresh_layout);
        // A 480 by 800 layout makes the touch coordinates below fall inside the view.
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 800);
        // Drags down at x 240 from y 100 to y 700 in steps of 100: DOWN at 100, MOVE from 200 to
        // 600 and UP at 700, a pull of 600 pixels. The event time equals y.
        for (int y = 100; y <= 700; y += 100) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : y < 700 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            pull.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 240, y, 0));
        }
        // Robolectric draws no frames: the spinner's move into place is ended as its last frame would end it
        ReflectionHelpers.callInstanceMethod(pull.getChildAt(1), "onAnimationEnd");
    }

    /**
     * Waits until the adapter is attached and holds count items, then lays the list out so that
     * findViewHolderForAdapterPosition returns holders.
     */
    private static RecyclerView rows(SlideStackActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> list.getAdapter() != null && activity.getMailsFragment().getMailsAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The kinds and ids of the list's items. */
    private static List<String> items(SlideStackActivity activity) {
        List<String> items = new ArrayList<>();
        for (Object item : activity.getMailsFragment().getMailsAdapter().getItems()) {
            if (item instanceof MetaThread) {
                items.add("meta " + ((MetaThread) item).getFolderId());
            } else if (item instanceof MailThreadRepresentation) {
                items.add("thread " + ((MailThreadRepresentation) item).getMailThreadId());
            } else {
                items.add("letter " + ((MailMessage) item).getId());
            }
        }
        return items;
    }

    /**
     * A plain ArrayList of the given strings, which assertEquals compares with items by List
     * equality.
     */
    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
