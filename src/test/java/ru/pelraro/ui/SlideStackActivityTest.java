/*
 * Tests the main screen over a mailbox that setUp extends with a Newsletters folder (5001, letters
 * n1 and n2), a Trash folder (500002) and a Work letter w1 in folder 7. Next to the fixture's
 * inbox letters, m2, m1 and m3 in list order, these support checks on folder switching, the
 * meta-thread view, edit-mode actions, search, the app's startup requests, the privacy prompt and
 * in-app updates. A test that needs extra features serves and fetches a configuration before
 * calling open. subjectsList and row lay out the list at 480x800 before any view holder is used.
 * Results are checked on the server's letters and on the local rows read through letter.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.FacebookSdk;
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
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.utils.Locator;
import store.AppStore;

/** The main screen over the mail API stand-in's mailbox (ui jobs 1, 2, 3, 6, 34, 35, 51). */
@RunWith(RobolectricTestRunner.class)
public class SlideStackActivityTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * Made new in startServer, so the letters and folders added there are the same at the start of
     * every test.
     */
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        // The meta-thread intent points at this folder id.
        mail.box.folder(5001, "Newsletters");
        // The trash folder that delete-all and the other delete actions move letters into.
        mail.box.folder(500002, "Trash");
        mail.box.letter("n1", 5001, null, "News <news@a.example>", "Issue 1", "One", 4000);
        mail.box.letter("n2", 5001, null, "News <news@b.example>", "Issue 2", "Two", 5000);
        // Folder 7 is the Work folder that the move tests choose by name.
        mail.box.letter("w1", 7, null, "Boss <boss@mail.example>", "Report", "Due", 6000);
    }

    @After
    public void stopServer() {
        mail.server.stop();
        // The store's update flag is static, so it is reset here to keep
        // inAppUpdateInstallsFromTheSnackbar from affecting later tests.
        AppStore.setUpdateAvailable(false);
    }

    /** The launcher shows the inbox; another folder's list replaces it, and Back returns to the inbox. */
    @Test
    public void launcherShowsTheInboxAndBackReturnsToIt() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher intent must resolve to this activity through the manifest.
        assertEquals(SlideStackActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        SlideStackActivity activity = open(launcher);
        // The inbox order is m2, m1, m3. Other tests rely on these row positions.
        assertEquals(list("Re: Lunch on Friday", "Lunch on Friday", "Weekly digest"), subjects(activity, 3));
        assertEquals("Inbox", activity.getSupportActionBar().getTitle().toString());

        activity.onFolderSelected(7L);
        assertEquals(list("Report"), subjects(activity, 1));
        activity.onBackPressed();
        // Back from another folder must return to the inbox and not close the app.
        assertFalse(activity.isFinishing());
        assertEquals(3, subjects(activity, 3).size());
    }

    /** A meta-thread folder's letters with its mass-operations toolbar in place of the bottom bar, until Back. */
    @Test
    public void metaThreadFolderShowsItsToolbarUntilBack() {
        SlideStackActivity activity = open(metaThreadIntent());
        // Only the two letters of folder 5001 are listed.
        assertEquals(list("Issue 2", "Issue 1"), subjects(activity, 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meta_threads_toolbar).getVisibility());
        assertTrue(activity.isMetaThreadsMode());

        activity.onBackPressed();
        assertEquals(3, subjects(activity, 3).size());
        assertFalse(activity.isMetaThreadsMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coordinator_bottom_app_bar).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** Edit mode, then mark all read (here, then on the server) and delete all (on the server, then here). */
    @Test
    public void massOperationsMarkAllReadAndDeleteAll() throws Exception {
        SlideStackActivity activity = open(metaThreadIntent());
        subjects(activity, 2);
        MassOperationsToolBar toolbar = activity.findViewById(R.id.meta_threads_toolbar);
        // Selecting Edit from the mass-operations menu turns on the list's edit mode.
        menuItem(toolbar, "Edit");
        assertTrue(activity.getMailsFragment().isInEditMode());

        TextView markAllRead = toolbar.findViewById(R.id.main_button);
        assertEquals("Mark all read", markAllRead.getText().toString());
        markAllRead.performClick();
        // Marks all read locally first, as the wait shows, and leaves edit mode.
        Await.until(() -> !letter("n1").isUnread());
        assertFalse(letter("n2").isUnread());
        assertFalse(activity.getMailsFragment().isInEditMode());
        Await.until(() -> !mail.box.letters.get("n1").unread && !mail.box.letters.get("n2").unread);
        // The CHANGE_READ bit stays set on the local row until the server has taken the change, so
        // a cleared bit means the change has synced.
        Await.until(() -> (letter("n2").getChanges() & MailMessage.CHANGE_READ) == 0);

        menuItem(toolbar, "Delete all");
        Await.until(() -> letter("n1").getFolderId() == 500002);
        assertEquals(500002, letter("n2").getFolderId());
        // One move request carries both letters, not one request per letter.
        assertEquals(1, mail.server.requests("/cgi-bin/movemsg").size());
        // A count of 0 waits until the folder's list is empty.
        subjects(activity, 0);
    }

    /**
     * The edit mode and the search from the toolbar: letters picked by a long press and a tap are
     * marked read, one is moved to a folder chosen, the other marked as spam, each on the server;
     * the search of the light design's toolbar (which has no search field) finds a letter.
     */
    @Test
    public void toolbarActsOnTheSelectedLettersAndSearches() throws Exception {
        // The folder chooser's request code clashes with the SDK's unless the SDK is already
        // initialised.
        startFacebookSdk();
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['drawer_redesign', 'bottom_app_bar']}}");
        ServedConfig.fetch(app);
        // A spam folder, so that Mark as spam has a place to move the letter to.
        mail.box.folder(950, "Spam");
        SlideStackActivity activity = open(new Intent());
        RecyclerView list = subjectsList(activity, 3);
        // The long press on row 0 (m2) starts edit mode, and the tap on row 2 (m3) adds it, which
        // is why m1 stays unread.
        row(list, 0).performLongClick();
        row(list, 2).performClick();
        toolbarAction(activity, R.id.toolbar_action_mark_read);
        Await.until(() -> !mail.box.letters.get("m2").unread && !mail.box.letters.get("m3").unread);
        assertTrue(mail.box.letters.get("m1").unread);
        assertFalse(activity.getMailsFragment().isInEditMode());

        row(subjectsList(activity, 3), 0).performLongClick();
        toolbarAction(activity, R.id.toolbar_action_move);
        DialogFragment folders = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("move_to_folder");
        ListView names = ((android.support.v7.app.AlertDialog) folders.getDialog()).getListView();
        // The chooser lists every folder of the mailbox, this spam folder among them.
        Await.until(() -> names.getAdapter().getCount() == mail.box.folders.size());
        int work = 0;
        while (!"Work".equals(names.getAdapter().getItem(work))) {
            work++;
        }
        names.performItemClick(null, work, 0);
        Await.until(() -> mail.box.letters.get("m2").folder == 7);
        // m2 leaves the inbox list once it is in Work.
        assertEquals(list("Lunch on Friday", "Weekly digest"), subjects(activity, 2));

        // Row 1 is now m3, after the move.
        row(subjectsList(activity, 2), 1).performLongClick();
        toolbarAction(activity, R.id.toolbar_action_mark_spam);
        Await.until(() -> mail.box.letters.get("m3").folder == 950);
        assertEquals(list("Lunch on Friday"), subjects(activity, 1));
        assertEquals(0, mail.box.letters.get("m1").folder);

        // This design has no search field above the list, so search is reached through the toolbar
        // action.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.search_container)).getChildCount());
        toolbarAction(activity, R.id.toolbar_action_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        EditText query = searching.findViewById(R.id.search_query);
        query.setText("lunch");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = searching.findViewById(R.id.mails_list);
        // Only one letter matches now, where the same query found two in the other search test.
        Await.until(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
    }

    /** In the default (Leeloo) design the search field over the list opens the search, which finds the letters; Back returns to the list. */
    @Test
    public void searchFieldFindsLettersAndBackReturnsToTheList() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The controller is kept so that the main screen can be paused, stopped and later resumed
        // around the search, as when a real screen is switched.
        ActivityController<SlideStackActivity> main = Robolectric.buildActivity(SlideStackActivity.class, launcher).setup();
        SlideStackActivity activity = main.get();
        subjects(activity, 3);
        ((ViewGroup) activity.findViewById(R.id.search_container)).getChildAt(0).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        main.pause().stop();

        SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        EditText query = searching.findViewById(R.id.search_query);
        query.setText("lunch");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = searching.findViewById(R.id.mails_list);
        Await.until(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        assertEquals("Re: Lunch on Friday", ((TextView) row(found, 0).findViewById(R.id.subject)).getText().toString());

        searching.onBackPressed();
        assertTrue(searching.isFinishing());
        // Restart and resume must bring back the inbox's three letters in the same order.
        main.restart().resume();
        assertEquals(list("Re: Lunch on Friday", "Lunch on Friday", "Weekly digest"), subjects(activity, 3));
    }

    /**
     * The edit-mode menu: with nothing selected the actions on letters wait; a letter marked read
     * and then unread is unread on the server; archive is offered with the account's archive folder.
     */
    @Test
    public void editMenuWaitsForASelectionAndMarksBothWays() throws Exception {
        mail.box.folder(500005, "Archive");
        SlideStackActivity activity = open(new Intent());
        RecyclerView list = subjectsList(activity, 3);
        // A long press and a tap on the same row select it and then deselect it, which leaves edit
        // mode on with nothing selected.
        row(list, 1).performLongClick();
        row(list, 1).performClick();
        assertTrue(activity.getMailsFragment().isInEditMode());
        ShadowLooper.idleMainLooper();
        // With nothing selected, the action does not run, so performIdentifierAction returns
        // false.
        assertFalse(activity.getTabletLandscapeToolbar().getMenu().performIdentifierAction(R.id.toolbar_action_mark_unread, 0));

        row(list, 1).performClick();
        toolbarAction(activity, R.id.toolbar_action_mark_read);
        Await.until(() -> !mail.box.letters.get("m1").unread);
        row(subjectsList(activity, 3), 1).performLongClick();
        toolbarAction(activity, R.id.toolbar_action_mark_unread);
        // Waits for the server to show the letter unread and for the local CHANGE_UNREAD bit to
        // clear, so the unread state is synced in both places.
        Await.until(() -> mail.box.letters.get("m1").unread && (letter("m1").getChanges() & MailMessage.CHANGE_UNREAD) == 0);
        assertTrue(letter("m1").isUnread());

        row(subjectsList(activity, 3), 2).performLongClick();
        // Archive is offered because of the archive folder added at the start of this test.
        toolbarAction(activity, R.id.toolbar_action_archive);
        Await.until(() -> mail.box.letters.get("m3").folder == 500005);
        assertEquals(list("Re: Lunch on Friday", "Lunch on Friday"), subjects(activity, 2));
    }

    /** A pull while a letter is chosen drops the choice: once the new letter is listed, its position would mark another letter. */
    @Test
    public void aPullDropsTheChosenLetters() throws Exception {
        SlideStackActivity activity = open(new Intent());
        // Selects the list's row 1 before the pull.
        row(subjectsList(activity, 3), 1).performLongClick();
        // The new letter arrives at the server only after the selection, so the pull changes the
        // list under it.
        mail.box.letter("m4", 0, null, "Dan <dan@mail.example>", "Hello", "Hi Ann", 6000);
        MetaThreadsTest.pullToRefresh(activity);
        subjectsList(activity, 4);
        ShadowLooper.idleMainLooper();
        // The action on the chosen letters returns false, which shows that the selection was
        // cleared by the pull.
        assertFalse(activity.getTabletLandscapeToolbar().getMenu().performIdentifierAction(R.id.toolbar_action_mark_unread, 0));
    }

    /** With the drawer redesign the folders drawer is not there until opened, and archive is offered from the first list all the same. */
    @Test
    public void archiveIsOfferedBeforeTheDrawerOpens() throws Exception {
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['drawer_redesign', 'bottom_app_bar']}}");
        ServedConfig.fetch(app);
        mail.box.folder(500005, "Archive");
        SlideStackActivity activity = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        row(subjectsList(activity, 3), 0).performLongClick();
        // The archive item may be added after a short delay, so the test waits for it to be
        // visible.
        Await.until(() -> {
            MenuItem archive = activity.getTabletLandscapeToolbar().getMenu().findItem(R.id.toolbar_action_archive);
            return archive != null && archive.isVisible();
        });
        // The drawer fragment was never created, so archive is known without it.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("folders_drawer"));
    }

    /** The app's start syncs its signed-in account with the stand-in: the mailbox (its settings), the profile check, the address. */
    @Test
    public void appStartSyncsTheSignedInAccount() {
        // Runs the application's startup again while the fixture's account is still signed in.
        app.onCreate(); // the app starts again, the account signed in
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Each of the three requests is made exactly once, so starting the app syncs the account
        // without repeating a request.
        Await.until(() -> mail.server.requests("/cgi-bin/profile").size() == 1 && mail.server.requests("/cgi-bin/email").size() == 1
                && mail.server.requests("/cgi-bin/settings").size() == 1);
    }

    /** An opened letter's reply menu starts the reply to it. */
    @Test
    public void replyMenuRepliesToTheOpenLetter() {
        SlideStackActivity activity = open(new Intent());
        RecyclerView list = subjectsList(activity, 3);
        // Row 2 is m3, the letter the reply must name.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isMailViewVisible());

        View menu = activity.getSupportFragmentManager().findFragmentByTag("reply_menu_fragment").getView();
        // The reply button opens the reply menu, and its reply item starts the compose screen.
        menu.findViewById(R.id.reply_menu_button).performClick();
        menu.findViewById(R.id.reply).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.action_reply), reply.getAction());
        assertEquals("m3", ((HeaderInfo) reply.getParcelableExtra("extra_header")).getMailMessageId());
        // The reply action resolves to WriteActivity through the manifest.
        assertEquals(WriteActivity.class.getName(), reply.resolveActivity(app.getPackageManager()).getClassName());
    }

    /** A newer agreement version in the configuration asks the user to accept it, once. */
    @Test
    public void changedPrivacyAgreementAsksToAcceptItOnce() throws Exception {
        // The served agreement version is above the one the app has, so open shows the prompt.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'privacy_agreement': {'check_enabled': true, 'version': 2, 'url': 'https://agreement.example'}}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = open(new Intent());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed");
        assertNotNull(dialog);
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(open(new Intent()).getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed"));
    }

    /** With in-app updates on, an update the store has is downloaded and installed from the snackbar. */
    @Test
    public void inAppUpdateInstallsFromTheSnackbar() throws Exception {
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'in_app_update': {'enabled': true}}}");
        ServedConfig.fetch(app);
        // Set before open, so the update check at launch finds an update.
        AppStore.setUpdateAvailable(true);
        SlideStackActivity activity = open(new Intent());
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.reinstall_app_snackbar_text), text.getText().toString());
        // Only the snackbar's action triggers the install.
        assertFalse(AppStore.isInstalled());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(AppStore.isInstalled());
    }

    /** The bottom bar counts the folder's unread letters, and its button composes a letter. */
    @Test
    public void bottomBarCountsUnreadAndComposes() throws Exception {
        SlideStackActivity activity = open(new Intent());
        subjects(activity, 3);
        TextView counter = activity.findViewById(R.id.bottom_counter);
        // All three inbox letters start unread.
        assertEquals("3", counter.getText().toString());

        activity.findViewById(R.id.fab).performClick();
        // The floating button starts compose through the new-mail action.
        assertEquals(activity.getString(R.string.action_new_mail), shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The request codes (ui.RequestCode) take one from the Facebook SDK, which its own manifest starts in a full build. */
    private void startFacebookSdk() {
        // An application id must be set before sdkInitialize, and automatic event logging is
        // switched off first.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(app);
    }

    /** Taps the action of the main screen's toolbar, which must be there and enabled. */
    private static void toolbarAction(SlideStackActivity activity, int id) {
        // Runs the looper both before and after the action, so the menu reflects the current
        // selection and the action's work is done by the time the method returns.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getTabletLandscapeToolbar().getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    private Intent metaThreadIntent() {
        // Opens folder 5001 from setUp as a meta-thread.
        return new Intent(app.getString(R.string.action_open_meta_thread_folder)).putExtra("extra_meta_thread_folder", 5001L);
    }

    /**
     * Builds and sets up the main screen, then runs the looper once so that startup work posted by
     * setup has run.
     */
    private static SlideStackActivity open(Intent intent) {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView subjectsList(SlideStackActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.mails_list);
        // Waits on the fragment's own adapter count, not on the list's adapter, and then lays the
        // list out so that its rows can be bound.
        Await.until(() -> activity.getMailsFragment().getMailsAdapter() != null && activity.getMailsFragment().getMailsAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The row of the list at the position, as the list lays it out now. */
    private static View row(RecyclerView list, int position) {
        // Layout is repeated on every call because earlier actions change the rows, and a position
        // that is not bound makes the lookup fail with a null pointer.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the list of the current folder to hold the count of letters and gives their subjects. */
    private static List<String> subjects(SlideStackActivity activity, int count) {
        // Waits for the count first, so each position read below exists in the adapter.
        subjectsList(activity, count);
        MailsFragment fragment = activity.getMailsFragment();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            subjects.add(((MailMessage) fragment.getMailsAdapter().getItemAt(i)).getSubject());
        }
        return subjects;
    }

    private static void menuItem(MassOperationsToolBar toolbar, String title) {
        // The cast gives access to performItemAction, which runs the item as a real selection
        // would.
        MenuBuilder menu = (MenuBuilder) toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                menu.performItemAction(item, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no item has the title.
        throw new AssertionError("no " + title + " in the toolbar");
    }

    /**
     * A letter that is not in the local database yet gives null, so a wait on getFolderId of such
     * a letter would throw until the sync is done.
     */
    private MailMessage letter(String id) {
        try {
            return Locator.locate(app, DatabaseHelper.class).messagesDaoOf().queryBuilder().where().eq("_id", id).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }
}
