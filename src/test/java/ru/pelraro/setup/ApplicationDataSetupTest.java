/*
 * Serves a config with ConfigServer through ServedConfig, fetches it and checks what the update
 * changes. addAccount registers the account with the given user data and creates its
 * MailboxProfile row. The first test checks the settings tree, the IMAP and SMTP servers copied
 * into the account's user data as strings, and the CLICKER feature. The second test serves two
 * imap_config values that are not a full server object and checks that the stored host stays as it
 * was, while ImapProfilesCommand returns an ERROR status. Each test assigns the server that @After
 * stops.
 */
package ru.pelraro.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import config.server.ConfigServer;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.cmd.imap.ImapProfilesCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.flexsettings.field.ObjectField;
import ru.pelraro.flexsettings.store.SettingsStore;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

/** Each configuration update applied: the settings tree, the accounts' IMAP servers, the features. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDataSetupTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final Account account = new Account("a@x", "com.my.mail");
    private ConfigServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Null user data means the account starts with no servers stored.
     */
    private void addAccount(Bundle userData) throws Exception {
        AccountManager.get(app).addAccountExplicitly(account, "secret", userData);
        Locator.locate(app, DatabaseHelper.class).getDao(MailboxProfile.class).create(new MailboxProfile("a@x"));
    }

    @Test
    public void anUpdateMakesTheSettingsTreeGivesTheAccountsTheirServersAndTurnsFeaturesOn() throws Exception {
        addAccount(null);
        server = ServedConfig.serve(app, "{'config': {'beta_channel_enabled': true, 'clicker': {'enabled': true},"
                + " 'imap_config': {'imap_host': 'imap.example.org', 'imap_port': 993, 'smtp_host': 'smtp.example.org', 'smtp_port': 465}}}");

        ServedConfig.fetch(app);

        AccountManager accounts = AccountManager.get(app);
        // The update is applied after fetch returns, so the test waits until smtp_port appears
        // before reading the other values.
        Await.until(() -> accounts.getUserData(account, "smtp_port") != null);
        assertEquals("imap.example.org", accounts.getUserData(account, "imap_host"));
        // AccountManager user data holds strings, so the port 993 is stored as "993".
        assertEquals("993", accounts.getUserData(account, "imap_port"));
        assertEquals("smtp.example.org", accounts.getUserData(account, "smtp_host"));
        assertEquals("465", accounts.getUserData(account, "smtp_port"));
        ObjectField config = Locator.locate(app, SettingsStore.class).getRootSettings().getField("config").asObject();
        assertTrue(config.getField("beta_channel_enabled").asBoolean().getValue());
        assertTrue(config.getField("beta_channel_enabled").isSet());
        // The served clicker.enabled true is what turns the CLICKER feature on.
        assertTrue(CommonDataManager.from(app).isFeatureEnabled(ContentFeature.CLICKER, app));
    }

    @Test
    public void anImapConfigThatIsNoObjectOfTheServersChangesNoAccount() throws Exception {
        Bundle servers = new Bundle();
        // The stored host must still read imap.example.org after each round; the object case
        // serves imap.example.net, so a write there would show.
        servers.putString("imap_host", "imap.example.org");
        addAccount(servers);
        // The first value is a plain string, and the second is an object with imap_host only,
        // lacking the port and SMTP fields.
        for (String imapConfig : new String[] {"'imap.example.org'", "{'imap_host': 'imap.example.net'}"}) {
            server = ServedConfig.serve(app, "{'config': {'imap_config': " + imapConfig + "}}");
            ServedConfig.fetch(app);
            // Each round serves its own config, so its server is stopped before the next round
            // serves another.
            server.stop();

            Object status = new ImapProfilesCommand(app, Collections.singletonList(new MailboxProfile("a@x")))
                    .execute(Locator.locate(app, ArbiterContext.class)).get();

            assertTrue(status instanceof CommandStatus.ERROR);
            assertEquals("imap.example.org", AccountManager.get(app).getUserData(account, "imap_host"));
        }
    }
}
