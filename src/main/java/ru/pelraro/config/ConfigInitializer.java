/*
 * ConfigInitializer builds the configuration command from ConfigParams, runs it on the shared
 * ArbiterContext and maps its status. An OK status stores its Configuration in the repository and
 * then calls every listener; anything else is only logged. Listeners are kept in a copy-on-write
 * list, so they may be added while a notification is running.
 */
package ru.pelraro.config;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.config.command.ConfigCommandFactory;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

/**
 * Brings the configuration up to date at start-up and tells its listeners of each update. A fetch
 * that fails leaves the configuration as it was and tells no one.
 */
public class ConfigInitializer {

    private static final Log LOG = Log.getLog(ConfigInitializer.class);

    private final Context context;
    /**
     * Each notification iterates a snapshot, so a listener added meanwhile is first told on the
     * next update.
     */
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

    /**
     * Fetches the configuration. On success the repository holds it and the listeners are told, on
     * the thread that finished the fetch; the returned command completes after that, with the
     * fetch's status.
     */
    public Command2<Object> initialize() {
        return new ConfigCommandFactory(context, ConfigParams.from(context)).createCommand()
                .execute(Locator.locate(context, ArbiterContext.class))
                .map(new Command2.ResultMapper<Object, Object>() {
                    @Override
                    public Object map(Object result) {
                        if (result instanceof CommandStatus.OK) {
                            update((Configuration) ((CommandStatus<?>) result).getData());
                        } else {
                            LOG.w("Configuration not updated: " + result);
                        }
                        // The status passes through unchanged, so callers of initialize see OK or
                        // the failure.
                        return result;
                    }
                });
    }

    private void update(Configuration configuration) {
        ((ConfigurationRepositoryImpl) ConfigurationRepository.from(context)).setConfiguration(configuration);
        // Called after setConfiguration, so a listener that reads the repository sees the new
        // configuration.
        notifyUpdated();
    }

    /**
     * Listeners are called in the order they were added, on the calling thread; one that throws
     * stops the rest.
     */
    void notifyUpdated() {
        for (ConfigurationListener listener : listeners) {
            listener.onConfigUpdated();
        }
    }

    public interface ConfigurationListener {
        void onConfigUpdated();
    }
}
