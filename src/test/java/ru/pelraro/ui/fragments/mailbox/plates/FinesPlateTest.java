/*
 * Checks the traffic-fine plate on letter m3, which open() reaches at list position 2. Before each
 * test the fixture starts, the Facebook content provider is set up so request codes can be built,
 * and a config is served and fetched that makes the fines_view skin payable from plates. fine()
 * replaces m3's payment metadata on the server. The payment and photo URLs point at the fixture's
 * server. pay() taps the pay button, checks that the payment page was started with the right URL,
 * changes the server's status, and then returns RESULT_OK to the activity. The plate must react by
 * showing the fine paid, or by keeping it payable and showing a toast once.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import com.my.mail.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import push.PushService;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.FinesPhotoActivity;
import ru.pelraro.ui.webview.PaymentActivity;

/** A letter's traffic fine on its plate, paid on the provider's page; its photos open. */
@RunWith(RobolectricTestRunner.class)
public class FinesPlateTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    private String payment;
    private String photo;

    @Before
    public void start() throws Exception {
        mail = new MailApiFixture(app);
        // The request codes (ui.RequestCode) take one from the Facebook SDK, which its provider starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
        // The payment page and the photo are both addressed on the fixture's server, so the extras
        // can be compared exactly.
        payment = mail.server.url() + "/payment?order=7";
        photo = mail.server.url() + "/api/offline/barcode?code=FINE7";
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'pay_from_letter_plates': ['fines_view'],"
                + " 'gibdd_plate': {'skin': 'extended', 'check_fines_url': 'https://fines.example/check'}}}");
        ServedConfig.fetch(app);
    }

    @After
    public void stop() {
        mail.server.stop();
    }

    /** The letter's fine as the server gives it, with its discount until the deadline (seconds). */
    private void fine(String status, Object discountDeadline) {
        // Each call overwrites m3's metadata, so pay() can change the status after the plate is
        // shown, and the app reads the new value on its next request.
        mail.box.letters.get("m3").metas = ServedConfig.json("[{'@type': 'MailRuBill', 'skin': 'fines_view', 'show': true,"
                + " 'status': '" + status + "', 'merchantId': 'gibdd', 'paymentURL': '" + payment + "', 'detailedURL': '" + payment + "',"
                + " 'amount': '500', 'amountWithDiscount': '250', 'dateDeadlineDiscount': '" + discountDeadline + "',"
                + " 'documentNumber': '18810177', 'articleKoapDescription': 'Speeding', 'photos': ['" + photo + "']}]");
    }

    /** The plate of the opened letter, from the payment data the list gave it. */
    private static View openPlate(MailViewFragment letter) {
        ViewGroup plates = letter.getPlatesContainer();
        // The plate is added after the letter's data arrives, and the test expects exactly one.
        Await.until(() -> plates.getChildCount() == 1);
        return plates.getChildAt(0);
    }

    private static String text(View plate, int id) {
        return ((TextView) plate.findViewById(id)).getText().toString();
    }

    /** Pays on the plate: the provider's page opens, and the payment comes back done. */
    private void pay(View plate, SlideStackActivity activity, String statusAfter) {
        plate.findViewById(R.id.payButton).performClick();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(payment, page.intent.getStringExtra("extra_url"));
        // The status changes on the server before the result is delivered, so whatever the app
        // requests after the result sees the new status. A deadline of 0 leaves no discount.
        fine(statusAfter, 0);
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void theFineShowsItsPhotosAndIsPaid() {
        // The deadline is one day ahead in seconds (now/1000 + 86400), so the discounted amount of
        // 250 is shown and not 500.
        fine("default", System.currentTimeMillis() / 1000 + 86400);
        SlideStackActivity activity = open();
        View plate = openPlate(activity.getMailViewFragment());
        assertEquals(app.getString(R.string.fines_view_amount_with_discount, "250"), text(plate, R.id.amount));
        assertEquals(app.getString(R.string.fines_view_document_number_template, "18810177"), text(plate, R.id.document_number));

        // This one button can show photos, update the status or check fines. With a default status
        // and photos present, it opens the photo screen.
        plate.findViewById(R.id.show_photo_or_update_status_or_check_fines).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinesPhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertArrayEquals(new String[]{photo}, photos.getStringArrayExtra(FinesPhotoActivity.LOADED_URLS_EXTRA));

        pay(plate, activity, "success");
        // After a successful payment, "paid" appears and the pay button is hidden.
        Await.until(() -> plate.findViewById(R.id.paid).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plate.findViewById(R.id.payButton).getVisibility());
    }

    /** An expired discount is not offered, and a failed payment leaves the fine to pay, told once. */
    @Test
    public void anExpiredDiscountAndAFailedPayment() {
        // A deadline of 1000 seconds after the epoch has passed, so the full amount of 500 is
        // shown and the discount button is hidden.
        fine("default", 1000);
        SlideStackActivity activity = open();
        View plate = openPlate(activity.getMailViewFragment());
        assertEquals(app.getString(R.string.fines_view_amount, "500"), text(plate, R.id.amount));
        assertEquals(View.GONE, plate.findViewById(R.id.pay_with_discount_top).getVisibility());

        pay(plate, activity, "error");
        // The failure is reported by a toast with the payment-failed string, and the pay button
        // stays visible.
        Await.until(() -> app.getString(R.string.mailview_plate_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, plate.findViewById(R.id.payButton).getVisibility());
    }

    /** A paid fine that has no discount deadline shows paid. */
    @Test
    public void aPaidFineWithoutADiscountDeadlineShowsPaid() {
        // An empty deadline string must not keep a paid fine from showing paid.
        fine("success", "");
        View plate = openPlate(open().getMailViewFragment());
        Await.until(() -> plate.findViewById(R.id.paid).getVisibility() == View.VISIBLE);
    }

    /** Folded, the plate shows the fine's amount and the whole Pay button. */
    @Test
    public void theFoldedPlateShowsTheWholePayButton() {
        fine("default", System.currentTimeMillis() / 1000 + 86400);
        View plate = openPlate(open().getMailViewFragment());
        assertPayButtonShowsFolded(plate, R.id.payButton);
    }

    /** Checks, once the screen laid the plate out folded, that its content holds the Pay button whole, not squeezed. */
    static void assertPayButtonShowsFolded(View plate, int payButton) {
        View content = plate.findViewById(R.id.main_content);
        Await.until(() -> content.getHeight() > 0);
        // Folded, the content is exactly as tall as the plate's main content height dimension.
        assertEquals(plate.getResources().getDimensionPixelSize(R.dimen.mail_view_plate_main_content_height), content.getHeight());
        View button = plate.findViewById(payButton);
        int height = button.getHeight();
        int bottom = button.getBottom();
        // Adds the tops of each ancestor up to the content view, turning the button's bottom into
        // the content's coordinates.
        for (View parent = (View) button.getParent(); parent != content; parent = (View) parent.getParent()) {
            bottom += parent.getTop();
        }
        // Measuring with the laid-out width and no height limit gives the button's natural height.
        // If that equals its laid-out height, the button was not squeezed.
        button.measure(View.MeasureSpec.makeMeasureSpec(button.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(button.getMeasuredHeight(), height);
        // The failure message shows the button's bottom and the content's height.
        assertTrue(bottom + " > " + content.getHeight(), bottom <= content.getHeight());
    }

    /** A push of the fine's payment data while its letter is open shows it paid. */
    @Test
    public void aPushWhileTheLetterIsOpenShowsTheFinePaid() {
        fine("default", System.currentTimeMillis() / 1000 + 86400);
        MailViewFragment letter = open().getMailViewFragment();
        openPlate(letter);
        // The push names the account, letter m3, folder 0 and the first MailRuBill meta (index 0),
        // and carries the new status as JSON fields.
        PushService.deliver(app, "type", "payment_meta", "account", MailApiFixture.LOGIN, "message_id", "m3", "folder_id", "0",
                "meta_type", "MailRuBill", "index", "0", "fields", ServedConfig.json("{'status': 'success'}"));
        Await.until(() -> {
            // The update is posted to the main looper, so the poll idles it each time. The child
            // is fetched again on every pass because the plate may be replaced.
            ShadowLooper.idleMainLooper();
            View plate = letter.getPlatesContainer().getChildAt(0);
            return plate != null && plate.findViewById(R.id.paid).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * Builds the main screen, waits for the inbox's three rows, lays the list out so holders
     * exist, and opens position 2, which is m3. It is static and package-visible so other tests
     * can reuse it.
     */
    static SlideStackActivity open() {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
