/*
 * An ObjectField whose entries are named by arbitrary keys; addField on an existing key returns
 * that entry, not a new one.
 */
package ru.pelraro.flexsettings.field;

/** A node of a settings tree whose fields are entries under free keys. */
public class MapField extends ObjectField {

    MapField(String name, ObjectField parent) {
        super(name, parent);
    }

    public Field addField(String key) {
        return getField(key);
    }
}
