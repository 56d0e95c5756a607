/*
 * Maps one row of the delete_action table through ORMLite, recording that a mail from a sender was
 * deleted in an account, with the deletion time and a weight. The account and mail columns form a
 * unique pair, so each mail is stored at most once per account.
 */
package ru.pelraro.logic.karma

import android.provider.BaseColumns

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import ru.pelraro.data.entities.RawId

@DatabaseTable(tableName = "delete_action")
data class DeleteActionEntity(
    @DatabaseField(canBeNull = false, columnName = "account", uniqueCombo = true)
    var account: String = "",

    @DatabaseField(canBeNull = false, columnName = "mail", uniqueCombo = true)
    var mailId: String = "",

    @DatabaseField(canBeNull = false, columnName = "sender")
    var sender: String = "",

    @DatabaseField(canBeNull = false, columnName = "delete_date")
    var date: Long = 0L,

    @DatabaseField(canBeNull = false, columnName = "weight")
    var weight: Int = 0
) : BaseColumns, RawId {

    /**
     * ORMLite assigns this id on insert and stores it in the standard _ID column from BaseColumns.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    override var generatedId: Int = 0
}
