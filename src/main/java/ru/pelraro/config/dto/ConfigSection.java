/*
 * Wraps a section's raw JSON text and parses it again on every call to toSettingsSection. Text
 * that is not a JSON object becomes an IllegalStateException, so callers need not handle the
 * checked JSONException.
 */
package ru.pelraro.config.dto;

import org.json.JSONException;
import org.json.JSONObject;
import ru.pelraro.mailapp.ConfigSnapshot;

/** A section of the configuration, as the text of its document. */
public class ConfigSection {

    private final String content;

    public ConfigSection(String content) {
        this.content = content;
    }

    public ConfigSnapshot toSettingsSection() {
        try {
            return new ConfigSnapshot(new JSONObject(content));
        } catch (JSONException e) {
            throw new IllegalStateException("Not a settings document", e);
        }
    }
}
