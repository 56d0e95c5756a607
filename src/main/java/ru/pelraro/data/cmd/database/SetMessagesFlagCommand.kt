/*
 * Issues one SQL update over the account's letters with the given ids, OR-ing the flag into the
 * changes column.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import ru.pelraro.data.entities.MailMessage

/**
 * Sets a change bit (MailMessage.CHANGE_*) on letters of the account, so that the next refresh
 * tells the server of it; answers with the count of letters changed.
 */
class SetMessagesFlagCommand(context: Context, params: Params)
    : DatabaseCommand<SetMessagesFlagCommand.Params, MailMessage, Any>(context, MailMessage::class.java, params) {

    override fun request(dao: Dao<MailMessage, Any>): AsyncDbHandler.CommonResponse<MailMessage, Any> {
        val update = dao.updateBuilder()
        // The OR keeps bits already set: changes 2 with flag 4 becomes 6, and setting 4 again
        // leaves 6.
        update.updateColumnExpression("changes", "changes | ${params.flag}")
        // SelectArg binds the login and each id as statement arguments instead of inline text.
        update.where().eq("account", SelectArg(params.login)).and().`in`("_id", params.mailIds.map { SelectArg(it) })
        // update() returns the rows changed, so ids not found, or belonging to another account,
        // are not counted.
        return AsyncDbHandler.CommonResponse(update.update())
    }

    class Params private constructor(val flag: Int, val mailIds: List<String>, val login: String) {
        companion object {
            @JvmStatic
            fun create(flag: Int, mailIds: Array<String>, login: String) = Params(flag, mailIds.asList(), login)
        }
    }
}
