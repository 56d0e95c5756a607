/*
 * Checks, under Robolectric, that an opened letter's plates are built only from the payment metas
 * that the mail fixture serves. The served config enables the receipt_view skin. A bill that
 * follows a taxi reservation yields exactly one plate showing its amount. A letter with no metas
 * yields no payment data and no plate. Each test relies on start having served and fetched the
 * config first, and on stop shutting the fixture's server.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/** The payment data that the server gives with the letters of a list, which the plates of an opened letter show. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPlateDataTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void start() throws Exception {
        mail = new MailApiFixture(app);
        // Registers FacebookInitProvider under this authority with Robolectric before any letter
        // is opened.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.my.mail.FacebookInitProvider");
        // Enables the receipt_view plate skin; fetch follows serve so the app holds this config
        // before the letter opens.
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'pay_from_letter_plates': ['receipt_view']}}");
        ServedConfig.fetch(app);
    }

    @After
    public void stop() {
        mail.server.stop();
    }

    /** Of the letter's metas only the payment ones are kept: a taxi ride before the bill leaves the bill's plate to show. */
    @Test
    public void theBillAfterATaxiRideShowsItsPlate() {
        mail.box.letters.get("m3").metas = ServedConfig.json("[{'@type': 'TaxiReservation', 'reservationFor': {}},"
                + " {'@type': 'MailRuBill', 'skin': 'receipt_view', 'show': true, 'status': 'default', 'merchantId': 'water',"
                + " 'paymentURL': 'https://pay.example', 'detailedURL': 'https://pay.example', 'amount': '120', 'receiver': 'Water Co'}]");
        MailViewFragment letter = FinesPlateTest.open().getMailViewFragment();
        ViewGroup plates = letter.getPlatesContainer();
        // Waits for exactly one child: the TaxiReservation meta must add none, so a count of 2
        // would mean the non-payment meta produced a plate too.
        Await.until(() -> plates.getChildCount() == 1);
        // The amount 120 goes through the same receipt_view_bill_text resource the plate uses, so
        // the check does not depend on the string's wording.
        assertEquals(app.getString(R.string.receipt_view_bill_text, "120"),
                ((TextView) plates.getChildAt(0).findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void aLetterWithoutPaymentMetasShowsNoPlate() {
        MailViewFragment letter = FinesPlateTest.open().getMailViewFragment();
        // No child count can be awaited here, since zero is also the count before loading; the
        // test waits for the message content and then drains the main looper so pending plate work
        // has run before asserting.
        Await.until(() -> letter.getMessageContent() != null);
        ShadowLooper.idleMainLooper();
        assertNull(letter.getPaymentsMeta());
        assertEquals(0, letter.getPlatesContainer().getChildCount());
    }
}
