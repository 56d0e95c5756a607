/*
 * Hands out plate storages by name, either a persistent PlateStorage or an InMemoryStorage, each
 * taking a default value alongside the name.
 */
package ru.pelraro.config;

import ru.pelraro.logic.plates.InMemoryStorage;
import ru.pelraro.logic.plates.PlateStorage;

/**
 * The storages that the configured plate rules keep their counts in, by the name of the plate.
 */
public interface StorageProvider {

    PlateStorage getPersistentStorage(String name, String defaultValue);

    InMemoryStorage getInMemoryStorage(String name, String defaultValue);
}
