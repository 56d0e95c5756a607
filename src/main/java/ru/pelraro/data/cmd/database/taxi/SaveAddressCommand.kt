/*
 * Inserts an Address row through the DAO passed to request.
 */
package ru.pelraro.data.cmd.database.taxi

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand

class SaveAddressCommand(context: Context, params: Address)
    : DatabaseCommand<Address, Address, Int>(context, Address::class.java, params) {
    override fun request(dao: Dao<Address, Int>): AsyncDbHandler.CommonResponse<Address, Int> {
        // Inserting a copy means the generated id that create writes back lands on the copy,
        // leaving the caller's object with rowId 0.
        return AsyncDbHandler.CommonResponse(dao.create(params.copy()))
    }
}
