/*
 * onExecute first parses the configuration into a map of the four keys, before writing anything.
 * It then writes that map to each profile's Account, built from the login and a fixed account
 * type. It runs on the single IPC executor.
 */
package ru.pelraro.data.cmd.imap

import android.accounts.Account
import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.auth.Authenticator
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Log

/**
 * Gives the accounts of the profiles their IMAP and SMTP servers from the configuration's
 * imap_config, a JSON object of imap_host, imap_port, smtp_host and smtp_port: each becomes the
 * account's user data of that name, which the IMAP commands read. The result is OK; a value that is
 * not such an object changes no account and gives ERROR.
 */
class ImapProfilesCommand(context: Context, profiles: List<MailboxProfile>)
    : BaseMailCommand<List<MailboxProfile>, CommandStatus<*>>(profiles) {

    private val context = context.applicationContext

    override fun onExecute(selector: Command): CommandStatus<*> {
        val servers = try {
            val config = JSONObject(ConfigurationRepository.from(context).configuration.imapConfig)
            // getString throws JSONException when a key is missing, so all four must be present; a
            // config with only imap_host and imap_port fails as a whole.
            KEYS.associateWith { config.getString(it) }
        } catch (e: JSONException) {
            LOG.e("Wrong IMAP configuration", e)
            return CommandStatus.ERROR(e)
        }
        val accounts = Authenticator.getAccountManagerWrapper(context)
        // Every profile gets the same four values. An empty list writes nothing and still answers
        // OK.
        for (profile in params) {
            val account = Account(profile.login, "com.my.mail")
            servers.forEach { (key, value) -> accounts.setUserData(account, key, value) }
        }
        return CommandStatus.OK<Any>()
    }

    override fun selectCodeExecutor(selector: Command): CodeExecutor = selector.getSingleCommandExecutor("IPC")

    companion object {
        private val KEYS = listOf("imap_host", "imap_port", "smtp_host", "smtp_port")
        private val LOG = Log.getLog(ImapProfilesCommand::class.java)
    }
}
