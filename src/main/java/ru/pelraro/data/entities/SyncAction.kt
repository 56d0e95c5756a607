/*
 * Keeps one pending action per row; its details live in another table's row, named by infoId,
 * whose kind is given by type. Because every constructor parameter has a default, Kotlin also
 * emits the no-argument constructor that ORMLite needs to build rows it reads.
 */
package ru.pelraro.data.entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.logic.content.sync.SyncActionType

/** A change of an account made here that the server is still to be told of: its kind and the id of its info row. */
@DatabaseTable(tableName = SyncAction.TABLE_NAME)
data class SyncAction(
        @DatabaseField(columnName = "type", canBeNull = false)
        var type: SyncActionType = SyncActionType.KARMA_UNSUBSCRIBE,

        @DatabaseField(columnName = "info_id")
        var infoId: Int = 0,

        @DatabaseField(columnName = "login", canBeNull = false)
        var login: String = ""
) {
    /**
     * Declared outside the primary constructor, so it is left out of the data class's equals,
     * hashCode and copy; two actions that differ only in row id compare equal.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    companion object {
        const val TABLE_NAME = "sync_action"
    }
}
