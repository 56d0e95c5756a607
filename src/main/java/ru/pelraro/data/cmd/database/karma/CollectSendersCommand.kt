/*
 * Resolves the distinct senders of a list of mails in one account. It runs one lookup per mail id
 * and reads only the id and full-from columns.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailMessage

class CollectSendersCommand(context: Context,
                            account: String,
                            mailIds: List<String>)
    : DatabaseCommand<CollectSendersCommand.Params, MailMessage, String>(context, MailMessage::class.java, CollectSendersCommand.Params(account, mailIds)) {

    override fun query(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
        // Ids with no matching row, or whose sender is null, are dropped. Duplicate senders keep
        // their first position, because distinct preserves order.
        val senders = params.mailIds.map {
            dao.queryBuilder()
                    .selectColumns("_id", "from_full")
                    .where()
                    .eq("account", params.account)
                    .and()
                    .eq("_id", it)
                    .queryForFirst()
                    ?.from
        }.filterNotNull().distinct()
        return AsyncDbHandler.CommonResponse(senders)
    }

    data class Params(val account: String, val mailIds: List<String>)
}
