/*
 * Launches the main screen against a MailApiFixture server and checks the one-off hints drawn over
 * it: the edit-mode tutorial over the list and the promote dialog and badge on an open letter. A
 * test that needs a hint first calls configure, which serves and fetches the configuration so that
 * the next activity built reads it. Helpers then wait for the list or the letter, give the views a
 * fixed 480x800 layout, and hand back fragments found by tag. touch sends one down event at
 * coordinates taken relative to the overlay view. Each test gets a new fixture, and stopServers
 * ends it and any config server started.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import analytics.backend.AnalyticsBackend;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import com.my.mail.R;
import config.server.ConfigServer;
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
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.fragments.mailbox.promodialog.PromoteViewDialog;

/** Hints over the app's screens: the edit-mode tutorial, the promo hint and badge of the letter's screen. */
@RunWith(RobolectricTestRunner.class)
public class PromoHintsTest {

    /**
     * The Robolectric application, shared by the fixture, the served configuration and the
     * resource lookups.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    /**
     * Stays null unless a test calls configure, which is why stopServers checks it.
     */
    private ConfigServer config;

    @Before
    public void startServer() throws Exception {
        // A new fixture before every test, so hints remembered as seen and letters changed by one
        // test do not carry into the next.
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServers() {
        mail.server.stop();
        // Only tests that served a configuration have a config server to stop.
        if (config != null) {
            config.stop();
        }
    }

    /** As the configuration enables it, the launch shows the tutorial over the first letter's avatar, and a tap on the avatar turns the list's edit mode on. */
    @Test
    public void editModeTutorialTapOnTheAvatarTurnsEditModeOn() throws Exception {
        // The nested slide flag is what makes the tutorial's close button visible, checked two
        // steps later.
        configure("'edit_mode_tutorial': {'enabled': true, 'edit_mode_tutorial_slide': {'add_close_on_edit_mode_tutorial_slide': true}}");
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        // The first row is taken once list has laid the list out, so its window position is real
        // when the tap point is computed.
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;

        View slide = shownTutorial(activity);
        assertEquals(View.VISIBLE, tutorial(activity).getView().findViewById(R.id.tutorial_close).getVisibility());
        int[] rowAt = new int[2];
        int[] slideAt = new int[2];
        row.getLocationInWindow(rowAt);
        slide.getLocationInWindow(slideAt);
        // Half the small avatar size is its radius, so the tap lands at the centre of an
        // avatar-sized square at the row's padded top-left corner.
        int radius = app.getResources().getDimensionPixelSize(R.dimen.mail_list_avatar_small) / 2;
        // Window positions are turned into the slide's own coordinates. For example, a row at (0,
        // 120) under a slide at (0, 0), with 16 px padding and a 40 px avatar, gives the point
        // (36, 156).
        touch(slide, rowAt[0] - slideAt[0] + row.getPaddingLeft() + radius, rowAt[1] - slideAt[1] + row.getPaddingTop() + radius);
        // The tap removes the tutorial fragment as well as turning edit mode on, so the tag lookup
        // returns null.
        assertNull(tutorial(activity));
        assertTrue(activity.getMailsFragment().isInEditMode());
    }

    /** A touch elsewhere ends the tutorial, and later launches don't show it again; with the configuration's tutorial off none shows. */
    @Test
    public void editModeTutorialEndsForGoodOnATouchElsewhere() throws Exception {
        // No configuration has been served yet, so this launch must show no tutorial.
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        list(activity);
        assertNull(tutorial(activity));

        configure("'edit_mode_tutorial': {'enabled': true}");
        activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        list(activity);
        View slide = shownTutorial(activity);
        // The slide's bottom-right pixel lies far from the first row's avatar at the top, so this
        // counts as a touch elsewhere.
        touch(slide, slide.getWidth() - 1, slide.getHeight() - 1);
        assertNull(tutorial(activity));
        assertFalse(activity.getMailsFragment().isInEditMode());

        // The configuration still enables the tutorial, so its absence on this third launch shows
        // that the earlier dismissal was stored.
        activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        list(activity);
        // Any delayed step that would show the tutorial runs here, before the check.
        ShadowLooper.idleMainLooper();
        assertNull(tutorial(activity));
    }

    /** Per the config the open letter's reply menu button wears a hint and the spam item of its menu a "new" badge; a tap on the hint and a press of the item end each for good. */
    @Test
    public void promoHintAndBadgeShowOnTheMailViewUntilSeen() throws Exception {
        // Registers the SDK's init provider under the app's authority before the letter screen
        // opens, as the thread toolbar test also does for the folder chooser.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
        // The feature id is also the view id of the hinted button, its title is a key into the
        // served strings ('Answer from here' in English), and promote_item names the toolbar item
        // that gets the badge.
        configure("'promo_features': [{'id': 'reply_menu_button', 'location': 'mailview_fragment', 'title': 'reply_promo', 'need_enable': true}],"
                + " 'resources': {'strings': {'reply_promo': {'en': 'Answer from here'}}},"
                + " 'promote_item': {'xml_id': 'toolbar_action_spam', 'badge_enabled': true}");
        SlideStackActivity activity = openLetter();
        MenuItem spam = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_action_spam);
        // The badge is a single PromoStarSpan across the spam item's title, so the title must be a
        // Spanned at this point.
        assertEquals(1, ((Spanned) spam.getTitle()).getSpans(0, spam.getTitle().length(), PromoStarSpan.class).length);
        // The hint dialog is added after a posted step, so the looper runs before the fragment is
        // looked up.
        ShadowLooper.idleMainLooper();
        TextView text = hint(activity).getView().findViewById(R.id.feature_description);
        assertEquals("Answer from here", text.getText().toString());

        View button = activity.findViewById(R.id.reply_menu_button);
        View overlay = hint(activity).getView();
        // One second of scheduled main-thread work runs before the tap, so anything the hint posts
        // with a delay has already run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] buttonAt = new int[2];
        int[] overlayAt = new int[2];
        button.getLocationInWindow(buttonAt);
        overlay.getLocationInWindow(overlayAt);
        // The centre of the reply menu button, turned into the overlay's coordinates in the same
        // way as the avatar tap above.
        touch(overlay, buttonAt[0] - overlayAt[0] + button.getWidth() / 2f, buttonAt[1] - overlayAt[1] + button.getHeight() / 2f);
        assertNull(hint(activity));
        // The tap on the target is also logged as an analytics event that names the feature id.
        assertTrue(AnalyticsBackend.events().toString().contains("PromoteDialogClickOnTarget_Action {feature=reply_menu_button}"));
        // Selecting the spam item through the fragment is what marks the badge as seen.
        activity.getMailViewFragment().onOptionsItemSelected(spam);
        ShadowLooper.idleMainLooper();

        SlideStackActivity again = openLetter();
        spam = ((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_action_spam);
        // On the next launch the title is plain text again, so neither the badge nor its span is
        // left.
        assertFalse(spam.getTitle() instanceof Spanned);
        ShadowLooper.idleMainLooper();
        assertNull(hint(again));
    }

    /**
     * Must be called before the activity is built. It wraps the given entries in the version-2
     * envelope and serves them, then fetch makes the app load them now instead of at some later
     * refresh.
     */
    private void configure(String settings) throws Exception {
        config = ServedConfig.serve(app, "{'config_v': '2', 'config': {" + settings + "}}");
        ServedConfig.fetch(app);
    }

    /**
     * Waits until the list holds the fixture inbox's three rows, running the looper inside the
     * wait because the loads finish on the main thread. It then measures and lays the list out at
     * 480x800 so the rows have the positions and bounds that taps rely on.
     */
    private static RecyclerView list(SlideStackActivity activity) {
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The main screen with its first letter open, once the letter's content shows. */
    private static SlideStackActivity openLetter() {
        // A bare intent opens the main screen, the same as in the other tests here.
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            // The letter fragment, or its view, may still be missing while the click is being
            // handled, so both are checked for null.
            View letter = activity.getMailViewFragment() == null ? null : activity.getMailViewFragment().getView();
            return letter != null && shadowOf((WebView) letter.findViewById(R.id.mail_view_body)).getLastLoadDataWithBaseURL() != null;
        });
        return activity;
    }

    /**
     * Returns null once the dialog has been dismissed, which the asserts use to tell the hint has
     * gone.
     */
    private static PromoteViewDialog hint(SlideStackActivity activity) {
        return (PromoteViewDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_promote_feature");
    }

    /** The slide of the tutorial that the launch showed, laid out over the screen. */
    private static View shownTutorial(SlideStackActivity activity) {
        // Waits for both the fragment and its view. Then it lays out the whole content root, not
        // only the list, so the slide and the rows share one window layout.
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            return tutorial(activity) != null && tutorial(activity).getView() != null;
        });
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return tutorial(activity).getView().findViewById(R.id.tutorial_view);
    }

    /**
     * Also used after a tap, to confirm that the fragment has been removed.
     */
    private static Fragment tutorial(SlideStackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("edit_mode_tutorial");
    }

    /**
     * Sends only an ACTION_DOWN with no UP, because the hints here act on the down event. The
     * coordinates are relative to the given view, and the looper then runs the reactions it posts.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
