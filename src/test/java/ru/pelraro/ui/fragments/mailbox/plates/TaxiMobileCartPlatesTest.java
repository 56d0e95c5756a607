/*
 * Tests three action plates of letter m3: a taxi ride, a mobile bill and an abandoned cart. They
 * run against the mail fixture and a config server that configure starts and stopServers shuts.
 * Each test sets the config and the letter's metas first. openLetter then builds the main
 * activity, lays out the list and taps the third row, and a helper waits for the plate before
 * clicking it. The taxi plate resolves the address through the fixture's geocode endpoint and
 * fills the configured template with latitude and longitude, or opens the store page when the
 * configured package is missing. The mobile and cart plates open web pages whose URLs come from
 * the served metas.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.my.mail.R;
import config.server.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.ui.webview.PayForGameActivity;

/** The plates of an opened letter that act on what it tells of: a taxi ride, a mobile phone bill,
 * an abandoned cart. */
@RunWith(RobolectricTestRunner.class)
public class TaxiMobileCartPlatesTest {

    /**
     * Its street address and locality equal the place each taxi test registers on the fixture
     * server, and its locality equals the one provider listed in TAXI_CONFIG.
     */
    private static final String TAXI_META = "[{'@type': 'TaxiReservation', 'reservationFor': {'startDate': '2030-05-01T10:00:00Z',"
            + " 'location': {'address': {'streetAddress': '12 Elm Street', 'addressLocality': 'Springfield'}}}}]";
    private static final String TAXI_CONFIG = "'taxi_plate_enabled': true, 'taxi_plates': [{'providers': ['Springfield'],"
            + " 'plate_id_prefix': 'org.example.taxi', 'title': 'taxi://order?lat=%s&lon=%s', 'template_params_order': ['LATITUDE', 'LONGITUDE']}]";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    /**
     * Set only by configure; tests that never call it leave it null, hence the null check in
     * stopServers.
     */
    private ConfigServer config;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServers() {
        mail.server.stop();
        if (config != null) {
            config.stop();
        }
    }

    /**
     * Wraps settings in a version 2 config document, so settings must be bare key/value pairs
     * without braces, written with single quotes like the rest.
     */
    private void configure(String settings) throws Exception {
        config = ServedConfig.serve(app, "{'config_v': '2', 'config': {" + settings + "}}");
        ServedConfig.fetch(app);
    }

    /**
     * Registers a bare package with the shadow package manager: the taxi test installs the taxi
     * package, the store test only com.android.vending.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the main screen and the inbox's letter m3. */
    private MailViewFragment openLetter() {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        // Drains the main looper so the list's first load is posted before waiting for its three
        // letters.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The list is measured and laid out at 480x800 by hand so that the holder for position 2,
        // the third row, exists before it is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return activity.getMailViewFragment();
    }

    /** The taxi plate's address once its call button shows, which is then pressed: the intent it starts. */
    private Intent callTaxi(MailViewFragment letter) {
        ViewGroup plates = letter.getPlatesContainer();
        // Waits until the button both exists and is visible, so the address read and the click act
        // on a ready plate.
        Await.until(() -> plates.findViewById(R.id.open_taxi_app) != null && plates.findViewById(R.id.open_taxi_app).getVisibility() == View.VISIBLE);
        assertEquals("12 Elm Street", ((TextView) plates.findViewById(R.id.address)).getText().toString());
        plates.findViewById(R.id.open_taxi_app).performClick();
        // The start may not happen within the click itself, so the test peeks until an intent is
        // queued and only then takes it.
        Await.until(() -> shadowOf(letter.getActivity()).peekNextStartedActivity() != null);
        return shadowOf(letter.getActivity()).getNextStartedActivity();
    }

    /** Ui 46: the ride's address, geocoded once and read back from the database, orders the installed taxi app. */
    @Test
    public void aTaxiRideOrdersTheInstalledTaxiAppToTheGeocodedAddress() throws Exception {
        configure(TAXI_CONFIG);
        install("org.example.taxi");
        mail.server.place("Springfield", "12 Elm Street", "55.75", "37.61");
        mail.box.letters.get("m3").metas = ServedConfig.json(TAXI_META);

        Intent order = callTaxi(openLetter());

        assertEquals("taxi://order?lat=55.75&lon=37.61", order.getDataString());
        // Exactly one geocode request is allowed across showing the plate and the click, so the
        // coordinates must be reused after the first lookup.
        assertEquals(1, mail.server.requests("/api/v1/geocode").size());
    }

    /** Ui 46 without the taxi app: the plate's button sends the user to the app's page in the store. */
    @Test
    public void withoutTheTaxiAppThePlateOpensItsStorePage() throws Exception {
        configure(TAXI_CONFIG);
        install("com.android.vending");
        mail.server.place("Springfield", "12 Elm Street", "55.75", "37.61");
        mail.box.letters.get("m3").metas = ServedConfig.json(TAXI_META);

        assertEquals("market://details?id=org.example.taxi", callTaxi(openLetter()).getDataString());
    }

