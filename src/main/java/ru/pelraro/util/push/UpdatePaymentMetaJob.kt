/*
 * Turns a push-delivered payment metadata update into a scheduled job that writes it to the
 * database. createCommand hands the scheduler an inner command bound to the group executor; that
 * command parses the stored JSON text, packs the job's seven values into MetaUpdateFromPushParams
 * and waits for SavePaymentMetaInDatabaseCommandGroup to finish. equals and hashCode cover the
 * same seven values, so two jobs built from identical push data compare equal.
 */
package ru.pelraro.util.push

import android.content.Context

import org.json.JSONObject

import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.payments.SavePaymentMetaInDatabaseCommandGroup
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandGroupExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.util.scheduling.Job

@LogConfig(logTag = "UpdatePaymentMetaJob", logLevel = Level.D)
class UpdatePaymentMetaJob(
    private val account: String,
    private val messageId: String,
    private val threadId: String?,
    private val folderId: Long,
    private val metaType: MailPaymentsMeta.Type,
    private val index: Int,
    private val updatedFieldsJson: String
) : Job("UpdatePaymentMetaJob") {

    override fun createCommand(context: Context): BaseMailCommand<*, CommandStatus<*>> =
        UpdateMetaWrapCommand(context)

    /**
     * Being an inner class, the command reads the outer job's fields directly, so it always saves
     * exactly the values the job was constructed with.
     */
    private inner class UpdateMetaWrapCommand(private val context: Context) : BaseMailCommand<Void, CommandStatus<*>>(null) {

        override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandGroupExecutor =
            executorSelector.commandGroupExecutor

        override fun onExecute(executorSelector: ExecutorSelector): CommandStatus<*> {
            // Failures are only logged; the job always reports success.
            try {
                // Malformed updatedFieldsJson makes the JSONObject constructor throw before the
                // group is even built, and that throw lands in the catch below; get() waits for
                // the group's result, so the save finishes before this command returns.
                SavePaymentMetaInDatabaseCommandGroup(
                    context = context,
                    params = SavePaymentMetaInDatabaseCommandGroup.MetaUpdateFromPushParams(
                        account = account,
                        messageId = messageId,
                        threadId = threadId,
                        folderId = folderId,
                        index = index,
                        metaType = metaType,
                        updatedFields = JSONObject(updatedFieldsJson)
                    )
                ).execute(executorSelector).get()
            } catch (t: Throwable) {
                // Catching Throwable also takes Errors, not just exceptions, so nothing thrown by
                // parsing or saving leaves this method.
                LOG.e("Unexpected error", t)
            }

            return CommandStatus.OK<Any>()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is-check means a subclass instance never
        // equals an UpdatePaymentMetaJob.
        if (javaClass != other?.javaClass) return false

        other as UpdatePaymentMetaJob

        if (account != other.account) return false
        if (messageId != other.messageId) return false
        if (threadId != other.threadId) return false
        if (folderId != other.folderId) return false
        if (metaType != other.metaType) return false
        if (index != other.index) return false
        if (updatedFieldsJson != other.updatedFieldsJson) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 before adding the next field, so field
        // order matters; a null threadId contributes 0, which keeps this consistent with equals
        // treating two nulls as equal.
        var result = 31 + account.hashCode()
        result = 31 * result + messageId.hashCode()
        result = 31 * result + (threadId?.hashCode() ?: 0)
        result = 31 * result + folderId.hashCode()
        result = 31 * result + metaType.hashCode()
        // The Int index is added as is, since an Int's hash is its own value.
        result = 31 * result + index
        result = 31 * result + updatedFieldsJson.hashCode()
        return result
    }

    companion object {
        private val LOG = Log.getLog(UpdatePaymentMetaJob::class.java)
    }
}
