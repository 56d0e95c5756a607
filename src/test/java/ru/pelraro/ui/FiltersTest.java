/*
 * Drives the filter screens under Robolectric against a local mail API server whose mailbox each
 * test seeds and then inspects. Each test gets a fresh MailApiFixture, and its server is stopped
 * afterwards. Robolectric only records the intents a screen starts, so the tests build each next
 * screen by hand from the intent its predecessor left. A save is made through the save menu item
 * and counts as done once the screen finishes; after that the server's mailbox shows what was
 * stored. Helpers pick a folder through the folder selection dialog and find rows by their text.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import com.my.mail.R;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import mailserver.MailApiServer;
import mailserver.Mailbox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.options.AccountOptionsViewTest;

/**
 * Jobs 12 and 13: the filter list opened from the settings; a filter made from the filter list is saved on the server and listed; a listed
 * one is edited; one the app or the server refuses is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        // A new fixture for each test, so a test sees only the filters, contacts and folders it
        // adds itself.
        mail = new MailApiFixture(app);
        // Installs the provider under this authority before any screen is built, so it is created
        // as it would be in a running app.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
    }

    @After
    public void stopServer() {
        // Paired with the new fixture in startServer, so no server outlives its test.
        mail.server.stop();
    }

    /**
     * Kept so that a test can pause and resume the same list screen after building it.
     */
    private ActivityController<FilterActivity> listScreen;

    private FilterActivity filterList() {
        listScreen = Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)).setup();
        // The list asks the server for the filters when it starts. Waiting until that request
        // arrives means the first load has begun before the test acts.
        Await.until(() -> mail.server.requests("/api/v1/filters").size() > 0);
        return listScreen.get();
    }

    /** The screen that the list started with its last intent, which must be NewFilterActivity's. */
    private NewFilterActivity started(FilterActivity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Resolving through the package manager checks that the intent reaches NewFilterActivity
        // as the manifest routes it, whether it names the class or only an action.
        assertEquals(NewFilterActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        NewFilterActivity screen = Robolectric.buildActivity(NewFilterActivity.class, intent).setup().get();
        // Runs the work the screen posted while it was set up, so its fields are filled before the
        // test reads them.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void save(NewFilterActivity screen) {
        // The screen finishes itself only after a save, so waiting on isFinishing also waits for
        // the server's answer.
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_save_filter);
        Await.until(screen::isFinishing);
    }

    /** Jobs 29, 13: the drawer's settings keep the images' and the account's threads' settings, and their filters row lists the account's filters. */
    @Test
    public void settingsFromTheDrawerKeepTheirValuesAndOpenTheFilters() throws Exception {
        // Filter f1 sends mail from one address to folder 7 and does not mark it read. The filters
        // row should list it by that address.
        mail.box.filter("f1", 7, false, "news@shop.example");
        // Turns the two features on in a served config, and fetches it before the main screen is
        // built so the screen starts with them.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['leeloo_design', 'new_toolbar']}}");
        ServedConfig.fetch(app);
        SlideStackActivity main = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        AccountOptionsViewTest.tap(AccountOptionsViewTest.openDrawer(main), app.getString(R.string.settings));
        Intent open = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        CheckBox images = settings.findViewById(R.id.load_images);
        CheckBox threads = settings.findViewById(R.id.threads);
        // Defaults: images are loaded and threads are off. Each click flips one of them, and the
        // result is read from the stored settings, not from the boxes.
        assertTrue(images.isChecked());
        assertFalse(threads.isChecked());
        images.performClick();
        threads.performClick();
        assertFalse(SettingsActivity.isLoadImagesEnabled(app));
        assertTrue(ThreadPreferenceActivity.isThreadsEnabled(app, new MailboxProfile(MailApiFixture.LOGIN)));

        settings.findViewById(R.id.filters).performClick();
        Intent filters = shadowOf(settings).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), app.getPackageManager().resolveActivity(filters, 0).activityInfo.name);
        FilterActivity list = Robolectric.buildActivity(FilterActivity.class, filters).setup().get();
        ListView rows = list.findViewById(R.id.filters_list);
        // The list fills from the server after it starts, so the test waits for the one row before
        // reading it.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("news@shop.example", rows.getAdapter().getItem(0));
    }

    @Test
    public void newFilterIsSavedAndListed() {
        FilterActivity list = filterList();
        shadowOf(list).clickMenuItem(R.id.toolbar_action_add_filter);
        NewFilterActivity screen = started(list);
        // The contact is put on the server before the address book opens, so that book's load
        // finds exactly one.
        mail.box.contacts.add("Bob <bob@mail.example>");
        screen.findViewById(R.id.address_book).performClick();
        // The address book is started for a result. The test builds it from the recorded intent
        // and passes its result back through receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, pick).setup().get();
        ListView contacts = book.findViewById(android.R.id.list);
        Await.until(() -> contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        assertTrue(book.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        // "Work" is folder 7, as the asserts on the saved filter show.
        chooseFolder(screen, "Work");
        assertEquals("Work", ((TextView) screen.findViewById(R.id.folder)).getText().toString());
        // Ticking "apply to messages" makes the server move the letters that already match.
        // Fixture letter m1 ends in folder 7, and m3 stays in folder 0.
        screen.findViewById(R.id.apply_to_messages_container).performClick();
        save(screen);

        // No filter was seeded, so the only one in the mailbox is the new one.
        Mailbox.MailFilter filter = mail.box.filters.values().iterator().next();
        assertEquals(Arrays.asList("bob@mail.example"), filter.from);
        assertEquals(7, filter.folder);
        assertEquals(7, mail.box.letters.get("m1").folder);
        assertEquals(0, mail.box.letters.get("m3").folder);

        // Pausing and resuming gets the list to load again, and the new filter then shows as its
        // one address.
        listScreen.pause().resume();
        ListView filters = list.findViewById(R.id.filters_list);
        Await.until(() -> filters.getAdapter().getCount() == 1);
        assertEquals("bob@mail.example", filters.getAdapter().getItem(0));
    }

    @Test
    public void listedFilterIsEdited() throws Exception {
        // A listed filter with two sender addresses, in folder 7, not marked read.
        mail.box.filter("f1", 7, false, "news@shop.example", "bob@mail.example");
        // the folders as the main screen brings them into the app, which names the filter's folder
        boolean[] refreshed = {false};
        // Loads the folders into the app, so the editor can show folder 7 by its name. The flag is
        // a one-element array because the lambda can only change a final variable's contents.
        app.getDataManager().refreshFolders(new AccessHolder(null, null), call -> refreshed[0] = true);
        Await.until(() -> refreshed[0]);
        FilterActivity list = filterList();
        ListView filters = list.findViewById(R.id.filters_list);
        Await.until(() -> filters.getAdapter().getCount() == 1);
        filters.performItemClick(null, 0, 0);
        NewFilterActivity screen = started(list);
        CompoundLetterView from = screen.findViewById(R.id.from);
        // The editor is filled from the chosen filter: both addresses in order, mark-as-read off,
        // and the folder named Work.
        assertEquals(Arrays.asList("news@shop.example", "bob@mail.example"), from.getEmails());
        CheckBox markAsRead = screen.findViewById(R.id.mark_as_read);
        assertFalse(markAsRead.isChecked());
        assertEquals("Work", ((TextView) screen.findViewById(R.id.folder)).getText().toString());
        screen.findViewById(R.id.mark_as_read_container).performClick();
        save(screen);

        // Still one filter afterwards, so saving the edit replaced f1 rather than adding another.
        assertEquals(1, mail.box.filters.size());
        Mailbox.MailFilter filter = mail.box.filters.get("f1");
        assertTrue(filter.read);
        assertEquals(7, filter.folder);
        assertEquals(Arrays.asList("news@shop.example", "bob@mail.example"), filter.from);
    }

    /** A filter still being saved when the screen is made anew (as on a turn) closes the new screen once the server took it. */
    @Test
    public void filterSavedAcrossARecreationClosesTheScreen() {
        // Holds the server's answer until the screen has been made anew.
        CountDownLatch turned = new CountDownLatch(1);
        // the server answers once the screen is made anew
        mail.server.route("/api/v1/filters/add", request -> {
            try {
                // The handler blocks the server's answer on the latch for up to ten seconds.
                turned.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new MailApiServer.Answer(200, "{\"status\":200,\"body\":null}");
        });
        // Opens the editor by its action, limited to this app's package, with one address
        // prefilled through from_emails.
        Intent intent = new Intent(app.getString(R.string.action_add_filter)).setPackage(app.getPackageName())
                .putExtra("from_emails", new String[] {"bob@mail.example"});
        ActivityController<NewFilterActivity> screen = Robolectric.buildActivity(NewFilterActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        chooseFolder(screen.get(), "Work");
        shadowOf(screen.get()).clickMenuItem(R.id.toolbar_action_save_filter);
        // Lets the save request go out and its progress dialog appear before the recreation.
        ShadowLooper.idleMainLooper();
        // recreate() destroys the screen and builds a new one, which screen.get() then returns.
        // Only the retained progress dialog spans both screens, so closing the new screen depends
        // on it.
        screen.recreate();
        // The server answers only now, so the result arrives after the recreation.
        turned.countDown();
        Await.until(screen.get()::isFinishing);
    }

    /** An address that is none, or a filter the server refuses, keeps the screen open with why, and nothing saved. */
    @Test
    public void refusedFilterStaysOnScreen() {
        Intent intent = new Intent(app.getString(R.string.action_add_filter)).setPackage(app.getPackageName())
                .putExtra("from_emails", new String[] {"bob@mail.example", "not an address"});
        NewFilterActivity screen = Robolectric.buildActivity(NewFilterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CompoundLetterView from = screen.findViewById(R.id.from);
        // Of the two prefilled values, only the valid address is kept.
        assertEquals(Arrays.asList("bob@mail.example"), from.getEmails());
        // The comma ends the typed entry, so the app checks "bob@". The toast names it, and no add
        // request reaches the server.
        from.getEditText().setText("bob@,");
        chooseFolder(screen, "Work");
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_save_filter);
        ShadowLooper.idleMainLooper();
        assertEquals("bob@ is not an email address", ShadowToast.getTextOfLatestToast());
        assertTrue(mail.server.requests("/api/v1/filters/add").isEmpty());

        ((ViewGroup) from.getChildAt(0)).getChildAt(1).performClick();
        // With folder 7 gone, the server refuses the filter. The screen then shows the save error,
        // stays open, and stores nothing.
        mail.box.folders.remove(7L);
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_save_filter);
        Await.until(() -> app.getString(R.string.filter_save_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(mail.box.filters.isEmpty());
    }

    private static void chooseFolder(NewFilterActivity screen, String name) {
        screen.findViewById(R.id.moveTo).performClick();
        ShadowLooper.idleMainLooper();
        // The folder picker is found by its fragment tag.
        DialogFragment folders = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FOLDER_SELECTION_DIALOG");
        ListView names = ((AlertDialog) folders.getDialog()).getListView();
        // The picker fills asynchronously; in these tests it lists two folders.
        Await.until(() -> names.getAdapter().getCount() == 2);
        names.performItemClick(null, position(names.getAdapter(), name), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the index of the first item equal to the text, and fails the test with the missing
     * text instead of clicking a bad position.
     */
    private static int position(ListAdapter adapter, String item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(item);
    }
}
