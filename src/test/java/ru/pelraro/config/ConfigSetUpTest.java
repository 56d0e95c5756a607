/*
 * Drives the configuration fetch against a server from ServedConfig. One test runs the ConfigSetUp
 * start step, waits for the listener, and then checks the parsed configuration and the request's
 * headers. The other test fetches from a stopped server and checks that nothing changed.
 */
package ru.pelraro.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import config.server.ConfigServer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.setup.ConfigSetUp;

@RunWith(RobolectricTestRunner.class)
public class ConfigSetUpTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theStartStepFetchesTheServedConfigurationAndTellsTheListeners() throws Exception {
        List<ShadowLog.LogItem> start = ShadowLog.getLogsForTag("MailApplication");
        // The last line the application logged under the MailApplication tag while starting names
        // ConfigSetUp.
        assertEquals("Set up ConfigSetUp", start.get(start.size() - 1).msg);
        // The JSON uses single quotes, which the org.json parser accepts as string delimiters.
        ConfigServer server = ServedConfig.serve(app, "{'config_v': '7', 'config': {'beta_channel_enabled': true,"
                + " 'imap_config': {'imap_host': 'imap.example.org', 'imap_port': 993, 'smtp_host': 'smtp.example.org', 'smtp_port': 465},"
                + " 'auth_flow': {'oauth_enabled': true, 'oauth_enable_timestamp': 1700000000},"
                + " 'packages_to_check_installed_app': [{'name': 'Cloud', 'package': 'org.example.cloud'}]}}");
        // The listener counts the latch down once; await gives false after 10 seconds if it never
        // does, and that fails the test.
        final CountDownLatch heard = new CountDownLatch(1);
        ConfigInitializer.from(app).addListener(new ConfigInitializer.ConfigurationListener() {
            @Override
            public void onConfigUpdated() {
                heard.countDown();
            }
        });

        new ConfigSetUp().setUp(app);

        assertTrue(heard.await(10, TimeUnit.SECONDS));
        Configuration configuration = ConfigurationRepository.from(app).getConfiguration();
        assertTrue(configuration.isBetaStateEnabled());
        assertEquals("imap.example.org", new JSONObject(configuration.getImapConfig()).getString("imap_host"));
        assertTrue(configuration.isOAuthEnabled());
        assertEquals(1700000000L, configuration.getOAuthEnableTimestamp());
        assertEquals("org.example.cloud", configuration.getPackagesToCheckInstalledApp().get(0).getPackageName());
        Map<String, String> request = server.requests().get(0);
        assertEquals(server.getUrl().substring("http://".length()), request.get("Host"));
        assertEquals(app.getResources().getConfiguration().locale.toString(), request.get("locale"));
        assertTrue(request.containsKey("version"));
        server.stop();
    }

    @Test
    public void aServerThatCantBeReachedLeavesTheConfigurationAsItWas() throws Exception {
        // The server is stopped at once, so the fetch below finds nothing answering.
        ServedConfig.serve(app, "{}").stop();
        Configuration before = ConfigurationRepository.from(app).getConfiguration();
        // The flag is a one-element array because the anonymous listener can capture only
        // effectively final locals, though it may change their contents.
        final boolean[] heard = {false};
        ConfigInitializer.from(app).addListener(new ConfigInitializer.ConfigurationListener() {
            @Override
            public void onConfigUpdated() {
                heard[0] = true;
            }
        });

        Object status = ServedConfig.fetch(app);

        assertTrue(status instanceof CommandStatus.ERROR);
        // assertSame demands the very object held before, so a failed fetch must not even replace
        // it with an equal copy.
        assertSame(before, ConfigurationRepository.from(app).getConfiguration());
        // heard is read right after fetch returns, so the test counts on fetch having finished its
        // attempt by then.
        assertFalse(heard[0]);
    }
}
