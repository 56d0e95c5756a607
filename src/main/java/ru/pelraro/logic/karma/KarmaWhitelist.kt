/*
 * Maps a row of the karma_whitelist table through ORMLite: a sender that an account has
 * whitelisted, with an id that ORMLite generates on insert.
 */
package ru.pelraro.logic.karma

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import ru.pelraro.data.entities.RawId

@DatabaseTable(tableName = "karma_whitelist")
data class KarmaWhitelist(
    @DatabaseField(canBeNull = false, columnName = "sender")
    var sender: String = "",

    @DatabaseField(canBeNull = false, columnName = "account")
    var account: String = ""
) : RawId {
    @DatabaseField(columnName = "_id", generatedId = true)
    override var generatedId: Int = 0
}
