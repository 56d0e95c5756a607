/*
 * Wraps one JSON object and reads typed values from it by key through org.json's opt getters,
 * which give a default rather than throwing when a key is missing. Subclasses call these readers,
 * and the null guard in the constructor means none of them has to check the object itself.
 */
package ru.pelraro.mailapp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * An object of a settings document: its values, each the type's default (null for text) when the
 * object lacks it, and whether the object sets them.
 */
abstract class JsonSection {

    private final JSONObject json;

    JsonSection(JSONObject json) {
        // A null object becomes an empty one, so every reader below can use json directly.
        this.json = json != null ? json : new JSONObject();
    }

    boolean has(String key) {
        return json.has(key);
    }

    String string(String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both give null
        // rather than optString's empty text.
        return json.isNull(key) ? null : json.optString(key);
    }

    boolean bool(String key) {
        return json.optBoolean(key);
    }

    int integer(String key) {
        return json.optInt(key);
    }

    long number(String key) {
        return json.optLong(key);
    }

    JSONObject object(String key) {
        return json.optJSONObject(key);
    }

    /** The entries of the object under the key, each as text. */
    Map<String, String> strings(String key) {
        // The map stays empty when the key is missing or holds something other than an object.
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject object = json.optJSONObject(key);
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String entry = keys.next();
                // optString turns non-text values into their text, e.g. 5 becomes "5", and the
                // LinkedHashMap keeps keys in the order the iterator yields them.
                map.put(entry, object.optString(entry));
            }
        }
        return map;
    }
}
