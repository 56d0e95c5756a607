/*
 * Background job whose command is BonusSyncCommand. equals treats every BonusSyncJob as equal and
 * hashCode uses only the fixed name, so the two agree and any two instances count as the same job.
 */
package ru.pelraro.logic.sync.bonus

import android.content.Context
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job

internal class BonusSyncJob : Job("BonusSyncJob") {

    override fun createCommand(context: Context): BaseMailCommand<*, CommandStatus<*>> {
        return BonusSyncCommand(context)
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is BonusSyncJob
    }
}
