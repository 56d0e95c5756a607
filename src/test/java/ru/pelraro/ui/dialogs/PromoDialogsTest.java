/*
 * Covers three dialogs over the main screen: the rate prompt, the design tutorial and the
 * outdated-letters dialog. Before each test a new MailApiFixture is built, and its server is
 * stopped after. Each call to open() builds a new SlideStackActivity and runs its queued
 * main-looper work, so every call counts as one launch. The rate dialog is looked up by its
 * "rate_app" tag in the platform fragment manager. The outdated-letters dialog is looked up by its
 * tag in the support fragment manager. Outbox rows are written straight through the ORMLite DAO,
 * and the fixture's server records what was sent.
 */
package ru.pelraro.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import com.j256.ormlite.dao.Dao;
import com.my.mail.R;
import java.util.concurrent.TimeUnit;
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
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.LeelooTutorialDialogFragment;
import ru.pelraro.utils.Locator;
import store.StorePageActivity;

/** The dialogs over the main screen: rate the app, the design tutorial, outdated letters (ui jobs 32, 49, 33). */
@RunWith(RobolectricTestRunner.class)
public class PromoDialogsTest {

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

    /** "Yes" to the rate prompt of the 30th launch opens the app's page in the store (installed here); 180 days on, "no" opens a letter to support. */
    @Test
    public void rateAppSendsYesToTheStoreAndNoToFeedback() throws Exception {
        // Registers StorePageActivity as a handler of VIEW intents with the market scheme, so
        // resolveActivity further down can find it.
        ComponentName store = new ComponentName(app, StorePageActivity.class);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, links);
        // 29 stored launches make the open() below the 30th launch, which is the one that shows
        // the prompt.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("launch_count", 29).commit();
        SlideStackActivity activity = open();
        rateDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click handler's work is queued on the main looper and only runs when the looper
        // idles, so this must come before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.my.mail", page.getDataString());
        // The store link resolves to the activity registered above, which shows it would open the
        // store page.
        assertEquals(store.getClassName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);

        // Moves the wall clock to 181 days past elapsed realtime. That is beyond the 180 days, so
        // the prompt comes back on the next open even though the 30th launch has passed.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + TimeUnit.DAYS.toMillis(181));
        activity = open();
        rateDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering "no" starts an intent whose action is the app's feedback action string.
        assertEquals(app.getString(R.string.action_feedback), shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The rate prompt's rule: the main screen's prompt shows itself on the 30th launch, and not again soon after. */
    @Test
    public void ratePromptShowsItselfOnTheThirtiethLaunch() {
        // With 28 stored, the first open is launch 29 and shows no prompt, the second is launch 30
        // and shows it, and the third is launch 31 and shows none.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("launch_count", 28).commit();
        assertFalse(promptsItself(open()));
        assertTrue(promptsItself(open()));
        assertFalse(promptsItself(open()));
    }

    /** The design tutorial: the redesign card shows over the main screen until "continue". */
    @Test
    public void designTutorialClosesOnContinue() {
        SlideStackActivity activity = open();
        LeelooTutorialDialogFragment tutorial = new LeelooTutorialDialogFragment();
        tutorial.show(activity.getSupportFragmentManager(), "tutorial");
        // show() only commits a transaction. Idling the looper runs it, so getDialog() is not
        // null.
        ShadowLooper.idleMainLooper();
        assertTrue(tutorial.getDialog().isShowing());
        tutorial.getView().findViewById(R.id.tutorial_continue).performClick();
        ShadowLooper.idleMainLooper();
        // A null lookup by tag means that "continue" dismissed the dialog and removed the
        // fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tutorial"));
    }

    /** Letters stuck in the outbox past the configured period are sent from the main screen's dialog, or dropped. */
    @Test
    public void outdatedLettersAreSentOrDiscarded() throws Exception {
        // Rows in this DAO are letters waiting to be sent. Adding one here, before open(), is what
        // makes the main screen show the outdated-letters dialog.
        Dao<SendMessagePersistParamsImpl, ?> outbox = Locator.locate(app, DatabaseHelper.class).getDao(SendMessagePersistParamsImpl.class);
        outbox.create(stuck("bob@mail.example"));
        outdatedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Send" empties the outbox and the server records exactly one outgoing letter of kind
        // "send".
        Await.until(() -> count(outbox) == 0);
        assertEquals(1, mail.box.outgoing.size());
        assertEquals("send", mail.box.outgoing.get(0).kind);

        outbox.create(stuck("eve@mail.example"));
        // Each outdatedDialog() call opens a new main screen, which shows the dialog again for the
        // second stuck letter.
        outdatedDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> count(outbox) == 0);
        // "Discard" empties the outbox as well, but the outgoing count stays at 1, so nothing more
        // was sent.
        assertEquals(1, mail.box.outgoing.size());
    }

    /**
     * Each call builds a new activity, so it counts as one more launch for the rate prompt.
     */
    private static SlideStackActivity open() {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The rate prompt that the launch of the main screen showed. */
    private static AlertDialog rateDialog(SlideStackActivity activity) {
        // Fails the test early if the prompt is not showing, instead of casting a null dialog.
        assertTrue(promptsItself(activity));
        return (AlertDialog) ((RateAppDialog) activity.getFragmentManager().findFragmentByTag("rate_app")).getDialog();
    }

    private static boolean promptsItself(SlideStackActivity activity) {
        // A show() committed during launch may still be pending, and running it first lets the tag
        // lookup find the fragment.
        activity.getFragmentManager().executePendingTransactions();
        RateAppDialog dialog = (RateAppDialog) activity.getFragmentManager().findFragmentByTag("rate_app");
        // Returns true only when the fragment exists and its dialog exists and is showing. A
        // fragment without a dialog counts as not prompting.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static AlertDialog outdatedDialog() {
        // Opens a new main screen and takes its dialog. If that screen showed no dialog, the cast
        // and getDialog() fail with an exception.
        DialogFragment dialog = (DialogFragment) open().getSupportFragmentManager().findFragmentByTag("outdated_mails_dialog");
        return (AlertDialog) dialog.getDialog();
    }

    private static SendMessagePersistParamsImpl stuck(String to) {
        // Builds an unsaved new-mail outbox row from the fixture's login. Its send date of 1000
        // puts it far in the past, which makes it outdated.
        SendMessagePersistParamsImpl letter = new SendMessagePersistParamsImpl(MailApiFixture.LOGIN, SendMessageType.NEW_MAIL, SendMessageReason.NEW_MAIL);
        letter.setFrom(MailApiFixture.LOGIN);
        letter.setTo(to);
        letter.setSubject("Stuck");
        letter.setMessageBodyPlain("Late");
        letter.setMessageBodyHtml("<p>Late</p>");
        letter.setSendDate(1000);
        return letter;
    }

    /**
     * Wraps the DAO's checked SQLException in an AssertionError, so the count can be used inside
     * the lambdas given to Await.until.
     */
    private static long count(Dao<SendMessagePersistParamsImpl, ?> outbox) {
        try {
            return outbox.countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
