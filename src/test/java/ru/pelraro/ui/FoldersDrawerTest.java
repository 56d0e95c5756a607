/*
 * Opens the main screen's folders drawer over a mailbox seeded in startServer and checks what it
 * lists and what choosing or cleaning a folder does. The mailbox has Spam (950) with two letters,
 * a password-locked Private (5005) with one, a mailings meta folder, and one letter in folder 7.
 * Helpers open the drawer, find folder rows by name, and wait for the mail list to fill. Results
 * are checked in the app's folder manager, its database, the current folder, and the analytics
 * events it records.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import analytics.backend.AnalyticsBackend;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import com.facebook.FacebookSdk;
import com.my.mail.R;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.BaseMailFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

/** The folders drawer of the main screen over the mail API stand-in's mailbox (ui jobs 14, 15, 16). */
@RunWith(RobolectricTestRunner.class)
public class FoldersDrawerTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    private SlideStackActivity activity;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        mail.box.folder(950, "Spam");
        // The server asks for this password before it opens folder 5005.
        mail.box.folder(5005, "Private").password = "secret";
        mail.box.folder(MailBoxFolder.FOLDER_ID_META_MAILINGS, "Newsletters");
        // Two letters in 950 give Spam its unread count of 2. The one in folder 7 gives Work its
        // count of 1.
        mail.box.letter("s1", 950, null, "Spammer <s@spam.example>", "Win", "Now", 1000);
        mail.box.letter("s2", 950, null, "Spammer <s@spam.example>", "Win again", "Now", 1100);
        mail.box.letter("w1", 7, null, "Boss <boss@mail.example>", "Report", "Due", 6000);
        mail.box.letter("p1", 5005, null, "Me <me@mail.example>", "Secret plans", "Hush", 7000);
        // The main screen is built after the seeding, so its first load sees all of it.
        activity = Robolectric.buildActivity(SlideStackActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** The drawer lists the folders with their unread counts; choosing one shows its letters. */
    @Test
    public void drawerListsFoldersAndOpensTheChosenOne() {
        ListView list = openDrawer();
        // The drawer's sheet is the app's bottom drawer, with its handle over the folders.
        assertNotNull(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folders_drawer")).getDialog().findViewById(R.id.handle_view));
        assertEquals(2, row(list, "Spam").getUnreadCount());
        assertEquals(1, row(list, "Work").getUnreadCount());
        int work = position(list, "Work");
        // The item id passed is 7, the id of the Work folder, so the current folder becomes 7 and
        // the list shows its one letter.
        list.performItemClick(list.getAdapter().getView(work, null, list), work, 7);
        ShadowLooper.idleMainLooper();
        assertEquals(7, CommonDataManager.from(app).getCurrentFolderId());
        assertEquals("Report", firstSubject(1));
    }

    /** A meta folder that the open drawer lists is reported as seen, once. */
    @Test
    public void theDrawerReportsItsMetaFolderAsSeen() {
        // The count is taken first because events may already be recorded. Opening the drawer must
        // add exactly one.
        long before = seenMetaFolders();
        openDrawer();
        assertEquals(before + 1, seenMetaFolders());
    }

    private static long seenMetaFolders() {
        // Counts the recorded analytics events that carry this name.
        return AnalyticsBackend.events().stream().filter(event -> event.name.equals("MetaThread_Folder_View")).count();
    }

    /** The clean button of Spam asks first, then empties the folder on the server and here. */
    @Test
    public void cleanSpamAsksThenEmptiesIt() throws Exception {
        // The app's request codes take Facebook's from its SDK, which the SDK's own manifest starts in a full build.
        FacebookSdk.setApplicationId("0");
        // Turns automatic event logging off before initializing.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(app);
        ListView list = openDrawer();
        // The clean button lives in the row view the adapter builds for Spam.
        list.getAdapter().getView(position(list, "Spam"), null, list).findViewById(R.id.clean).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CleanConfirmDialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The cleaning runs behind a dialog with this tag, so it is done once that fragment is
        // gone.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("CleanFolderDialog") == null);
        // Folder 950 has no messages left in the database, and its stored message count is 0 too.
        assertEquals(0, Locator.locate(app, DatabaseHelper.class).messagesDaoOf().queryForEq("mFolder", 950L).size());
        assertEquals(0, folder(950).getMessagesCount());
    }

    /** Choosing the locked folder asks for its password; a wrong one is refused, the right one is kept and the folder opened with its letters. */
    @Test
    public void lockedFolderAsksItsPasswordAndOpensOnlyWithIt() {
        answerPassword("guess");
        assertEquals(app.getString(R.string.folder_login_invalid_password), ShadowToast.getTextOfLatestToast());
        // After a refused password, no login parameters are kept for folder 5005.
        assertNull(CommonDataManager.from(app).getFolderManager().getFolderLoginParams(5005));
        answerPassword("secret");
        assertEquals("secret", CommonDataManager.from(app).getFolderManager().getFolderLoginParams(5005).getPassword());
        assertEquals(5005, CommonDataManager.from(app).getCurrentFolderId());
        assertEquals("Secret plans", firstSubject(1));
    }

    private void answerPassword(String password) {
        choose("Private");
        // The password prompt appears only after the choice, so the test waits for its fragment.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("folder_password") != null);
        AlertDialog prompt = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_password")).getDialog();
        ((EditText) prompt.findViewById(R.id.folder_password)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Waits for the login progress dialog to leave, so the server's answer is in before the
        // asserts.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("FolderLoginProgressDialog") == null);
    }

    private void choose(String folder) {
        ListView list = openDrawer();
        int position = position(list, folder);
        // The row's item id from the adapter is passed as the click's id, as a real click would
        // pass it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    private ListView openDrawer() {
        // The bottom button shows the drawer as a dialog fragment tagged folders_drawer.
        activity.findViewById(R.id.bottom_hamburger).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment drawer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folders_drawer");
        ListView list = drawer.getDialog().findViewById(R.id.folder_list);
        // Waits until the list holds the Private row, one of the folders the tests pick and check.
        Await.until(() -> position(list, "Private") >= 0);
        return list;
    }

    /**
     * Only folder rows count. Returns -1 when no folder has the name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BaseMailFolder && name.equals(((BaseMailFolder) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static BaseMailFolder row(ListView list, String name) {
        return (BaseMailFolder) list.getAdapter().getItem(position(list, name));
    }

    private String firstSubject(int count) {
        // Waits until the mail list holds exactly count letters, then reads the first one's
        // subject.
        Await.until(() -> activity.getMailsFragment().getMailsAdapter().getItemCount() == count);
        return ((MailMessage) activity.getMailsFragment().getMailsAdapter().getItemAt(0)).getSubject();
    }

    private MailBoxFolder folder(long id) {
        try {
            // Reads the folder row by its _id. A SQLException is rethrown as an AssertionError, so
            // it fails the test.
            return Locator.locate(app, DatabaseHelper.class).foldersDaoOf().queryBuilder().where().eq("_id", id).queryForFirst();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }
}
