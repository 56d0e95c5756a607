/*
 * Looks up the saved Address for one account and message id by querying the DAO on both unique
 * columns.
 */
package ru.pelraro.data.cmd.database.taxi

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand

class GetAddressCommand(context: Context, params: Params)
    : DatabaseCommand<GetAddressCommand.Params, Address, Int>(context, Address::class.java, params) {
    override fun request(dao: Dao<Address, Int>): AsyncDbHandler.CommonResponse<Address, Int> {
        // The query returns the first row matching both account and msg_id, or null if there is
        // none.
        val address = dao
                .queryBuilder()
                .where()
                .eq(Address.accountColumnName, params.account)
                .and()
                .eq(Address.msgIdColumnName, params.msgId)
                .queryForFirst()
        // The count is 1 even when no row matched and address is null, so callers must check the
        // entity itself.
        return AsyncDbHandler.CommonResponse(address, 1)
    }

    data class Params(val account: String, val msgId: String)
}
