/*
 * ORMLite row recording a snooze change for one message of one account: the new date, the previous
 * date and whether the entry should be removed. The generated id is declared outside the
 * constructor, so the data-class equals, hashCode and toString ignore it. The copy keeps the five
 * content fields but not the id.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import ru.pelraro.data.cache.Copyable

@DatabaseTable(tableName = ChangeSnoozeSyncInfo.TABLE_NAME)
data class ChangeSnoozeSyncInfo(
        @DatabaseField(columnName = COL_NAME_LOGIN)
        var login: String = "",

        @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
        var messageId: String = "",

        @DatabaseField(columnName = COL_NAME_DATE)
        var date: Long = 0L,

        @DatabaseField(columnName = COL_NAME_PREV_DATE)
        var prevDate: Long = 0L,

        @DatabaseField(columnName = COL_NAME_NEED_REMOVE)
        var needRemove: Boolean = false
) : BaseColumns, Serializable, Copyable<ChangeSnoozeSyncInfo>, Identifier<Comparable<*>> {

    /**
     * Generated by the database on insert; 0 until then.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private var id: Int = 0

    /**
     * Casts to Number and narrows to Int. A non-numeric Comparable throws ClassCastException, and
     * a Long above Int range wraps when narrowed.
     */
    override fun setId(id: Comparable<*>) {
        setId((id as Number).toInt())
    }

    override fun getId(): Int {
        return this.id
    }

    fun setId(id: Int) {
        this.id = id
    }

    /**
     * The id is not a constructor parameter, so the copy starts with id 0 and counts as a new row
     * until it is assigned one.
     */
    override fun copy(): ChangeSnoozeSyncInfo {
        return ChangeSnoozeSyncInfo(login = login, messageId = messageId, date = date,
                prevDate = prevDate, needRemove = needRemove)
    }

    companion object {

        const val TABLE_NAME = "change_snooze_sync_info"

        const val COL_NAME_LOGIN = "login"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_DATE = "date"
        const val COL_NAME_PREV_DATE = "prev_date"
        const val COL_NAME_NEED_REMOVE = "need_remove"
    }
}
