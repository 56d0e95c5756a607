/*
 * Keeps the current Configuration in a volatile field that starts as a default instance, so a
 * value set on one thread is seen by readers on others; from delegates to the interface's Locator
 * lookup.
 */
package ru.pelraro.config;

import android.content.Context;

/** The application's {@link ConfigurationRepository}. */
public class ConfigurationRepositoryImpl implements ConfigurationRepository {

    private volatile Configuration configuration = new Configuration();

    public static ConfigurationRepository from(Context context) {
        return ConfigurationRepository.from(context);
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
