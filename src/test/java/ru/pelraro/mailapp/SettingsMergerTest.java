/*
 * Tests SettingsMerger.mergeSettings, which fills the app's settings tree from two config
 * snapshots. Values are taken from the first snapshot, and isSet is driven by which keys appear in
 * the second. Each snapshot is built from single-quoted JSON text passed through ServedConfig.json
 * and then parsed as a JSONObject. The assertions walk the tree to show the result for keys that
 * appear in both snapshots, in only one, or in neither.
 */
package ru.pelraro.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.flexsettings.field.MapField;
import ru.pelraro.flexsettings.field.ObjectField;

@RunWith(RobolectricTestRunner.class)
public class SettingsMergerTest {

    @Test
    public void valuesComeFromTheFirstSnapshotAndFlagsFromTheSecond() throws Exception {
        // 9000000000 is larger than the int maximum 2147483647, so it checks that the value
        // survives as a long.
        ConfigSnapshot values = snapshot("{'segment': 'a', 'segments': {'x': '1'}, 'config': {'beta_channel_enabled': true,"
                + " 'ok_http_ping_interval': 9000000000, 'auth_flow': {'two_step_auth': {'enter_btn_position': 'top'}}}}");
        ConfigSnapshot flags = snapshot("{'segments': {'y': '2'}, 'config': {'auth_flow': {'code_auth_url': 'u'}}}");
        // A fresh tree from createSettingsStore, so no earlier merge can set a flag.
        ObjectField root = AppComponent.createSettingsStore().getRootSettings();

        SettingsMerger.mergeSettings(root, values, flags);

        assertEquals("a", root.getField("segment").asString().getValue());
        // segment appears only in the values snapshot, so it has a value but is not marked set.
        assertFalse(root.getField("segment").isSet());
        MapField segments = root.getField("segments").asMap();
        assertTrue(segments.isSet());
        assertEquals("1", segments.getField("x").asString().getValue());
        // x appears only in the values snapshot, yet it counts as set because its map, segments,
        // is named in the flags snapshot.
        assertTrue(segments.getField("x").isSet());
        ObjectField config = root.getField("config").asObject();
        assertTrue(config.isSet());
        assertTrue(config.getField("beta_channel_enabled").asBoolean().getValue());
        // The field has a value but stays unset, even though its parent config is set.
        assertFalse(config.getField("beta_channel_enabled").isSet());
        assertEquals(9000000000L, (long) config.getField("ok_http_ping_interval").asLong().getValue());
        ObjectField authFlow = config.getField("auth_flow").asObject();
        assertTrue(authFlow.isSet());
        assertTrue(authFlow.getField("code_auth_url").isSet());
        // code_auth_url is named only in the flags snapshot, so it is marked set but has no value.
        assertNull(authFlow.getField("code_auth_url").asString().getValue());
        ObjectField twoStepAuth = authFlow.getField("two_step_auth").asObject();
        // two_step_auth is absent from the flags snapshot, so it is unset while still carrying its
        // value "top".
        assertFalse(twoStepAuth.isSet());
        assertEquals("top", twoStepAuth.getField("enter_btn_position").asString().getValue());
        // app_sync.filters is in neither snapshot and keeps 0.
        assertEquals(0, (int) config.getField("app_sync").asObject().getField("filters").asInt().getValue());
    }

    private static ConfigSnapshot snapshot(String json) throws Exception {
        return new ConfigSnapshot(new JSONObject(ServedConfig.json(json)));
    }
}
