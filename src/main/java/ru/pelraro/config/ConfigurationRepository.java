/*
 * Gets the repository registered for a context through Locator; callers then read the current
 * Configuration from it.
 */
package ru.pelraro.config;

import android.content.Context;
import ru.pelraro.utils.Locator;

/** Holds the app's current configuration. */
public interface ConfigurationRepository {

    static ConfigurationRepository from(Context context) {
        return Locator.locate(context, ConfigurationRepository.class);
    }

    Configuration getConfiguration();
}
