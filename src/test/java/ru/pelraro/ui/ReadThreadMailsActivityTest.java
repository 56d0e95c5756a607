/*
 * Covers the thread screen over a MailApiFixture mailbox whose thread t1 holds letters m1 and m2
 * and whose inbox also holds m3. The thread screen can be opened directly from a hand-built
 * intent, or from the main screen once startWithThreads has turned threads on both for the fixture
 * and for the account. openThread takes the intent that the main screen starts, checks how it
 * resolves, builds the thread screen from it and waits for its two letters. act presses toolbar
 * items by title. Results are checked on the server's letters and, through letter, in the app's
 * local database.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import com.my.mail.R;
import mailserver.Mailbox;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.HeaderRecyclerAdapter;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

/**
 * The screen of a thread lists its letters, and a tap opens one (read); with threads on, the main
 * screen lists the threads and opens one there, and the thread's toolbar acts on its letters.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadThreadMailsActivityTest {

    /**
     * The Robolectric application, used both for the fixture and for resolving intents against the
     * manifest.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        // A new fixture, and so a new mailbox, for every test. Folders that a test needs, such as
        // the trash, are added at the start of that test.
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    @Test
    public void threadListsItsLettersAndOpensOne() {
        // A thread representation built by hand. Only the id, account and subject are set, which
        // is enough for the screen to load the thread's letters from the account.
        MailThread thread = new MailThread();
        thread.setId("t1");
        thread.setAccountName(MailApiFixture.LOGIN);
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setMailThread(thread);
        representation.setSubject("Lunch on Friday");
        // The cast chooses the Parcelable overload of putExtra, which is how the screen reads the
        // representation back.
        Intent intent = new Intent(app.getString(R.string.action_view_thread)).setPackage(app.getPackageName())
                .putExtra("thread_representation", (android.os.Parcelable) representation);
        // The implicit action must resolve to this activity through the manifest, as the launch
        // from the main screen will need.
        assertEquals(ReadThreadMailsActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ReadThreadMailsActivity activity = Robolectric.buildActivity(ReadThreadMailsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.read_fragment_container) instanceof MailViewFragment);
        // A tap on the first row makes m2 read on the server, which shows that the first row is
        // m2. The check on m1 shows that only the letter opened is read.
        Await.until(() -> !mail.box.letters.get("m2").unread);
        assertTrue(mail.box.letters.get("m1").unread);
    }

    /**
     * Threads on: the inbox shows a row per thread, a tap opens the thread's letters, and its
     * toolbar's Delete moves them to the trash; a thread of one letter opens the letter.
     */
    @Test
    public void threadsListOpensAThreadWhoseToolbarDeletesIt() {
        // Without a trash folder on the server, the delete is refused, as
        // refusedDeleteKeepsTheThread shows.
        mail.box.folder(500002, "Trash");
        SlideStackActivity main = startWithThreads();
        // Two rows: the thread t1 and the single letter m3.
        RecyclerView list = rows(main, 2);
        View thread = list.findViewHolderForAdapterPosition(0).itemView;
        // The count column shows the thread's two letters.
        assertEquals(Arrays.asList("Lunch on Friday", "Bob <bob@mail.example>", "2"), Arrays.asList(text(thread, R.id.subject), text(thread, R.id.from), text(thread, R.id.count)));
        View letter = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Weekly digest", text(letter, R.id.subject));

        ReadThreadMailsActivity screen = openThread(main, thread);
        // No Archive entry appears, because this account has no archive folder.
        assertEquals(Arrays.asList("Flag all", "Move to folder", "Mark as spam", "Delete"), titles(screen));
        act(screen, "Delete");
        // Both letters of the thread must reach the trash on the server. The local copy is checked
        // after the screen closes.
        Await.until(() -> mail.box.letters.get("m1").folder == 500002 && mail.box.letters.get("m2").folder == 500002);
        Await.until(screen::isFinishing);
        assertEquals(500002, letter("m1").getFolderId());
        // Once the thread has gone, the main list has only m3 left.
        View single = rows(main, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Weekly digest", text(single, R.id.subject));

        // a thread of one letter opens the letter itself
        single.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isMailViewVisible());
        // No activity is started: a one-letter thread opens in the main screen's own letter view.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The toolbar flags the thread's letters (here and on the server) and moves them to the folder chosen; with an archive folder it offers Archive too. */
    @Test
    public void threadToolbarFlagsTheLettersAndMovesThemToAFolder() {
        mail.box.folder(500005, "Archive");
        // the folder chooser's request code takes Facebook's, which its provider starts in a full build
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
        SlideStackActivity main = startWithThreads();
        // the folders drawer brings the account's folders, the archive among them
        main.findViewById(R.id.bottom_hamburger).performClick();
        Await.until(() -> CommonDataManager.from(app).isArchiveAvailable());
        ReadThreadMailsActivity screen = openThread(main, rows(main, 2).findViewHolderForAdapterPosition(0).itemView);
        assertEquals(Arrays.asList("Flag all", "Move to folder", "Mark as spam", "Archive", "Delete"), titles(screen));

        act(screen, "Flag all");
        Await.until(() -> mail.box.letters.get("m1").flagged && mail.box.letters.get("m2").flagged);
        assertTrue(letter("m2").isFlagged());
        // Flagging leaves the screen open, while a move closes it.
        assertFalse(screen.isFinishing());

        act(screen, "Move to folder");
        DialogFragment folders = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("move_thread");
        ListView names = ((AlertDialog) folders.getDialog()).getListView();
        // The chooser is filled asynchronously. The wait ends once it lists three names.
        Await.until(() -> names.getAdapter().getCount() == 3);
        int work = 0;
        // Finds the list position of "Work" by its label. If the label were missing, the loop
        // would run off the end of the adapter and throw.
        while (!"Work".equals(names.getAdapter().getItem(work))) {
            work++;
        }
        names.performItemClick(null, work, 0);
        // Folder 7 is the fixture's Work folder, the one chosen above.
        Await.until(() -> mail.box.letters.get("m1").folder == 7 && mail.box.letters.get("m2").folder == 7);
        Await.until(screen::isFinishing);
        // m3 does not belong to the thread, so the move leaves it in the inbox, folder 0.
        assertEquals(0, mail.box.letters.get("m3").folder);
    }

    /** A delete the server refuses (the account has no trash there) leaves the letters where they are and the screen open. */
    @Test
    public void refusedDeleteKeepsTheThread() {
        SlideStackActivity main = startWithThreads();
        ReadThreadMailsActivity screen = openThread(main, rows(main, 2).findViewHolderForAdapterPosition(0).itemView);
        act(screen, "Delete");
        // The move may reach the server through either endpoint, so the wait ends when either one
        // has a request.
        Await.until(() -> !mail.server.requests("/cgi-bin/movemsg").isEmpty() || !mail.server.requests("/api/v1/messages/move").isEmpty());
        // Lets the app handle the refusal before the checks, so a screen that stayed open is not
        // just one that had not yet finished.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        // The local letter keeps folder 0, and both rows stay in the main list.
        assertEquals(0, letter("m1").getFolderId());
        assertEquals(2, rows(main, 2).getAdapter().getItemCount());
    }

    /** A thread of the same id in another account stays out of this account's delete: its letters go to the trash. */
    @Test
    public void deleteTakesThisAccountsThreadOnly() {
        // A second account, whose server mailbox holds letter b1 with the same thread id, t1, as
        // the first account's thread.
        Account bob = new Account("bob@gmail.com", "com.my.mail");
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(bob, null, null);
        Authenticator.getAccountManagerWrapper(app).setAuthToken(bob, "ru.pelraro", "b0b");
        Mailbox bobs = mail.server.mailbox(bob.name, "b0b");
        bobs.folder(0, "Inbox");
        bobs.letter("b1", 0, "t1", "Carol <carol@mail.example>", "Trip", "Tickets", 4000);
        mail.box.folder(500002, "Trash");
        SlideStackActivity main = startWithThreads();
        View bar = main.findViewById(R.id.coordinator_bottom_app_bar);
        rows(main, 2);
        // Swiping right on the bottom bar switches account. The wait for b1 in the local database
        // shows that the second account has synced before the app switches back.
        AccountsDrawerTest.swipeRight(bar);
        Await.until(() -> letter("b1") != null);
        AccountsDrawerTest.swipeRight(bar);
        // The thread must be opened under the fixture's account again, so its login has to be
        // active first.
        Await.until(() -> MailApiFixture.LOGIN.equals(CommonDataManager.from(app).getActiveLogin()));
        ReadThreadMailsActivity screen = openThread(main, rows(main, 2).findViewHolderForAdapterPosition(0).itemView);
        act(screen, "Delete");
        Await.until(screen::isFinishing);
        assertEquals(500002, mail.box.letters.get("m1").folder);
        // b1 shares t1 but stays in folder 0, so the delete reached only the active account's
        // letters.
        assertEquals(0, letter("b1").getFolderId());
    }

    /** A letter deleted from the inbox's mixed list (the rows of the inbox's references) leaves it. */
    @Test
    public void letterDeletedFromTheMixedListLeavesIt() {
        mail.box.folder(500002, "Trash");
        SlideStackActivity main = startWithThreads();
        // Row 1 is the single letter m3. A long press puts the list into edit mode with it
        // selected.
        rows(main, 2).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        // performIdentifierAction returns false when the item is missing or disabled, so this also
        // checks that Delete is available.
        assertTrue(main.getTabletLandscapeToolbar().getMenu().performIdentifierAction(R.id.toolbar_action_delete, 0));
        Await.until(() -> mail.box.letters.get("m3").folder == 500002);
        // HeaderRecyclerAdapter wraps the list's own adapter. The single row left must be the
        // representation of thread t1.
        assertEquals("t1", ((MailThreadRepresentation) ((HeaderRecyclerAdapter<?>) rows(main, 1).getAdapter()).getAdapter().getItemAt(0)).getMailThreadId());
    }

    /**
     * Both the fixture's threads flag and the account's thread preference are set before the
     * activity is built, because the main screen reads them when it is created.
     */
    private SlideStackActivity startWithThreads() {
        mail.box.threads = true;
        ThreadPreferenceActivity.setThreadsEnabled(app, new MailboxProfile(MailApiFixture.LOGIN), true);
        SlideStackActivity main = Robolectric.buildActivity(SlideStackActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the row; the screen it asks for, as the app resolves and starts it. */
    private ReadThreadMailsActivity openThread(SlideStackActivity main, View row) {
        // A row click starts an activity. The shadow hands over its intent, because Robolectric
        // records the start but does not launch the screen.
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(app.getString(R.string.action_view_thread), intent.getAction());
        assertEquals(ReadThreadMailsActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ReadThreadMailsActivity screen = Robolectric.buildActivity(ReadThreadMailsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView letters = screen.findViewById(R.id.mails_list);
        // The thread screen is returned only once its two letters are listed.
        Await.until(() -> letters.getAdapter() != null && letters.getAdapter().getItemCount() == 2);
        return screen;
    }

    /**
     * Waits for the main list to reach the given count, running the looper on each poll. It then
     * lays the list out at 480x800 so that its view holders are bound.
     */
    private static RecyclerView rows(SlideStackActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Menu menu(ReadThreadMailsActivity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Toolbar titles in menu order, which the asserts compare in full.
     */
    private static List<String> titles(ReadThreadMailsActivity screen) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(screen).size(); i++) {
            titles.add(menu(screen).getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Clicks the first item whose title matches and then runs the looper. It fails with an
     * AssertionError if the toolbar has no such item.
     */
    private static void act(ReadThreadMailsActivity screen, String title) {
        for (int i = 0; i < menu(screen).size(); i++) {
            if (menu(screen).getItem(i).getTitle().toString().equals(title)) {
                shadowOf(screen).clickMenuItem(menu(screen).getItem(i).getItemId());
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the toolbar");
    }

    /**
     * Looks the letter up by _id in the app's local database. It returns null while the letter has
     * not synced yet, and the wait on b1 relies on that.
     */
    private MailMessage letter(String id) {
        try {
            return Locator.locate(app, DatabaseHelper.class).messagesDaoOf().queryBuilder().where().eq("_id", id).queryForFirst();
        } catch (java.sql.SQLException e) {
            // SQLException is checked, so it is wrapped for use inside the wait lambdas.
            throw new IllegalStateException(e);
        }
    }
}
