/*
 * Drives ConfigurationUpdater against a ConfigServer served through ServedConfig. Before anything
 * is served, the applied settings have no "config" field set. After version 7 is served and
 * fetched, its boolean shows up in the applied tree. An uploaded override, and clearing it again,
 * each become visible through ConfigurationRepository only after a new fetch. At the end the
 * server's document moves to version 8 with no fetch, and the upload is then expected to return
 * false.
 */
package ru.pelraro.ui.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import config.server.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.flexsettings.field.ObjectField;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationUpdaterTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final ConfigurationUpdater updater = new ConfigurationUpdater(app);

    @Test
    public void appliesTheServedSettingsAndUploadsOverridesForTheCurrentDocument() throws Exception {
        // This is the baseline: with nothing served yet, the root's "config" field is unset.
        assertFalse(updater.applyConfiguration().getRootSettings().getField("config").isSet());
        ConfigServer server = ServedConfig.serve(app, "{'config_v': '7', 'config': {'beta_channel_enabled': false}}");
        ServedConfig.fetch(app);

        ObjectField config = updater.applyConfiguration().getRootSettings().getField("config").asObject();
        assertTrue(config.isSet());
        assertTrue(config.getField("beta_channel_enabled").isSet());
        assertFalse(config.getField("beta_channel_enabled").asBoolean().getValue());

        // The future's true result means the server accepted the override. The repository still
        // holds the old value until the fetch on the next line.
        assertTrue(updater.uploadSettings(ServedConfig.json("{'beta_channel_enabled': true}")).get());
        ServedConfig.fetch(app);
        assertTrue(ConfigurationRepository.from(app).getConfiguration().isBetaStateEnabled());

        // Clearing the overrides, followed by a fetch, brings back the served false.
        assertTrue(updater.clearSettings().get());
        ServedConfig.fetch(app);
        assertFalse(ConfigurationRepository.from(app).getConfiguration().isBetaStateEnabled());

        // The document changes on the server while the updater has only fetched version 7, so the
        // next upload is expected to fail.
        server.setDocument(ServedConfig.json("{'config_v': '8'}"));
        assertFalse(updater.uploadSettings("{}").get());
        server.stop();
    }
}
