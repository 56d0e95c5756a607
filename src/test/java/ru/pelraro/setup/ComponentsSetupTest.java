/*
 * Checks that starting the Robolectric application leaves each listed component registered in the
 * application's Locator under its interface class, so a later locate call finds it without any
 * setup in the test.
 */
package ru.pelraro.setup;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.logic.betastate.BetaStateKeeper;
import ru.pelraro.logic.betastate.BetaStateKeeperImpl;
import ru.pelraro.logic.leeloo.LoginScreen;
import ru.pelraro.logic.leeloo.LoginScreenImpl;
import ru.pelraro.logic.karma.KarmaManager;
import ru.pelraro.network.NetworkAnalytics;
import ru.pelraro.util.SafeUtils;
import ru.pelraro.util.SafeUtilsImpl;
import ru.pelraro.util.ShopfullySdkWrapper;
import ru.pelraro.utils.Locator;

@RunWith(RobolectricTestRunner.class)
public class ComponentsSetupTest {

    @Test
    public void startRegistersEveryComponentUnderItsClass() {
        // Only Locator.from is called on the running application and nothing is registered here,
        // so every lookup below depends on what the application's start-up already did.
        Locator locator = Locator.from(RuntimeEnvironment.getApplication());
        assertTrue(locator.locate(SafeUtils.class) instanceof SafeUtilsImpl);
        assertTrue(locator.locate(BetaStateKeeper.class) instanceof BetaStateKeeperImpl);
        // For this lookup and the two other non-null checks, any object registered under the class
        // passes, whatever its implementation.
        assertTrue(locator.locate(ShopfullySdkWrapper.class) != null);
        assertTrue(locator.locate(NetworkAnalytics.class) != null);
        assertTrue(locator.locate(LoginScreen.class) instanceof LoginScreenImpl);
        assertTrue(locator.locate(KarmaManager.class) != null);
    }
}
