/*
 * Given eleven notification settings, NotificationsSettingsState.sendAnalytics records one
 * "NotificationsSettings_State" event with one text parameter per setting when called with a plain
 * Context, and adds nothing when called with an AnalyticsAware.
 */
package ru.pelraro.logic.analytics;

import static org.junit.Assert.assertEquals;

import analytics.backend.AnalyticsBackend;
import android.content.Context;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.analytics.AnalyticsAware;

@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsStateTest {

    @Test
    public void reportsEveryFlagAsTextUnlessTheContextCollectsItsOwn() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationsSettingsState state = new NotificationsSettingsState(true, false, true, false,
                true, "default", false, true, false, true, false);
        int before = AnalyticsBackend.events().size();

        state.sendAnalytics(context);
        state.sendAnalytics(new AnalyticsAware());

        List<AnalyticsBackend.Event> events = AnalyticsBackend.events();
        // The two calls add only one event, so the AnalyticsAware call recorded nothing, and the
        // last event comes from the plain context.
        assertEquals(before + 1, events.size());
        AnalyticsBackend.Event event = events.get(events.size() - 1);
        assertEquals("NotificationsSettings_State", event.name);
        Map<String, String> params = event.params;
        assertEquals(11, params.size());
        assertEquals("true", params.get("enabledApp"));
        assertEquals("false", params.get("enabledSystem"));
        assertEquals("default", params.get("soundEnabledFromApp"));
        assertEquals("true", params.get("enabledFilterSocial "));
    }
}
