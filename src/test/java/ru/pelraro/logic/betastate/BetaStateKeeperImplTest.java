/*
 * Checks the value BetaStateKeeperImpl reports for a beta build, with its clock pinned on either
 * side of the expiry that the mail API returns. Each probe builds a new keeper around a fixed
 * clock and subscribes to it. It then serves and fetches a configuration that enables the beta
 * channel, and takes the first value the keeper reports. The request count recorded between the
 * two probes shows that the second keeper reuses the state the first one saved.
 */
package ru.pelraro.logic.betastate;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import config.server.ConfigServer;
import java.util.ArrayList;
import java.util.List;
import mailserver.MailApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.serverapi.MailApiHostProvider;
import ru.pelraro.utils.TimeUtils;

/** The beta state, fetched once the configuration enables it, judged by the keeper's clock. */
@RunWith(RobolectricTestRunner.class)
public class BetaStateKeeperImplTest {

    /**
     * The expiry is in seconds. clockAt() turns a number of seconds into milliseconds the same
     * way, so probes at EXPIRES minus 60 and plus 60 fall a minute either side of it.
     */
    private static final long EXPIRES = 2_000_000_000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private MailApiServer mailApi;
    /**
     * Replaced on every probe. The previous server is stopped first, and teardown stops the last
     * one.
     */
    private ConfigServer config;

    @Before
    public void startServers() throws Exception {
        mailApi = new MailApiServer().start();
        mailApi.setBetaState(27507, EXPIRES);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MailApiHostProvider.PREF_MAIL_API_URL, mailApi.url()).commit();
    }

    @After
    public void stopServers() {
        mailApi.stop();
        config.stop();
    }

    @Test
    public void betaBuildCountsOnlyUntilItsExpiryDate() throws Exception {
        // At 60 seconds before the expiry, the observer's first value is true.
        assertEquals(true, stateSeenAt(EXPIRES - 60));
        int fetched = mailApi.requests("/api/v1/beta/state").size();

        // At 60 seconds after the expiry, a new keeper's first value is false.
        assertEquals(false, stateSeenAt(EXPIRES + 60));
        // the state saved by the first fetch is current: it is not fetched again
        assertEquals(fetched, mailApi.requests("/api/v1/beta/state").size());
    }

    private Boolean stateSeenAt(long seconds) throws Exception {
        BetaStateKeeperImpl keeper = new BetaStateKeeperImpl(app, clockAt(seconds));
        List<Boolean> seen = new ArrayList<>();
        // The keeper is subscribed before the configuration is fetched, so its first value is
        // captured. The lambda returns Unit because the callback is a Kotlin function type.
        keeper.observeBetaExpired(expired -> {
            seen.add(expired);
            return kotlin.Unit.INSTANCE;
        });
        if (config != null) {
            config.stop();
        }
        // The configuration JSON is written with single quotes, which the served config accepts.
        config = ServedConfig.serve(app, "{'config':{'beta_channel_enabled':true}}");
        ServedConfig.fetch(app);
        // Await.until polls until the keeper has reported something, and only the first reported
        // value is returned.
        Await.until(() -> !seen.isEmpty());
        return seen.get(0);
    }

    private static TimeUtils.Clock clockAt(long seconds) {
        return new TimeUtils.Clock() {
            @Override
            public long currentTimeMillis() {
                // 2,000,000,060 seconds times 1000 is about 2e12 milliseconds, well within a long.
                return seconds * 1000;
            }
        };
    }
}
