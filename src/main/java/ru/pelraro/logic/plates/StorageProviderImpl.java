/*
 * Gives plate storages by name. getInMemoryStorage is synchronized and caches one InMemoryStorage
 * per name in a map, so every caller asking for a name shares it while this provider lives.
 * getPersistentStorage opens the private preferences file "plate_" + name and wraps it in a new
 * PlateStorage on each call. That storage answers absent keys with the default passed to that
 * call.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.config.StorageProvider;
import ru.pelraro.logic.helpers.HelperStorage;
import ru.pelraro.utils.Locator;

/**
 * The app's plate storages by name: one in-memory storage per name for the process, and persistent
 * ones in the preferences file of the name.
 */
public class StorageProviderImpl implements StorageProvider {

    private final Context context;
    private final Map<String, InMemoryStorage> inMemory = new HashMap<>();
    private final HelperStorage helperStorage = new HelperStorage();

    public StorageProviderImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StorageProviderImpl from(Context context) {
        return Locator.locate(context, StorageProviderImpl.class);
    }

    @Override
    public synchronized InMemoryStorage getInMemoryStorage(String name, String defaultValue) {
        InMemoryStorage storage = inMemory.get(name);
        if (storage == null) {
            // The default is used only on the first call for a name; later calls get the cached
            // storage, whatever default they pass.
            storage = new InMemoryStorage(defaultValue);
            inMemory.put(name, storage);
        }
        return storage;
    }

    @Override
    public PlateStorage getPersistentStorage(String name, final String defaultValue) {
        final SharedPreferences preferences = context.getSharedPreferences("plate_" + name, Context.MODE_PRIVATE);
        return new PlateStorage() {
            @Override
            public String get(String key) {
                return preferences.getString(key, defaultValue);
            }

            @Override
            public void put(String key, String value) {
                // apply() writes to disk in the background, so put returns before the value is
                // stored, though later gets on the same file already see it.
                preferences.edit().putString(key, value).apply();
            }
        };
    }

    /** The server's helpers of the account last synchronised. */
    public HelperStorage getHelperStorage() {
        return helperStorage;
    }
}
