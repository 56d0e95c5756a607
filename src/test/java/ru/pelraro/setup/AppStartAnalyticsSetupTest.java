/*
 * Tests the statistics send at app start. A first try happens when the application starts; each
 * connectivity broadcast makes one more try, and the number of tries is kept in preferences. The
 * first test points the mail API URL at the test server and broadcasts, then checks for one
 * request and the sent flag. It also checks that a later setUp sends nothing and logs a skip. The
 * second test broadcasts twice with no reachable server and checks that the count stops at three,
 * with a failure event giving RETRY_LIMIT and no request reaching the server.
 */
package ru.pelraro.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.backend.AnalyticsBackend;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import java.util.List;
import mailserver.MailApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApplication;
import ru.pelraro.serverapi.MailApiHostProvider;

@RunWith(RobolectricTestRunner.class)
public class AppStartAnalyticsSetupTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MailApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new MailApiServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void failedSendAtStartIsRetriedOnConnectivityAndThenNeverAgain() {
        // at start the app knew no reachable server: the first try failed
        Await.until(() -> prefs.getInt("send_app_start_start_retries", 0) == 1);
        assertFalse(prefs.getBoolean("send_app_start_stat", false));

        // apply updates the in-memory preferences at once, so the next try reads the server URL.
        prefs.edit().putString(MailApiHostProvider.PREF_MAIL_API_URL, server.url()).apply();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> prefs.getBoolean("send_app_start_stat", false));
        // Exactly one request shows that the successful retry posted once.
        assertEquals(1, server.requests("/api/v1/stat/app_start").size());

        // A new instance still skips, so the sent state lives in preferences rather than in the
        // setup object.
        new AppStartAnalyticsSetup().setUp(app);
        assertEquals(1, server.requests("/api/v1/stat/app_start").size());
        List<AnalyticsBackend.Event> events = AnalyticsBackend.events();
        assertEquals("AppStart_Send_Skipped", events.get(events.size() - 1).name);
    }

    @Test
    public void stopsAfterThreeFailures() {
        Await.until(() -> prefs.getInt("send_app_start_start_retries", 0) == 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no server URL set, each broadcast adds exactly one failed try.
        Await.until(() -> prefs.getInt("send_app_start_start_retries", 0) == 2);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> prefs.getInt("send_app_start_start_retries", 0) == 3);

        List<AnalyticsBackend.Event> events = AnalyticsBackend.events();
        AnalyticsBackend.Event last = events.get(events.size() - 1);
        assertEquals("AppStart_Send_Failed", last.name);
        assertEquals("RETRY_LIMIT", last.params.get("reason"));
        // The server URL was never set in this test, so none of the three tries reached it.
        assertTrue(server.requests().isEmpty());
    }
}
