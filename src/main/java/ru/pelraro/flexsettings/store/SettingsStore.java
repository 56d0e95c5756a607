/*
 * Owns one settings tree; its root has no parent and is already an ObjectField, so asObject() on
 * it returns it unchanged.
 */
package ru.pelraro.flexsettings.store;

import ru.pelraro.flexsettings.field.ObjectField;

/** A settings tree, from its root. */
public class SettingsStore {

    private final ObjectField root = new ObjectField("", null);

    public ObjectField getRootSettings() {
        return root;
    }
}
