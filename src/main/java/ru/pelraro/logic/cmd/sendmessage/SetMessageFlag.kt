/*
 * Subclasses only choose the boolean column: SetReplyFlag sets replied and SetForwardFlag sets
 * forwarded. The update, the notification and the result are shared in request.
 */
package ru.pelraro.logic.cmd.sendmessage

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.network.DataListener

/**
 * Marks the letter that a sent letter answered or forwarded, in the account's database, and tells
 * the lists that show it.
 */
abstract class SetMessageFlag(private val context: Context, params: DataListener, private val column: String)
    : DatabaseCommand<DataListener, MailMessage, Any>(context, MailMessage::class.java, params) {

    override fun request(dao: Dao<MailMessage, Any>): CommonResponse<MailMessage, Any> {
        val login = params.mailboxContextHelper.login
        val update = dao.updateBuilder()
        update.updateColumnValue(column, true)
        // Matches one letter by the listener's message id within the login's account; a letter
        // that is not stored updates nothing, and the count is 0.
        update.where().eq("account", SelectArg(login)).and().eq("_id", SelectArg(params.messageId))
        val count = update.update()
        // Sent whatever the count, so the lists reload even when no row changed.
        CommonDataManager.from(context).notifyResourceChanged(MailMessage.getContentUri(login))
        return CommonResponse(count)
    }
}

class SetReplyFlag(context: Context, params: DataListener) : SetMessageFlag(context, params, "replied")

class SetForwardFlag(context: Context, params: DataListener) : SetMessageFlag(context, params, "forwarded")
