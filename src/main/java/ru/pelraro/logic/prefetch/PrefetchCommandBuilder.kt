/*
 * Assembles the background commands for a mailbox prefetch. Both possible commands come from
 * SyncCommandBuilder with a BACKGROUND initiator. One is a message sync for the given load
 * parameters, added only when thread view is inactive. The other is a prefetch command over ids
 * gathered from configuration and thread state. The result is never empty: when thread view is
 * active, the id list always contains 0, so the prefetch command is added in place of the sync.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity
import ru.pelraro.utils.Locator

class PrefetchCommandBuilder(private val context: Context, private val mailboxContext: MailboxContext) {

    fun buildDefaultCommands(): List<BaseMailCommand<*, *>> {
        // These are fixed load parameters shared by every default prefetch.
        return buildCommands(LoadMailsParams<Long>(mailboxContext, 0L, 0, 60))
    }

    fun buildCommands(params: LoadMailsParams<Long>): List<BaseMailCommand<*, *>> {
        val commands: MutableList<BaseMailCommand<*, *>> = mutableListOf()
        // The sync is skipped when either the profile's thread preference or the mailbox's
        // THREAD_VIEW feature is on.
        if (!isThreadViewActive()) {
            commands.add(SyncCommandBuilder
                    .from(context)
                    .setRequestInitiator(RequestInitiator.BACKGROUND)
                    .createSyncMessagesCommand(params))
        }
        val mailIds = collectMailIds()
        // The prefetch command is added only when at least one id was collected.
        if (mailIds.isNotEmpty()) {
            commands.add(
                    SyncCommandBuilder.from(context)
                            .setRequestInitiator(RequestInitiator.BACKGROUND)
                            .buildPrefetchCommand(mailboxContext, mailIds))
        }
        return commands
    }

    private fun isThreadViewActive(): Boolean {
        return ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.profile)
                || mailboxContext.isFeatureSupported(ContentFeature.THREAD_VIEW, context)
    }

    private fun collectMailIds(): List<Long> {
        val mailIds = mutableListOf<Long>()
        val configuration = Locator.from(context).locate(ConfigurationRepository::class.java).configuration
        // Configured prefetch ids need both the configuration flag and the profile's thread
        // preference; THREAD_VIEW support alone does not add them.
        if (configuration.isPrefetchThreadsEnabled && ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.profile)) {
            mailIds.addAll(configuration.prefetchIds)
        }
        if (isThreadViewActive()) {
            // Id 0 is appended whenever thread view is active. For example, configured ids [5, 7]
            // with threads enabled give [5, 7, 0]. Duplicates are not removed.
            mailIds.add(0L)
        }
        return mailIds
    }
}
