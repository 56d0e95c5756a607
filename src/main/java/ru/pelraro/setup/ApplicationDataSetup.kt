/*
 * Adds a configuration listener during setup. On every update it applies the new configuration,
 * refreshes IMAP profiles when needed and then updates the content configuration.
 */
package ru.pelraro.setup

import android.content.Context
import android.text.TextUtils
import ru.pelraro.MailApplication
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.config.ConfigInitializer
import ru.pelraro.config.ConfigInitializer.ConfigurationListener
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.imap.ImapProfilesCommand
import ru.pelraro.logic.cmd.ApplyConfigCommand
import ru.pelraro.logic.content.ContentConfigUpdater
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.utils.Locator

internal class ApplicationDataSetup : ApplicationSetup {

    /**
     * Assigned in setUp before the listener is added, so it is set before the listener can be
     * reached through ConfigInitializer.
     */
    private lateinit var applicationContext: Context

    override fun setUp(application: MailApplication) {
        applicationContext = application.applicationContext
        Locator.from(applicationContext)
                .locate(ConfigInitializer::class.java)
                .addListener(configListener)
    }

    private val configListener = object : ConfigurationListener {

        override fun onConfigUpdated() {
            val configuration = ConfigurationRepository.from(applicationContext)
                    .configuration
            val dataManager = CommonDataManager.from(applicationContext)
            val arbiter = Locator.locate(applicationContext, ArbiterContext::class.java)
            // Both commands go to the arbiter taken from the Locator, and their execute results
            // are not read here.
            ApplyConfigCommand(applicationContext, configuration).execute(arbiter)
            // TextUtils.isEmpty is true for both null and an empty string, so either one skips the
            // IMAP profile command for the current mailbox profiles.
            if (!TextUtils.isEmpty(configuration.imapConfig)) {
                ImapProfilesCommand(applicationContext,
                        dataManager.mailboxProfiles).execute(arbiter)
            }
            // Content configuration is updated last, after both commands have been handed to the
            // arbiter.
            Locator.from(applicationContext).locate(ContentConfigUpdater::class.java).update()
        }
    }
}
