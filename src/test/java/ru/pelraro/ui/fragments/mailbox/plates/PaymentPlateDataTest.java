package ru.pelraro.ui.fragments.mailbox.plates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import com.my.mail.R;

/** The payment data the plates of an opened letter show: brought from the server on the plate's pay click and read again by the mail view. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPlateDataTest {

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

    @Test
    public void aServerUpdateReachesTheOpenLettersPaymentData() {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        MailViewFragment letter = activity.getMailViewFragment();
        assertNull(letter.getPaymentsMeta());

        mail.box.letters.get("m3").metas = "[{\"@type\": \"MailRuBill\", \"status\": \"success\", \"amount\": \"120\"}]";
        letter.getStateHost().runEvent(new RequestPaymentMetaEvent(letter, "m3", 0, null));

        Await.until(() -> letter.getPaymentsMeta() != null);
        assertEquals(MailPaymentsMeta.Status.SUCCESS, letter.getPaymentsMeta().getStatus());
        assertEquals("120", letter.getPaymentsMeta().getAmount());
    }
}
