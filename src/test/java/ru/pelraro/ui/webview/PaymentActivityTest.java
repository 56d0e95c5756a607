/*
 * Checks the payment web pages against the fixture server. PaymentActivity and
 * PayForReceiptActivity are built with the page URL and other extras. The test then reads what the
 * web view loaded and which cookie was set. Instead of clicking in a page, it calls the web view
 * client's shouldOverrideUrlLoading with links scraped from the same page over HTTP. Activity
 * results and download requests are read from Robolectric's shadows.
 */
package ru.pelraro.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.my.mail.R;
import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;

/**
 * The payment pages the payment plates open, over the stand-in provider's page: opened with the
 * account's session, paying gives RESULT_OK, and a paid bill's receipt is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    /**
     * The page address depends on the server's port, so it is built in startServer after the
     * fixture starts.
     */
    private String page;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        page = mail.server.url() + "/payment?order=5";
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** The link of the page's button with the text, as the web view would follow it. */
    private String link(String text) throws IOException {
        // The delimiter "\\A" matches only at the start of input, so next() returns the whole page
        // as one token.
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            // Matches the first anchor whose text is exactly the given text followed by '<'. The
            // text goes into the pattern unquoted, so it must hold no regex metacharacters; "Pay"
            // and "Receipt" hold none.
            Matcher link = Pattern.compile("href=\"([^\"]+)\">" + text + "<").matcher(in.useDelimiter("\\A").next());
            // Failing here makes a page without the button fail clearly, instead of a null link
            // reaching the web view client.
            assertTrue(link.find());
            return link.group(1);
        }
    }

    private WebView open(Activity activity) {
        return activity.findViewById(R.id.authorized_web_view);
    }

    @Test
    public void thePageLoadsWithTheSessionAndReportsThePayment() throws IOException {
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra("extra_url", page)).setup().get();
        WebView webView = open(activity);

        // The page URL already has a query, so the activity's platform parameter is joined with
        // '&'.
        assertEquals(page + "&platform=android", shadowOf(webView).getLastLoadedUrl());
        // The account's session cookie must already be set for the server's address when the page
        // loads.
        assertTrue(CookieManager.getInstance().getCookie(mail.server.url()).contains("session=t0k3n"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link that stays among the payment pages is left to the web view (false) and does not
        // change the result, which stays RESULT_CANCELED.
        assertFalse(client.shouldOverrideUrlLoading(webView, mail.server.url() + "/payment/card"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The Pay button's link is taken over by the client, and that sets RESULT_OK on the
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("Pay")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPaidBillsReceiptIsDownloadedWhenThePageAsksForIt() throws IOException {
        String receipt = mail.server.url() + "/receipt.pdf";
        // The receipt status and receipt link extras tell this activity which file to download
        // once the page asks.
        PayForReceiptActivity activity = Robolectric.buildActivity(PayForReceiptActivity.class, new Intent(app, PayForReceiptActivity.class)
                .putExtra("extra_url", page).putExtra("extra_receipt_status", "DOWNLOAD_RECEIPT")
                .putExtra("extra_link_receipt", receipt)).setup().get();

        // Both calls to open find the same web view, so the client is the one attached to it.
        shadowOf(open(activity)).getWebViewClient().shouldOverrideUrlLoading(open(activity), link("Receipt"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // One request is made, for the receipt extra's address rather than the page link that was
        // followed.
        assertEquals(receipt, shadowOf(downloads.getRequest(0)).getUri().toString());
    }
}
