/*
 * Indexes the string table once at construction and answers each lookup from that map, lowercasing
 * keys both when stored and when looked up.
 */
package ru.pelraro.data.cache

import android.content.res.Configuration
import org.json.JSONObject

/**
 * The texts that the configuration's resources give by key, each in its languages:
 * {"strings": {"key": {"en": "text", ...}}}; kept in memory for the configuration's life.
 */
class ResourceMemcacheImpl(resources: JSONObject) {

    /**
     * Entries whose value is not an object are dropped, and a missing strings section gives an
     * empty map. For example "Title": {"en": "Hi"} is stored under title, so resolve("TITLE") on
     * an English device gives "Hi".
     */
    private val strings: Map<String, JSONObject> = resources.optJSONObject("strings")?.let { json ->
        json.keys().asSequence().mapNotNull { key -> json.optJSONObject(key)?.let { toResourceKey(key) to it } }.toMap()
    } ?: emptyMap()

    /** The text of the key in the language of the device's configuration, or null when it has none. */
    fun resolve(key: String, configuration: Configuration): String? {
        // Only the configuration's first locale is tried, with no fallback language.
        val language = configuration.locales[0].language
        return strings[toResourceKey(key)]?.optString(language, null)
    }

    companion object {
        /** Keys are matched whatever their case. */
        @JvmStatic
        fun toResourceKey(name: String) = name.lowercase()
    }
}
