/*
 * Drives two start-up configuration listeners through a served config. ServedConfig.serve puts a
 * JSON document on a ConfigServer, and ServedConfig.fetch makes the app load it. The tests then
 * read the effects from the AccountManager or from AnalyticsBackend's event list. The server field
 * holds whichever server was started last so stopServer can stop it. Each test must assign it, or
 * the @After call throws on null.
 */
package ru.pelraro.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import analytics.backend.AnalyticsBackend;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import config.server.ConfigServer;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.config.ServedConfig;

/** The start steps that follow configuration updates. */
@RunWith(RobolectricTestRunner.class)
public class ConfigListenersSetupTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void oauthFlagIsCopiedToEveryMailAccountUnlessTheTimestampIsZero() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        Account first = new Account("a@example.org", "com.my.mail");
        Account second = new Account("b@example.org", "com.my.mail");
        Account other = new Account("c@example.org", "com.other");
        // The third account has another type, so it shows that only accounts of type com.my.mail
        // receive the flag.
        for (Account account : new Account[] {first, second, other}) {
            accounts.addAccountExplicitly(account, "secret", null);
        }

        server = ServedConfig.serve(app, "{'config':{'auth_flow':{'oauth_enabled':true,'oauth_enable_timestamp':5}}}");
        ServedConfig.fetch(app);
        assertEquals("true", accounts.getUserData(first, "oauth_enabled"));
        assertEquals("true", accounts.getUserData(second, "oauth_enabled"));
        assertNull(accounts.getUserData(other, "oauth_enabled"));

        // The first server is stopped before the second is served, so the second fetch sees only
        // the zero-timestamp config. The first account still holding "true" afterwards shows that
        // a zero timestamp leaves stored flags as they were.
        server.stop();
        server = ServedConfig.serve(app, "{'config':{'auth_flow':{'oauth_enabled':false,'oauth_enable_timestamp':0}}}");
        ServedConfig.fetch(app);
        assertEquals("true", accounts.getUserData(first, "oauth_enabled"));
    }

    @Test
    public void installedPartnerAppsAreReportedByAJob() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "ru.example.cloud";
        shadowOf(app.getPackageManager()).installPackage(installed);
        server = ServedConfig.serve(app, "{'config':{'packages_to_check_installed_app':["
                + "{'name':'Cloud','package':'ru.example.cloud'},{'name':'Taxi','package':'ru.example.taxi'}]}}");

        // Events are counted before the fetch so last() searches only what came after it. An older
        // Installed_Applications_Result in the shared list then cannot satisfy the wait.
        int before = AnalyticsBackend.events().size();
        ServedConfig.fetch(app);

        // The result is reported by a job that runs after fetch returns, hence the wait instead of
        // an immediate read.
        Await.until(() -> last("Installed_Applications_Result", before) != null);
        AnalyticsBackend.Event event = last("Installed_Applications_Result", before);
        // Cloud was installed through the package manager shadow and Taxi was not, so the params
        // hold "true" and "false` under each entry's name rather than its package.
        assertEquals("true", event.params.get("Cloud"));
        assertEquals("false", event.params.get("Taxi"));
    }

    /** The newest event of that name among those reported after the first {@code from}. */
    private static AnalyticsBackend.Event last(String name, int from) {
        List<AnalyticsBackend.Event> events = AnalyticsBackend.events();
        // Walks backward from the last event down to index from, inclusive. For 7 events with from
        // = 5 it checks index 6, then index 5, and returns null if neither has the name.
        for (int i = events.size() - 1; i >= from; i--) {
            if (events.get(i).name.equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }
}
