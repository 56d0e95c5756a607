/*
 * Fetches a message's metadata from the server and stores its payment entries locally. The
 * constructor queues a RequestMessageMetaCommand. When that command returns OK, its JSON array
 * text is filtered with MailPaymentsMetaUtils.filterKnownMetas. The filtered array is then passed
 * to a new SavePaymentMetaInDatabaseCommandGroup, together with the account login and the message,
 * thread and folder ids. The group's status moves from NOT_EXECUTED to OK only when that save
 * group reports OK; a non-OK result from either child, or any exception while handling one, sets
 * ERROR.
 */
package ru.pelraro.logic.payments

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import ru.pelraro.data.cmd.server.RequestMessageMetaCommand
import ru.pelraro.logic.content.MailPaymentsMetaUtils
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.payments.SavePaymentMetaInDatabaseCommandGroup.FullMetaArrayUpdateParams
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "RequestPaymentMetaUpdateCommandGroup")
class RequestPaymentMetaUpdateCommandGroup(private val params: Params) : MailboxCommand() {

    init {
        // The status stays NOT_EXECUTED if no child result is ever handled.
        setResult(CommandStatus.NOT_EXECUTED<Any>())
        addCommand(
            RequestMessageMetaCommand(
                params.context,
                RequestMessageMetaCommand.Params(params.mailboxContext, params.messageId)
            )
        )
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R {
        val result = super.onExecuteCommand(command, selector)
        try {
            if (command is RequestMessageMetaCommand) {
                if (result is CommandStatus.OK<*>) {
                    // The OK payload must be a String holding a JSON array. A failed cast or parse
                    // is caught below and sets ERROR instead of propagating.
                    val resultingString = result.data as String
                    val rawArray = JSONArray(resultingString)
                    val parsedArray = MailPaymentsMetaUtils.filterKnownMetas(rawArray)
                    // The save step is queued only here, so it runs only after a successful fetch,
                    // and it receives the filtered array serialized back to text.
                    addCommand(
                        SavePaymentMetaInDatabaseCommandGroup(
                            params.context,
                            FullMetaArrayUpdateParams(
                                params.mailboxContext.profile.login,
                                params.messageId,
                                params.threadId,
                                params.folderId,
                                parsedArray.toString()
                            )
                        )
                    )
                } else {
                    log.d("Result is not successful!")
                    setResult(CommandStatus.ERROR<Any>())
                }
            } else if (command is SavePaymentMetaInDatabaseCommandGroup) {
                if (result is CommandStatus.OK<*>) {
                    log.d("Result of SavePaymentMetaInDatabaseCommandGroup is successful!")
                    setResult(CommandStatus.OK<Any>())
                } else {
                    log.d("Result is not successful!")
                    setResult(CommandStatus.ERROR<Any>())
                }
            }
        } catch (e: Exception) {
            log.e("Updating meta failed!", e)
            setResult(CommandStatus.ERROR<Any>())
        }

        // The child's own result is passed back unchanged; this group's outcome is carried only by
        // setResult.
        return result
    }

    data class Params(
        val context: Context,
        val mailboxContext: MailboxContext,
        val messageId: String,
        val folderId: Long,
        val threadId: String?
    )

    companion object {
        private val log = Log.getLog(RequestPaymentMetaUpdateCommandGroup::class.java)
    }
}
