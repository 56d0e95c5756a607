/*
 * Supplies the default prefetch commands for one mailbox, creating a new PrefetchCommandBuilder on
 * each call and using its fixed default parameters.
 */
package ru.pelraro.logic.prefetch

import android.content.Context
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand

class PrefetchCommandProvider(private val context: Context,
                              private val mailboxContext: MailboxContext) {

    fun buildCommands(): List<BaseMailCommand<*, *>> {
        return PrefetchCommandBuilder(context, mailboxContext).buildDefaultCommands()
    }
}
