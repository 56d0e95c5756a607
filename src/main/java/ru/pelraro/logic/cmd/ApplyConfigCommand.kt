/*
 * Builds the settings tree from the stored configuration and then publishes it through the
 * Locator. The Configuration given to the constructor is handed to the base command.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.flexsettings.store.SettingsStore
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.configuration.ConfigurationUpdater
import ru.pelraro.utils.Locator

/**
 * Applies the configuration to the app: makes the settings tree from it and registers the tree in
 * the Locator as the app's [SettingsStore]; the result is the tree.
 */
class ApplyConfigCommand(context: Context, configuration: Configuration)
    : BaseMailCommand<Configuration, SettingsStore>(configuration) {

    /**
     * Only the application context is kept, so the command holds no activity while it waits on its
     * executor.
     */
    private val context = context.applicationContext

    override fun onExecute(selector: Command): SettingsStore {
        val store = ConfigurationUpdater(context).applyConfiguration()
        // Registered only after the tree is fully built. From then on, anyone who looks up
        // SettingsStore in the Locator gets this tree.
        Locator.from(context).register(SettingsStore::class.java, store)
        return store
    }

    // the IMAP profiles command of the same update runs on this executor too, after this one
    override fun selectCodeExecutor(selector: Command): CodeExecutor = selector.getSingleCommandExecutor("IPC")
}
