/*
 * ORMLite entity for the address table that stores a longitude and latitude, both as strings, for
 * one message of one account. GetAddressCommand reads a row by account and msg_id, and
 * SaveAddressCommand inserts one.
 */
package ru.pelraro.data.cmd.database.taxi

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.data.entities.RawId

/**
 * The account and msg_id columns are a uniqueCombo pair, so a table built from these annotations
 * keeps at most one row per account and message.
 */
@DatabaseTable(tableName = Address.tableName)
data class Address(
        @set:Suppress("unused")
        @DatabaseField(columnName = longitudeColumnName)
        var longitude: String = "",
        @set:Suppress("unused")
        @DatabaseField(columnName = latitudeColumnName)
        var latitude: String = "",
        @set:Suppress("unused")
        @DatabaseField(columnName = msgIdColumnName, uniqueCombo = true)
        var msgId: String = "",
        @set:Suppress("unused")
        @DatabaseField(columnName = accountColumnName, uniqueCombo = true)
        var account: String = ""
) : RawId {
    companion object {
        const val tableName = "address"
        const val accountColumnName = "account"
        const val msgIdColumnName = "msg_id"
        private const val longitudeColumnName = "longitude"
        private const val latitudeColumnName = "latitude"
    }

    /**
     * The database assigns this key on insert, so it stays 0 until the row is created.
     */
    @Suppress("unused")
    @DatabaseField(columnName = "_id", generatedId = true)
    private var rowId: Int = 0

    override val generatedId: Any?
        get() = rowId

    /**
     * The id is cast through Number, so a Long 42 becomes 42, and a null or non-numeric id throws.
     */
    fun setGeneratedId(id: Any?) {
        this.rowId = (id as Number).toInt()
    }
}
