/*
 * Tests the bonus program screens against the rewards endpoints of MailApiFixture's server. Before
 * each test the rewards_url preference points at the server's promos path; offers are queued on
 * the server as JSON built by offer, screens are opened with open, and offers waits for loading to
 * end with a given row count and lays the list out so rows can be read and clicked. The first test
 * walks the welcome page, list, offer card, full-screen barcode and feedback link with served
 * configuration values; the second covers an empty list and cached offers once the server can't be
 * reached.
 */
package ru.pelraro.ui.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.my.mail.R;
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

/** The bonus program's screens over the rewards API of the mail API stand-in (ui jobs 25, 26). */
@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        // The fixture starts the server, so its url() is usable for the rewards preference right
        // after.
        mail = new MailApiFixture(app);
        rewards(mail.server.url() + "/api/offline/promos.main");
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** Welcome page with the configured terms, the offers, an offer's card over them with its code, its
     * barcode full-screen, the card's feedback form of the configuration. */
    @Test
    public void welcomeThenOffersThenACardAndItsBarcode() throws Exception {
        // Serving and then fetching the configuration puts the terms and feedback URLs in place
        // before the activity opens.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'bonus_offline': {'agreement_url': 'https://bonus.example/terms',"
                + " 'feedback_url': 'https://bonus.example/feedback'}}}");
        ServedConfig.fetch(app);
        mail.server.bonusOffer(offer("Bakery", "BREAD10"));
        mail.server.bonusOffer(offer("Books", "READ5"));
        BonusActivity activity = open();
        // The terms text is a Spanned whose first URLSpan must carry the configured terms URL.
        Spanned terms = (Spanned) ((TextView) activity.findViewById(R.id.terms_of_agreement)).getText();
        assertEquals("https://bonus.example/terms", terms.getSpans(0, terms.length(), URLSpan.class)[0].getURL());
        activity.findViewById(R.id.see_discounts_button).performClick();
        ShadowLooper.idleMainLooper();
        // Waits for both offers and lays the list out, since getChildAt only returns rows that
        // exist after layout.
        RecyclerView list = offers(activity, 2);
        assertEquals("Books", ((TextView) list.getChildAt(1).findViewById(R.id.company_name)).getText().toString());

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the first row adds the card fragment tagged BonusScreenFragment, whose code
        // must be the first offer's.
        View card = activity.getSupportFragmentManager().findFragmentByTag("BonusScreenFragment").getView();
        assertNotNull(card.getBackground());
        assertEquals("BREAD10", ((TextView) card.findViewById(R.id.code)).getText().toString());
        ImageView barcode = card.findViewById(R.id.barcode);
        // The barcode becomes enabled asynchronously, so the click is made only after isEnabled
        // turns true.
        Await.until(barcode::isEnabled);
        barcode.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric records started activities without launching them, so the started intent is
        // built into a BonusBarcodeActivity here.
        BonusBarcodeActivity full = Robolectric.buildActivity(BonusBarcodeActivity.class, started).setup().get();
        assertEquals("BREAD10", ((TextView) full.findViewById(R.id.text_code)).getText().toString());
        // The full-screen barcode window must ask for full brightness, a value of 1.
        assertEquals(1f, full.getWindow().getAttributes().screenBrightness, 0f);
        Await.until(() -> ((ImageView) full.findViewById(R.id.barcode_image)).getDrawable() != null);

        shadowOf(activity).clickMenuItem(R.id.toolbar_action_bonus_feedback);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String feedback = shadowOf(activity).getNextStartedActivity().getDataString();
        // The feedback link is the configured feedback URL with the offer's code and partner name
        // as query parameters plus two fixed flags.
        assertEquals("https://bonus.example/feedback?fb.question.53191=BREAD10&fb.question.53193=Bakery&not_submit=1&not_validate=1", feedback);
    }

    /** An empty offer list shows no rows and no error; with the rewards server down, the offers cached before show. */
    @Test
    public void emptyListThenCachedOffersShowOffline() {
        // With the welcome already accepted in the bonus_offline preferences, open is expected to
        // show the offer list directly.
        app.getSharedPreferences("bonus_offline", Context.MODE_PRIVATE).edit().putBoolean("welcome_accepted", true).commit();
        BonusActivity empty = open();
        offers(empty, 0);
        // An empty result is not an error, so the error view stays gone.
        assertEquals(View.GONE, empty.findViewById(R.id.error).getVisibility());

        mail.server.bonusOffer(offer("Bakery", "BREAD10"));
        // This successful load of one offer is the one the offline open below must show from
        // cache.
        offers(open(), 1);
        // Points the rewards URL at a port where nothing listens, so the next open cannot reach
        // the server and must show the offer it loaded before.
        rewards("http://127.0.0.1:1/none");
        RecyclerView cached = offers(open(), 1);
        assertEquals("Bakery", ((TextView) cached.getChildAt(0).findViewById(R.id.company_name)).getText().toString());
    }

    /**
     * Each call builds a new activity from the sidebar intent and idles the main looper so its
     * first posted work runs.
     */
    private BonusActivity open() {
        BonusActivity activity = Robolectric.buildActivity(BonusActivity.class,
                BonusActivity.IntentFactory.createIntent(app, BonusActivity.Source.SIDEBAR)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView offers(BonusActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.bonus_list);
        assertNotNull(list);
        // Waits until the progress view is gone and the adapter holds exactly count items, so a
        // load that ends with another count keeps the wait going.
        Await.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE && list.getAdapter().getItemCount() == count);
        // Measures and lays the list out at 480 by 1600 pixels so its rows exist as children for
        // getChildAt and performClick.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private void rewards(String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rewards_url", url).commit();
    }

    /**
     * Builds one offer as single-quoted JSON with an empty logo and cover photo, and a barcode URL
     * on the server's barcode path for the same code.
     */
    private String offer(String partner, String code) {
        return "{'partner': {'name': '" + partner + "', 'logo': '', 'shops': [{'short_address': 'Main St 1'}]}, 'discount': 10,"
                + " 'discount_description': 'Off', 'action_description': 'Show the code', 'cover_photo': '', 'start_date': '2026-01-01',"
                + " 'end_date': '2027-01-01', 'promo_code': {'id': 7, 'code': '" + code + "', 'barcode': '"
                + mail.server.url() + "/api/offline/barcode?code=" + code + "'}}";
    }
}
