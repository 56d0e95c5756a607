/*
 * Checks the data behind the taxi plate. ResolveTaxiAddressCommand maps each requested taxi
 * package to an AppAccessibility, based on which packages Robolectric's package manager reports as
 * installed. When some app can be opened or fetched from the store, the command also geocodes the
 * destination through the server and keeps the result. A second resolve then returns the same
 * destination without a new request. The last test checks how MetaTaxiParser reads and writes the
 * meta.
 */
package ru.pelraro.logic.plates.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import java.util.Arrays;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.cmd.server.parser.MetaTaxiParser;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MetaTaxi;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.logic.sync.ResolveTaxiAddressCommand;
import ru.pelraro.utils.Locator;

/**
 * The taxi plate's data: a letter's taxi meta, the taxi apps on the device and the
 * destination's coordinates from the geocoder of the mail API stand-in, kept in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiPlateDataTest {

    /**
     * The meta uses single quotes. The parser test turns them into double quotes before parsing.
     */
    private static final String META = "{'reservationFor': {'startDate': '2024-05-01T10:00', 'provider': 'Cab',"
            + " 'location': {'address': {'streetAddress': '12 Elm Street', 'addressLocality': 'Springfield'}}}}";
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

    /**
     * Registers a minimal PackageInfo with the shadow package manager, so lookups by this package
     * name find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private TaxiResult resolve(LinkedHashMap<String, Boolean> apps) throws Exception {
        FolderDataManager mailbox = new FolderDataManager(new MailboxProfile(MailApiFixture.LOGIN));
        // The command resolves letter m1 with the street and locality of META's address.
        return (TaxiResult) new ResolveTaxiAddressCommand(mailbox, "m1", app, "12 Elm Street", "Springfield", apps)
                .execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    @Test
    public void theAppsAndTheGeocodedDestinationAreFoundAndTheDestinationKept() throws Exception {
        install("org.example.taxi");
        // com.android.vending is the Play Store's package. With it installed, a taxi app that is
        // missing becomes GO_TO_MARKET.
        install("com.android.vending");
        // Gives the server the coordinates to answer for this locality and street.
        mail.server.place("Springfield", "12 elm street", "55.75", "37.61");
        LinkedHashMap<String, Boolean> apps = new LinkedHashMap<>();
        apps.put("org.example.taxi", true);
        apps.put("org.example.cab", false);

        TaxiResult first = resolve(apps);

        assertEquals(AppAccessibility.APP_INSTALLED, first.getAppsAccessibility().get("org.example.taxi"));
        assertEquals(AppAccessibility.GO_TO_MARKET, first.getAppsAccessibility().get("org.example.cab"));
        // The coordinates come back as the same strings the server was given.
        assertEquals(Arrays.asList("55.75", "37.61"), Arrays.asList(first.getTo().getLatitude(), first.getTo().getLongitude()));
        assertEquals(first.getTo(), resolve(apps).getTo());
        // Only one geocode request was made for the two resolves, so the second destination was
        // read from what had been kept.
        assertEquals(1, mail.server.requests("/api/v1/geocode").size());
    }

    @Test
    public void withNeitherAnAppNorTheStoreNoDestinationIsLookedUp() throws Exception {
        LinkedHashMap<String, Boolean> apps = new LinkedHashMap<>();
        apps.put("org.example.taxi", true);

        TaxiResult result = resolve(apps);

        // With neither the app nor the store installed, the package is NO_PLAY_MARKET. No
        // geocoding happens, so getTo() is null.
        assertEquals(AppAccessibility.NO_PLAY_MARKET, result.getAppsAccessibility().get("org.example.taxi"));
        assertNull(result.getTo());
        assertEquals(0, mail.server.requests("/api/v1/geocode").size());
    }

    @Test
    public void theTaxiMetaIsReadAndWrittenInItsSchema() throws Exception {
        String meta = META.replace('\'', '"');
        MetaTaxi parsed = new MetaTaxi("12 Elm Street", "Springfield", "2024-05-01T10:00");
        // The empty object parses to null and keeps its place in the list.
        assertEquals(Arrays.asList(parsed, null), new MetaTaxiParser().parseArray(new JSONArray("[" + meta + ", {}]")));
        // normalize and fromString round-trip the meta to an equal MetaTaxi.
        assertEquals(parsed, MetaTaxiParser.fromString(MetaTaxiParser.normalize(meta)));
        // An empty meta normalizes to an empty string, and an empty string parses back to null.
        assertEquals("", MetaTaxiParser.normalize("{}"));
        assertNull(MetaTaxiParser.fromString(""));
    }
}
