/*
 * Builds and changes the app's settings from its configuration. applyConfiguration merges the
 * configuration's settings section over defaults into a new SettingsStore. Defaults come from the
 * first SETTINGS section, or from DefaultSettingsSection when there is none. uploadSettings sends
 * new settings content along with the current settings file through a command run on the
 * ArbiterContext, and clearSettings uploads an empty object.
 */
package ru.pelraro.ui.configuration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.List;

import org.json.JSONObject;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigUploadCommand;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.dto.ConfigSection;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.flexsettings.store.SettingsStore;
import ru.pelraro.mailapp.AppComponent;
import ru.pelraro.mailapp.DefaultSettingsSection;
import ru.pelraro.mailapp.SettingsMerger;
import ru.pelraro.mailapp.ConfigSnapshot;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.util.ConfigFileReader;
import ru.pelraro.utils.Locator;

/**
 * Класс для работы с конфигурацией приложения.
 */
public class ConfigurationUpdater {

    private final Context context;

    /**
     * @param context контекст
     */
    public ConfigurationUpdater(Context context) {
        this.context = context;
    }

    /**
     * @return хранилище с примененными настройками из конфигурационного файла.
     * @see SettingsMerger
     */
    public SettingsStore applyConfiguration() {
        // A new store is created on every call and returned to the caller; no store is shared
        // between calls.
        SettingsStore store = AppComponent.createSettingsStore();
        Configuration configuration = ConfigurationRepository.from(context).getConfiguration();
        List<Pair<ConfigurationType, ConfigSection>> defaultSettings = configuration.getConfigSections();
        ConfigSnapshot zip = configuration.getSettingsSection();

        ConfigSnapshot defaults = findSettings(defaultSettings);

        SettingsMerger.mergeSettings(store.getRootSettings(), zip, defaults);
        return store;
    }

    public Command2<Boolean> uploadSettings(String settingContent) {
        // The settings file as currently read is sent together with the new content, and the
        // command runs on the ArbiterContext located for this context.
        String configContent = ConfigFileReader.from(context).readFile(ConfigurationType.SETTINGS.getFileName());
        return new ConfigUploadCommand(settingContent, configContent).execute(Locator.locate(context, ArbiterContext.class));
    }

    public Command2<Boolean> clearSettings() {
        // Clearing uploads an empty JSON object, which serializes to {}.
        return uploadSettings((new JSONObject()).toString());
    }

    @NonNull
    private ConfigSnapshot findSettings(List<Pair<ConfigurationType, ConfigSection>> defaultSettings) {
        for (Pair<ConfigurationType, ConfigSection> pair : defaultSettings) {
            if (pair.first == ConfigurationType.SETTINGS) {
                return pair.second.toSettingsSection();
            }
        }
        return new DefaultSettingsSection();
    }
}
