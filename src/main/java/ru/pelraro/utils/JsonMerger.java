/*
 * The opt readers fall back unless the key holds a non-null value, then let org.json convert it,
 * so a number read as a string becomes its text. merge walks the source's keys and recurses only
 * where both sides hold objects.
 */
package ru.pelraro.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON reading that tolerates absent objects and values, and merging of one object into another. */
public final class JsonMerger {

    private JsonMerger() {
    }

    /** The value of the key; the fallback when the object is null or the key absent or null. */
    public static String optString(JSONObject json, String key, String fallback) {
        return has(json, key) ? json.optString(key, fallback) : fallback;
    }

    public static long optLong(JSONObject json, String key, long fallback) {
        return has(json, key) ? json.optLong(key, fallback) : fallback;
    }

    public static float optFloat(JSONObject json, String key, float fallback) {
        // The value is read as a double and narrowed to float.
        return has(json, key) ? (float) json.optDouble(key, fallback) : fallback;
    }

    private static boolean has(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    /**
     * Copies every key of the source into the target, merging objects that both hold under the
     * same key; the source's other values win. A null source changes nothing.
     */
    public static void merge(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = source.get(key);
            Object current = target.opt(key);
            // Example: target {a:{x:1},b:1} merged with {a:{y:2},b:{z:1}} becomes
            // {a:{x:1,y:2},b:{z:1}}. A JSON null in the source overwrites the target's value as
            // well.
            if (value instanceof JSONObject && current instanceof JSONObject) {
                merge((JSONObject) current, (JSONObject) value);
            } else {
                target.put(key, value);
            }
        }
    }
}
