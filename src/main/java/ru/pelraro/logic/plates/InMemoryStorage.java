/*
 * Keeps values in a concurrent map for the life of the process and returns the default for keys
 * never put.
 */
package ru.pelraro.logic.plates;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plate storage that lasts as long as the app's process.
 */
public class InMemoryStorage implements PlateStorage {

    /**
     * ConcurrentHashMap takes no null keys or values, so get or put with null throws
     * NullPointerException.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final String defaultValue;

    public InMemoryStorage(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String get(String key) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }
}
