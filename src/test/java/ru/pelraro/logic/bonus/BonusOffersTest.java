/*
 * Exercises the bonus offers: BonusRequestCommand fetches them from the URL in the rewards_url
 * preference, BonusSaveToCacheCommand and BonusReadFromCacheCommand round-trip them through a
 * file, and BonusOfflineSetUp refreshes the saved file. Setup creates a MailApiFixture, registers
 * OFFER with its server, and points rewards_url at the server's promos path. The second test
 * controls the refresh through the bonus_offline preferences and a served sync period, and counts
 * the server's requests to see which setup run fetched.
 */
package ru.pelraro.logic.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import config.server.ConfigServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.data.cmd.fs.BonusReadFromCacheCommand;
import ru.pelraro.data.cmd.fs.BonusSaveToCacheCommand;
import ru.pelraro.data.cmd.server.BonusRequestCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.setup.BonusOfflineSetUp;
import ru.pelraro.utils.Locator;

/**
 * The bonus program's offers: fetched from the rewards API of the mail API stand-in and cached in a
 * file, refreshed in the background once the configured period has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusOffersTest {

    /**
     * OFFER uses single quotes. Every comparison goes through JSONArray.toString(), so only its
     * JSON content matters, not its spacing or quoting.
     */
    static final String OFFER = "{'partner': {'name': 'Bakery', 'logo': '', 'shops': [{'short_address': 'Main St 1'}]}, 'discount': 10,"
            + " 'discount_description': 'On bread', 'action_description': 'Show the code', 'cover_photo': '', 'start_date': '2026-01-01',"
            + " 'end_date': '2027-01-01', 'promo_code': {'id': 7, 'code': 'BREAD10', 'barcode': 'http://127.0.0.1/none'}}";
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final ArbiterContext arbiter = Locator.locate(app, ArbiterContext.class);
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        mail.server.bonusOffer(OFFER);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("rewards_url", mail.server.url() + "/api/offline/promos.main").commit();
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    @Test
    public void theOffersAreFetchedAndCachedInAFile() throws Exception {
        File file = new File(app.getCacheDir(), "offers.json");
        CommandStatus<?> fetched = new BonusRequestCommand(app, new FolderDataManager(new MailboxProfile(MailApiFixture.LOGIN)))
                .execute(arbiter).get();
        // The command's data is the offers array in the form JSONArray.toString() gives, so
        // wrapping OFFER in brackets and re-serialising it gives the expected string.
        assertEquals(new JSONArray("[" + OFFER + "]").toString(), fetched.getData());

        assertTrue(new BonusSaveToCacheCommand(file, (String) fetched.getData()).execute(arbiter).get() instanceof CommandStatus.OK);
        assertEquals(fetched.getData(), new BonusReadFromCacheCommand(file).execute(arbiter).get().getData());
        // Reading a file that does not exist gives an ERROR status, not empty data.
        assertTrue(new BonusReadFromCacheCommand(new File(app.getCacheDir(), "none.json")).execute(arbiter).get() instanceof CommandStatus.ERROR);
    }

    @Test
    public void theStartRefreshesTheSavedOffersOnlyOnceThePeriodHasPassed() throws Exception {
        // The offers are enabled with a sync period of 2 days. The config server is stopped once
        // fetch() has stored the configuration.
        ConfigServer config = ServedConfig.serve(app, "{'config_v': '1', 'config': {'bonus_offline': {'enabled': true, 'sync_period_in_days': 2}}}");
        ServedConfig.fetch(app);
        config.stop();
        // A stored mailbox profile gives the setup an account to refresh offers for.
        Locator.locate(app, DatabaseHelper.class).getDao(MailboxProfile.class).create(new MailboxProfile("bob@mail.example"));
        File saved = BonusStorage.from(app).getBonusFile(MailApiFixture.LOGIN);
        // The saved offers start as an empty array, so a refresh shows up as OFFER in the file.
        Files.write(saved.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        // The last sync is 1 day ago, which is less than the 2-day period.
        long lastSync = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        app.getSharedPreferences("bonus_offline", Context.MODE_PRIVATE).edit()
                .putBoolean("used", true).putLong("last_sync_time", lastSync).commit();

        // The application's start already ran BonusOfflineSetUp once, as its log shows.
        assertTrue(ShadowLog.getLogsForTag("MailApplication").stream().anyMatch(log -> log.msg.equals("Set up BonusOfflineSetUp")));
        // With only 1 day passed, this run is expected not to fetch.
        new BonusOfflineSetUp().setUp(app);
        // The last sync is moved back another day, to 2 days ago, which meets the period, so the
        // next setUp refreshes.
        app.getSharedPreferences("bonus_offline", Context.MODE_PRIVATE).edit()
                .putLong("last_sync_time", lastSync - TimeUnit.DAYS.toMillis(1)).commit();
        new BonusOfflineSetUp().setUp(app);

        // The refresh runs in the background. The test waits until the stored sync time is later
        // than lastSync, which only a fresh sync writes.
        Await.until(() -> BonusStorage.from(app).getLastSyncTime(app) > lastSync);
        assertEquals(new JSONArray("[" + OFFER + "]").toString(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Across the start and the two explicit runs, the server was asked exactly once.
        assertEquals(1, mail.server.requests("/api/offline/promos.main").size());
    }
}
