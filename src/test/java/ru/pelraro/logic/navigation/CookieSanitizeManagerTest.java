/*
 * Checks how AuthSessionManager handles a web page's session cookies. refreshCookies asks the
 * server for the page's sanitized session and signals completion through a callback.
 * restoreCookies then writes what was kept into the WebView CookieManager. A second refresh, made
 * after the mailbox's token changes, must leave the earlier cookie in place and log an analytics
 * error event.
 */
package ru.pelraro.logic.navigation;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;
import analytics.backend.AnalyticsBackend;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.serverapi.AuthSessionManager;
import ru.pelraro.utils.Locator;

/** An account's web page gets the session cookies the server sanitized, kept and restored into the web view. */
@RunWith(RobolectricTestRunner.class)
public class CookieSanitizeManagerTest {

    private static final String PAGE = "https://account.mail.example/settings";
    /**
     * The cast only succeeds when the test application is a MailApplication.
     */
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture fixture;
    private AuthSessionManager sessions;

    @Before
    public void setUp() throws Exception {
        fixture = new MailApiFixture(app);
        sessions = Locator.from(app).locate(AuthSessionManager.class);
    }

    @After
    public void stopServer() {
        // Stops the server after each test so that every test starts its own fixture.
        fixture.server.stop();
    }

    @Test
    public void thePageGetsTheServersSessionAndARefusalKeepsTheLastOne() {
        refresh();
        sessions.restoreCookies(MailApiFixture.LOGIN);
        String session = "sdcs=" + fixture.box.webSession;
        assertEquals(session, CookieManager.getInstance().getCookie(PAGE));

        // Changes the mailbox's token so that the next refresh is refused.
        fixture.server.mailbox(MailApiFixture.LOGIN, "another token");
        // Counting the events first lets get(events) pick the first event logged after this point.
        int events = AnalyticsBackend.events().size();
        refresh();
        sessions.restoreCookies(MailApiFixture.LOGIN);
        assertEquals(session, CookieManager.getInstance().getCookie(PAGE));
        assertEquals("Sanitize_Cookie_Error", AnalyticsBackend.events().get(events).name);
    }

    private void refresh() {
        AtomicBoolean done = new AtomicBoolean();
        // The callback is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        sessions.refreshCookies(MailApiFixture.LOGIN, PAGE, () -> {
            done.set(true);
            return Unit.INSTANCE;
        });
        // Blocks until the callback has run, so restoreCookies sees the result of this refresh.
        Await.until(done::get);
    }
}
