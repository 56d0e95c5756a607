/*
 * Finds the sender with the highest summed deletion weight for an account since a given date. The
 * sum must reach the minimum amount. The sender is returned as a KarmaState, or null if none
 * qualifies.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.logic.karma.DeleteActionEntity
import ru.pelraro.logic.karma.KarmaManager

class FindMostIrritatingSenderCommand(context: Context,
                                      params: FindMostIrritatingSenderCommand.Params) :
        DatabaseCommand<FindMostIrritatingSenderCommand.Params,
                DeleteActionEntity,
                String>(context, DeleteActionEntity::class.java, params) {

    override fun query(dao: Dao<DeleteActionEntity, String>): AsyncDbHandler.CommonResponse<DeleteActionEntity, String> {
        // sinceDate and account are bound as parameters, while minDeleteAmount is written into the
        // SQL text. Descending order with limit 1 picks the single top sender.
        val irritatingSender = dao.queryRaw(
                "select sender, max(mail), sum(weight) as amount " +
                        "from delete_action where " +
                        "delete_date >= ? and account = ? " +
                        "group by sender " +
                        "having amount >= ${params.minDeleteAmount} " +
                        "order by amount desc limit 1;",
                params.sinceDate.toString(),
                params.account
        ).firstResult
        // Column 0 is the sender and column 1 the largest mail value in its group. No row yields a
        // null state.
        val state = irritatingSender?.let { KarmaManager.KarmaState(it[0], it[1]) }
        return AsyncDbHandler.CommonResponse(state)
    }

    data class Params(val account: String, val sinceDate: Long, val minDeleteAmount: Int)
}
