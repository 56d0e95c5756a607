/*
 * ORMLite row linking an account, a message id and a sender for an unsubscribe action. Only those
 * three constructor fields take part in the data-class equals and hashCode. The generated id sits
 * outside them, is set through the Identifier methods and is left out of copy.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import ru.pelraro.data.cache.Copyable

@DatabaseTable(tableName = KarmaUnsubscribeInfo.TABLE_NAME)
data class KarmaUnsubscribeInfo(
        @DatabaseField(columnName = COL_NAME_ACCOUNT)
        var login: String = "",

        @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
        var messageId: String = "",

        @DatabaseField(columnName = COL_NAME_SENDER)
        var sender: String = ""
) : BaseColumns, Serializable, Copyable<KarmaUnsubscribeInfo>, Identifier<Comparable<*>> {

    /**
     * Generated by the database on insert; 0 until then.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private var id: Int = 0

    /**
     * Narrows any Number to Int, so a Long above Int range wraps, and a non-numeric value throws
     * ClassCastException.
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
     * The copy keeps id 0, because the id is held outside the constructor.
     */
    override fun copy(): KarmaUnsubscribeInfo {
        return KarmaUnsubscribeInfo(login = login, messageId = messageId, sender = sender)
    }

    companion object {

        const val TABLE_NAME = "karma_unsubscribe_info"

        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_SENDER = "sender"
    }
}
