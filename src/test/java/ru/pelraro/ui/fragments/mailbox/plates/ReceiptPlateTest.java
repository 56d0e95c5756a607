/*
 * Drives a bill plate from display to payment under Robolectric. Letter m3 carries a 4x4 PNG as
 * attachment 2 and a payment meta built by bill. The plate shows the amount and receiver, and its
 * receipt button opens the gallery on that attachment. Paying opens PayForReceiptActivity for
 * result. Between the click and the result, pay swaps the meta to the status the server should
 * report next: an error keeps the Pay button and shows a failure toast, while success marks the
 * plate paid. The payment URL points at the fixture's own server, so start must run before bill.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.internal.FacebookInitProvider;
import com.my.mail.R;
import java.io.ByteArrayOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.webview.PayForReceiptActivity;

/** A letter's bill on its plate, its receipt opened in the gallery, paid on the provider's page after a failure. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPlateTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    private String payment;

    @Before
    public void start() throws Exception {
        mail = new MailApiFixture(app);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
        // Built from the fixture server's URL, so it is valid only after the fixture exists; bill
        // embeds it as both paymentURL and detailedURL, and pay checks that the page receives it
        // unchanged.
        payment = mail.server.url() + "/payment?order=9";
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'pay_from_letter_plates': ['receipt_view']}}");
        ServedConfig.fetch(app);
        // A real 4x4 PNG is encoded so the gallery has an image to decode for attachment 2, which
        // the bill's attachId names; the test later waits on the decoded drawable.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        mail.box.letters.get("m3").attach("2", "bill.png", "image/png", png.toByteArray());
    }

    @After
    public void stop() {
        mail.server.stop();
    }

    /** The letter's bill as the server gives it; its receipt is the letter's attachment 2. */
    private void bill(String status) {
        // Only status varies between calls; replacing metas changes what the fixture serves from
        // then on, which is why pay calls this before delivering the result.
        mail.box.letters.get("m3").metas = ServedConfig.json("[{'@type': 'MailRuBill', 'skin': 'receipt_view', 'show': true,"
                + " 'status': '" + status + "', 'merchantId': 'water', 'paymentURL': '" + payment + "', 'detailedURL': '" + payment + "',"
                + " 'amount': '1200', 'receiver': 'Water Co', 'period': 'May', 'payer': 'Ann', 'attachId': '2'}]");
    }

    /** Pays on the plate: the provider's page opens with the receipt's gallery, and the payment comes back. */
    private Intent pay(View plate, SlideStackActivity activity, String statusAfter) {
        plate.findViewById(R.id.payBtn).performClick();
        // The click must start the page for result, not plainly, since the outcome is fed back
        // with receiveResult; its extras carry the payment URL and the OPEN_ATTACH_ACTIVITY
        // receipt status.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayForReceiptActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(payment, page.intent.getStringExtra("extra_url"));
        assertEquals("OPEN_ATTACH_ACTIVITY", page.intent.getStringExtra("extra_receipt_status"));
        // The meta changes before the result is delivered, so whatever the plate reloads after the
        // result already carries statusAfter.
        bill(statusAfter);
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        // Returns the intent the page was given for showing the receipt; the success case checks
        // that it targets the gallery.
        return page.intent.getParcelableExtra("extra_show_receipt_intent");
    }

    @Test
    public void theBillShowsItsReceiptAndIsPaidAfterAFailure() {
        bill("default");
        SlideStackActivity activity = FinesPlateTest.open();
        MailViewFragment letter = activity.getMailViewFragment();
        ViewGroup plates = letter.getPlatesContainer();
        // Waits on both the plate and the message content, since the header's lawyers text is
        // checked next and belongs to the loaded letter.
        Await.until(() -> plates.getChildCount() == 1 && letter.getMessageContent() != null);
        View plate = plates.getChildAt(0);
        assertEquals(app.getString(R.string.receipt_view_bill_text, "1200"), ((TextView) plate.findViewById(R.id.amount)).getText().toString());
        assertEquals("Water Co", ((TextView) plate.findViewById(R.id.account)).getText().toString());
        // While the bill has status default, the header's receipt_view_lawyers_text is visible;
        // after the failed attempt below it is gone.
        View lawyers = letter.getHeader().findViewById(R.id.receipt_view_lawyers_text);
        assertEquals(View.VISIBLE, lawyers.getVisibility());

        plate.findViewById(R.id.show_receipt_or_update_status).performClick();
        // The receipt button starts the gallery plainly; that intent is replayed into a real
        // AttachmentGalleryActivity, which must load attachment 2 and show the letter's sender.
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        AttachmentGalleryActivity gallery = Robolectric.buildActivity(AttachmentGalleryActivity.class, receipt).setup().get();
        Await.until(() -> ((ImageView) gallery.findViewById(R.id.attachment_gallery_image)).getDrawable() != null);
        assertEquals("Shop <news@shop.example>", ((TextView) gallery.findViewById(R.id.attachment_gallery_from)).getText().toString());

        // First attempt reports error: the lawyers text goes, a failure toast appears and the Pay
        // button stays, so the bill can be paid again.
        pay(plate, activity, "error");
        assertEquals(View.GONE, lawyers.getVisibility());
        Await.until(() -> app.getString(R.string.mailview_plate_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, plate.findViewById(R.id.payBtn).getVisibility());

        // Second attempt reports success; the paid mark must appear and replace the Pay button.
        Intent shown = pay(plate, activity, "success");
        assertEquals(AttachmentGalleryActivity.class.getName(), shown.getComponent().getClassName());
        Await.until(() -> plate.findViewById(R.id.paid).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plate.findViewById(R.id.payBtn).getVisibility());
    }

    /** Folded, the bill's plate shows its amount and the whole Pay button. */
    @Test
    public void theFoldedPlateShowsTheWholePayButton() {
        bill("default");
        ViewGroup plates = FinesPlateTest.open().getMailViewFragment().getPlatesContainer();
        Await.until(() -> plates.getChildCount() == 1);
        FinesPlateTest.assertPayButtonShowsFolded(plates.getChildAt(0), R.id.payBtn);
    }
}
