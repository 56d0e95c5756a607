/*
 * Stores four banners with different locations in the app database, reads them back, and checks
 * which ones BannersLocationFilter keeps for a given set of ids.
 */
package ru.pelraro.data.cmd.database;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.utils.Locator;

@RunWith(RobolectricTestRunner.class)
public class BannersLocationFilterTest {

    private static BannersContent banner(AdLocation location) {
        BannersContent banner = new BannersContent();
        banner.setLocation(location);
        return banner;
    }

    @Test
    public void keepsTheBannersWhoseLocationMatchesTheIds() throws Exception {
        Dao<BannersContent, Object> banners = Locator.locate(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getDao(BannersContent.class);
        // A folder-type location that excludes folders 7 and 8, so it must not match a request for
        // 7.
        AdLocation excluding = AdLocation.withType(AdLocation.Type.FOLDER);
        excluding.setExclude(Arrays.asList(7L, 8L));
        for (AdLocation location : Arrays.asList(AdLocation.forFolder(7), AdLocation.forThread(9),
                AdLocation.withType(AdLocation.Type.SPLASH), excluding)) {
            banners.create(banner(location));
        }
        // The filtered results are compared with these read-back instances, not with the objects
        // created above.
        List<BannersContent> stored = banners.queryForAll();

        Collection<?> inFolder7 = new BannersLocationFilter(Collections.singletonList(7L)).filter(stored);
        // The folder-7 banner and the splash banner, which names no folder, match. The thread-9
        // banner and the one excluding 7 don't.
        assertEquals(Arrays.asList(stored.get(0), stored.get(2)), inFolder7);
        // With ids 9 and 10, the first banner kept is the thread one, whose filter list holds only
        // 9.
        assertEquals(Arrays.asList(9L), ((BannersContent) new BannersLocationFilter(Arrays.asList(9L, 10L))
                .filter(stored).iterator().next()).getLocation().getFilter());
        // An empty id list filters nothing out.
        assertEquals(4, new BannersLocationFilter(Collections.<Long>emptyList()).filter(stored).size());
        // no banners read gives no banners
        assertEquals(0, new BannersLocationFilter(Collections.singletonList(7L)).filter(null).size());
    }
}