    /** Opens the letter m3 with the payment data that the server gives; once its plates show. */
    private MailViewFragment openWithPayment(String meta) {
        // HOST is replaced with the fixture's URL after the JSON is converted, so payment and logo
        // links point at the local server, whose address is known only once the fixture runs.
        mail.box.letters.get("m3").metas = ServedConfig.json("[" + meta + "]").replace("HOST", mail.server.url());
        MailViewFragment letter = openLetter();
        // Waits for both conditions, so callers may read the plate and the payment data at once.
        Await.until(() -> letter.getPaymentsMeta() != null && letter.getPlatesContainer().getChildCount() > 0);
        return letter;
    }

    /** Ui 45: a mobile phone bill shows the number and the threshold, and tops up in the operator's page. */
    @Test
    public void aMobileBillTopsUpInTheOperatorsPage() throws Exception {
        configure("'pay_from_letter_plates': ['mobiles_payment_view']");
        MailViewFragment letter = openWithPayment("{'@type': 'MailRuBill', 'skin': 'mobiles_payment_view', 'show': true, 'merchantId': 'op',"
                + " 'paymentURL': 'HOST/payment?order=7', 'detailedURL': 'HOST/payment?order=7', 'phone': '+1 555 0100',"
                + " 'providerLogo': 'HOST/logo.png', 'rechargeThreshold': '100'}");
        ViewGroup plate = letter.getPlatesContainer();

        assertEquals("+1 555 0100", ((TextView) plate.findViewById(R.id.phone_number)).getText().toString());
        // 100 is the meta's rechargeThreshold, formatted with the same string resource the plate
        // uses.
        assertEquals(app.getString(R.string.mobiles_payment_view_balance_less_than, "100"), ((TextView) plate.findViewById(R.id.amount)).getText().toString());
        plate.findViewById(R.id.refill_button).performClick();
        Intent page = shadowOf(letter.getActivity()).getNextStartedActivity();
        assertEquals(AuthorizedWebViewActivity.class.getName(), page.getComponent().getClassName());
        AuthorizedWebViewActivity activity = Robolectric.buildActivity(AuthorizedWebViewActivity.class, page).setup().get();
        // The page loads the paymentURL with platform=android appended while keeping the order
        // parameter: HOST/payment?order=7 becomes HOST/payment?order=7&platform=android.
        assertEquals(mail.server.url() + "/payment?order=7&platform=android",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.authorized_web_view)).getLastLoadedUrl());
    }

    /** Ui 44: an abandoned cart shows its order, is paid in its page, which then shows the order, and the paid cart shows bought. */
    @Test
    public void anAbandonedCartIsBoughtInItsPage() throws Exception {
        // Initialises the Facebook SDK with application id 0 before the cart plate is used; the
        // other tests here run without it.
        com.facebook.FacebookSdk.setApplicationId("0");
        com.facebook.FacebookSdk.sdkInitialize(app);
        configure("'pay_from_letter_plates': ['abandoned_cart_view']");
        String cart = "{'@type': 'Order', 'skin': 'abandoned_cart_view', 'show': true, 'merchantId': 'shop', 'paymentURL': 'HOST/payment?order=9',"
                + " 'detailedURL': 'HOST/payment?order=9', 'amount': '25.00', 'description': 'Blue jacket', 'linkReceipt': 'HOST/order/9'";
        MailViewFragment letter = openWithPayment(cart + "}");
        ViewGroup plate = letter.getPlatesContainer();
        // Description and amount are read from the hidden text views; 25.00 stays a string and is
        // formatted by abandoned_cart_view_amount.
        assertEquals("Blue jacket", ((TextView) plate.findViewById(R.id.description_hidden)).getText().toString());
        assertEquals(app.getString(R.string.abandoned_cart_view_amount, "25.00"), ((TextView) plate.findViewById(R.id.amount_hidden)).getText().toString());

        plate.findViewById(R.id.buyButton).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(letter.getActivity()).getNextStartedActivityForResult();
        PayForGameActivity page = Robolectric.buildActivity(PayForGameActivity.class, pay.intent).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.authorized_web_view);
        // The page's WebViewClient gets two app-scheme URLs in order, payment/complete and then
        // payment/order; after them the page must have started a view of linkReceipt,
        // HOST/order/9, and set RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailapp://payment/complete");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailapp://payment/order");
        Await.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(mail.server.url() + "/order/9", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Before the result reaches the letter, the same cart is served again with status success,
        // so the plate reloaded after the result shows the bought mark.
        mail.box.letters.get("m3").metas = ServedConfig.json("[" + cart + ", 'status': 'success'}]").replace("HOST", mail.server.url());
        shadowOf(letter.getActivity()).receiveResult(pay.intent, Activity.RESULT_OK, null);
        Await.until(() -> letter.getPlatesContainer().findViewById(R.id.bought).getVisibility() == View.VISIBLE);
    }
}
