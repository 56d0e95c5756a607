/*
 * Passes ConfigSnapshot an empty JSON object, so the snapshot starts from a document with no keys.
 */
package ru.pelraro.mailapp;

import org.json.JSONObject;

/** The settings when the configuration has none: every value its default, none set. */
public class DefaultSettingsSection extends ConfigSnapshot {

    public DefaultSettingsSection() {
        super(new JSONObject());
    }
}
