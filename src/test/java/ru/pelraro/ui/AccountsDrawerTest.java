/*
 * Exercises the main screen's accounts drawer with two accounts: the MailApiFixture account and
 * Bob. twoAccounts adds Bob to the account manager wrapper and to the fixture's mail server, with
 * one letter in his Inbox. The open helper starts SlideStackActivity and waits for the first
 * account's three messages. The carousel helper opens the drawer and lays out its list at a fixed
 * size so rows have positions. Raw touch events are sent where the gesture itself matters. The
 * main looper is idled after clicks so posted work runs before assertions.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.facebook.internal.FacebookInitProvider;
import com.my.mail.R;
import java.util.concurrent.TimeUnit;
import mailserver.Mailbox;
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
import ru.pelraro.auth.AccountAuthenticatorService;
import ru.pelraro.auth.AuthActivity;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.utils.Locator;

/** The accounts drawer of the main screen with two accounts on the device, and the bottom bar's account swipes (ui jobs 17, 18, 19, 51). */
@RunWith(RobolectricTestRunner.class)
public class AccountsDrawerTest {

    private static final String BOB = "bob@gmail.com";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void twoAccounts() throws Exception {
        mail = new MailApiFixture(app);
        Account bob = new Account(BOB, "com.my.mail");
        // The account goes in through Authenticator's wrapper. The token set under ru.pelraro is
        // the same one the server mailbox below is opened with, so the app's requests for Bob
        // authenticate.
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(bob, null, null);
        Authenticator.getAccountManagerWrapper(app).setAuthToken(bob, "ru.pelraro", "b0b");
        Mailbox box = mail.server.mailbox(BOB, "b0b");
        // Folder 0 is named Inbox and gets a single letter, b1. Its subject, Tickets, is what
        // tappingTheOtherAccountShowsItsInbox waits for after switching.
        box.folder(0, "Inbox");
        box.letter("b1", 0, null, "Carol <carol@mail.example>", "Tickets", "Two seats", 4000);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** The carousel shows both accounts with their providers' logos; tapping the other one shows its login, then its mailbox. */
    @Test
    public void tappingTheOtherAccountShowsItsInbox() {
        SlideStackActivity activity = open();
        RecyclerView carousel = carousel(activity);
        // Adapter position 0 is the add-account cell, so position 2 is the second account, Bob's
        // row.
        View bobRow = carousel.findViewHolderForAdapterPosition(2).itemView;
        ImageView logo = bobRow.findViewById(R.id.account_service_logo);
        assertEquals(R.drawable.ic_logo_gmail, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // The tap lands at the row's centre, worked out from its laid-out position. This only
        // gives real coordinates because carousel() measured and laid out the list at 1080 by 200.
        float x = bobRow.getX() + bobRow.getWidth() / 2f;
        float y = bobRow.getY() + bobRow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a tap, so the carousel's own touch
        // handling decides which row was hit.
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The drawer's details switch to Bob right after the tap, before his mail has loaded.
        assertEquals(BOB, shownLogin(activity));
        // Idling the looper for 200 ms lets delayed posts run. The wait after it covers the
        // loading of Bob's Inbox.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Await.until(() -> activity.getMailsFragment().getMailsAdapter().getItemCount() == 1
                && "Tickets".equals(((MailMessage) activity.getMailsFragment().getMailsAdapter().getItemAt(0)).getSubject()));
        assertEquals(BOB, CommonDataManager.from(app).getMailboxContext().getProfile().getLogin());
    }

    /** The carousel's first cell asks the system to add an account, whose authenticator opens the sign-in. */
    @Test
    public void addAccountCellOpensTheSignIn() {
        RecyclerView carousel = carousel(open());
        // Clicking the add cell makes the app ask the AccountManager to add an account, and the
        // shadow records the options it passed.
        carousel.findViewHolderForAdapterPosition(0).itemView.performClick();
        Bundle options = shadowOf(AccountManager.get(app)).getNextAddAccountOptions();
        assertEquals("Sidebar", options.getString("extra_login_from"));

        // Resolving the authenticator action within the app's own package checks that the manifest
        // binds it to AccountAuthenticatorService.
        Intent authenticator = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        assertEquals(AccountAuthenticatorService.class.getName(), app.getPackageManager().resolveService(authenticator, 0).serviceInfo.name);
        // The authenticator is called directly with the options the drawer sent. This checks that
        // extra_login_from is carried from the drawer, through addAccount, into the sign-in intent
        // returned under KEY_INTENT.
        Intent signIn = new AccountAuthenticatorService.MailAccountAuthenticator(app)
                .addAccount(null, "com.my.mail", "ru.pelraro", null, options).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("Sidebar", signIn.getStringExtra("extra_login_from"));
    }

    /** Logging out ends the server session, removes the account and its letters (the other stays) and opens the splash screen. */
    @Test
    public void logoutRemovesTheAccountAndItsData() throws Exception {
        // the device starts the Facebook SDK's initializer that the manifest declares (request codes take one from the SDK)
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
        SlideStackActivity activity = open();
        // Opening the carousel also opens the account_drawer fragment, whose logout button is
        // clicked next.
        carousel(activity);
        activity.getSupportFragmentManager().findFragmentByTag("account_drawer").getView().findViewById(R.id.logout).performClick();
        // The exit dialog is added through the fragment manager, so the looper must run before the
        // dialog can be found by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExitDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The activity finishes once logout is done, so the next started activity is read only
        // after that.
        Await.until(activity::isFinishing);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A null token on the server for the fixture's login shows the session was ended on the
        // server, not only locally.
        assertNull(mail.server.mailboxToken(MailApiFixture.LOGIN));
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.my.mail");
        assertEquals(1, accounts.length);
        assertEquals(BOB, accounts[0].name);
        assertEquals(BOB, CommonDataManager.from(app).getMailboxProfiles().get(0).getLogin());
        // Only the logged-out account's stored letters are queried; an empty result means they
        // were deleted while Bob's account and profile remain.
        assertTrue(Locator.locate(app, DatabaseHelper.class).getDao(MailMessage.class).queryForEq("account", MailApiFixture.LOGIN).isEmpty());
    }

    /** A swipe right over the bottom bar's right half goes to the next account, and on from the last to the first. */
    @Test
    public void bottomBarSwipesGoToTheNextAccount() {
        SlideStackActivity activity = open();
        View bar = activity.findViewById(R.id.coordinator_bottom_app_bar);
        // The login active before any swipe is kept so the second swipe can be checked to wrap
        // back to it.
        String ann = CommonDataManager.from(app).getActiveLogin();
        // With two accounts, one swipe moves from the starting account to Bob, and the next moves
        // past the last account back to the start.
        swipeRight(bar);
        Await.until(() -> BOB.equals(CommonDataManager.from(app).getActiveLogin()));
        swipeRight(bar);
        Await.until(() -> ann.equals(CommonDataManager.from(app).getActiveLogin()));
    }

    /**
     * Sends a short rightward drag over 40 ms. It goes down at 60% of the bar's visible right edge
     * and 10 px below its top, moves 40 px right, then lifts at the moved point. For a bar visible
     * from x 0 to 1080 it starts at 648, in the right half, and ends at 688. The looper is idled
     * so work posted by the gesture runs before the caller waits.
     */
    static void swipeRight(View bar) {
        Rect shown = new Rect();
        bar.getGlobalVisibleRect(shown);
        float x = shown.right * 0.6f;
        float y = shown.top + 10;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 40, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The login the drawer's account details show. */
    private static String shownLogin(SlideStackActivity activity) {
        // The switcher holds more than one details view, and only its current view shows the
        // selected account.
        ViewSwitcher details = activity.getSupportFragmentManager().findFragmentByTag("account_drawer").getView().findViewById(R.id.switcher);
        return details.getCurrentView().<TextView>findViewById(R.id.current_account_login).getText().toString();
    }

    private static SlideStackActivity open() {
        // setup() takes the activity through create, start and resume. The wait for three messages
        // ensures the first account's mailbox has loaded before any test touches the drawers.
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        Await.until(() -> activity.getMailsFragment().getMailsAdapter().getItemCount() == 3);
        return activity;
    }

    /** Opens the accounts drawer from the bottom bar and waits for its carousel: the add cell and the two accounts. */
    private static RecyclerView carousel(SlideStackActivity activity) {
        activity.findViewById(R.id.bottom_profile).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView carousel = activity.getSupportFragmentManager().findFragmentByTag("account_drawer").getView().findViewById(R.id.accounts_recycler);
        // The adapter fills asynchronously; its three items are the add cell and the two accounts.
        Await.until(() -> carousel.getAdapter().getItemCount() == 3);
        // An explicit measure and layout at 1080 by 200 pixels gives the rows sizes and positions.
        // findViewHolderForAdapterPosition and the centre-of-row touch coordinates rely on them.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        carousel.layout(0, 0, 1080, 200);
        return carousel;
    }
}
