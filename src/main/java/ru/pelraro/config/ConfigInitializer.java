package ru.pelraro.config;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import ru.pelraro.utils.Locator;

/**
 * Brings the configuration up to date at start-up and tells its listeners of each update.
 */
public class ConfigInitializer {

    private final Context context;
    private final List<ConfigurationListener> listeners = new CopyOnWriteArrayList<>();

    public ConfigInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConfigInitializer from(Context context) {
        return Locator.locate(context, ConfigInitializer.class);
    }

    public void addListener(ConfigurationListener listener) {
        listeners.add(listener);
    }

    public void initialize() {
        notifyUpdated();
    }

    void notifyUpdated() {
        for (ConfigurationListener listener : listeners) {
            listener.onConfigUpdated();
        }
    }

    public interface ConfigurationListener {
        void onConfigUpdated();
    }
}
