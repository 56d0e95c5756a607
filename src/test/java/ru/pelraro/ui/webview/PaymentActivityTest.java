package ru.pelraro.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.my.mail.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;

/** Job 47: a payment page opened with the account's session; the page's "payment complete" link gives RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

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
    public void thePageLoadsWithTheSessionAndReportsThePayment() {
        String url = mail.server.url() + "/payment?order=5";
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra("extra_url", url)).setup().get();
        WebView webView = activity.findViewById(R.id.authorized_web_view);

        assertEquals(url + "&platform=android", shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(mail.server.url()).contains("session=t0k3n"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, mail.server.url() + "/payment/card"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailapp://payment/complete"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
