/*
 * Asks the server for an account's helpers and stores an OK answer twice: under the login in this
 * repository, and in StorageProviderImpl's HelperStorage. Each answer replaces HelperStorage
 * whole, so it holds the helpers of the last account refreshed.
 */
package ru.pelraro.logic.helpers

import android.content.Context
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.data.cmd.server.HelpersRequest
import ru.pelraro.data.cmd.server.ServerRequestCommand
import ru.pelraro.logic.content.MailboxAuth
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.plates.StorageProviderImpl
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.utils.Locator
import java.util.concurrent.ConcurrentHashMap

/** Keeps the helpers of each account as the server last told them: on or off, by index. */
class HelpersRepositoryImpl private constructor(private val context: Context) : HelpersRepository {

    private val helpers = ConcurrentHashMap<String, Map<Int, Boolean>>()

    override fun refresh(mailboxContext: MailboxContext) {
        val login = MailboxAuth.login(mailboxContext)
        val request = HelpersRequest(context, ServerCommandEmailParams(login, MailboxAuth.authParams(mailboxContext)))
        // The command runs on the located ArbiterContext, and its result is delivered on
        // CommandContext.current().
        ServerRequestCommand(context, mailboxContext, request).execute(Locator.locate(context, ArbiterContext::class.java))
                .observe(CommandContext.current(), object : Command2.CommandCallback<Any?> {
                    override fun onDone(result: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        if (result is CommandStatus.OK<*>) {
                            helpers[login] = result.data as Map<Int, Boolean>
                            StorageProviderImpl.from(context).helperStorage.put(result.data as Map<Int, Boolean>)
                        }
                    }
                    override fun onError(e: Exception) {}
                    override fun onCancelled() {}
                })
    }

    companion object {
        @JvmStatic
        fun from(context: Context): HelpersRepository = HelpersRepositoryImpl(context.applicationContext)
    }
}
