/*
 * Records one delete action per karma degradation for an account. It skips senders on the
 * account's whitelist and mails already recorded. query folds over the degradations and sums what
 * insertDeleteAction returns: the row count from dao.create, or 0 when skipped. Each entity stores
 * the sender's parsed e-mail address, the mail id, the shared params date and the degradation
 * weight.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.logic.karma.DeleteActionEntity
import ru.pelraro.logic.karma.KarmaWhitelist

class SaveMessageDeleteActionCommand(context: Context,
                                     params: SaveMessageDeleteActionCommand.Params)
    : DatabaseCommand<SaveMessageDeleteActionCommand.Params, DeleteActionEntity, Int>(context, DeleteActionEntity::class.java, params) {

    override fun query(dao: Dao<DeleteActionEntity, Int>): AsyncDbHandler.CommonResponse<DeleteActionEntity, Int> {
        val whiteListDao = getDao(KarmaWhitelist::class.java)
        val sendersOfDeletedMails = params.deleteActions
        val inserted = sendersOfDeletedMails.fold(0) { acc, next ->
            acc + insertDeleteAction(dao, whiteListDao, next)
        }
        return AsyncDbHandler.CommonResponse(inserted)
    }

    private fun insertDeleteAction(dao: Dao<DeleteActionEntity, Int>,
                                   whiteListDao: Dao<KarmaWhitelist, Any>,
                                   degradation: KarmaDegradation): Int {
        val address = ParsedAddress(degradation.sender).email
        // Whitelisting requires a count of exactly one; with zero or several matching rows the
        // sender is not treated as whitelisted.
        val isWhitelisted = whiteListDao.queryBuilder()
                .where()
                .eq("sender", address)
                .and()
                .eq("account", params.account)
                .countOf() == 1L

        // the mail is only looked up when the sender is not whitelisted
        val isWhitelistedOrProcessed = isWhitelisted || dao.queryBuilder()
                .where()
                .eq("mail", degradation.msgId)
                .and()
                .eq("account", params.account)
                .countOf() == 1L

        // A mail counts as processed only when exactly one row matches. So a degradation repeated
        // within one call is inserted once, since the first insert makes the second lookup match.
        return if (!isWhitelistedOrProcessed) {
            val deleteActionEntity = DeleteActionEntity(
                    params.account,
                    degradation.msgId,
                    address,
                    params.date,
                    degradation.weight
            )
            dao.create(deleteActionEntity)
        } else 0
    }

    data class Params(val account: String, val date: Long, val deleteActions: List<KarmaDegradation>)
}
