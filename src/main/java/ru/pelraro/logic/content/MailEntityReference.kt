/*
 * Stores, through ORMLite, a reference from an account's container to one entity, keyed by
 * container and entity type and id plus a sort token. The sort token doubles as the Identifier id,
 * and equality and hashing cover every column except the generated row id.
 */
package ru.pelraro.logic.content

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import ru.pelraro.data.entities.Identifier

/**
 * All six non-id columns share one uniqueCombo group, so the table rejects a row only when every
 * one of them matches an existing row. The defaults on every parameter give the class a
 * no-argument constructor for ORMLite to fill.
 */
@DatabaseTable(tableName = "mail_entity_reference")
data class MailEntityReference (
        @DatabaseField(columnName = "id", generatedId = true)
        var generatedId: Int = 0,
        @DatabaseField(columnName = "account", uniqueCombo = true)
        var accountName: String = "",
        @DatabaseField(columnName = "container_type", dataType = DataType.ENUM_STRING, uniqueCombo = true)
        var containerType: MailEntityContainerType = MailEntityContainerType.FOLDER,
        @DatabaseField(columnName = "container_id", uniqueCombo = true)
        var containerId: String = "",
        @DatabaseField(columnName = "entity_type", dataType = DataType.ENUM_STRING, uniqueCombo = true)
        var entityType: MailEntityType = MailEntityType.MESSAGE,
        @DatabaseField(columnName = "entity_id", uniqueCombo = true)
        var entityId: String = "",
        @DatabaseField(columnName = "sort_token", uniqueCombo = true)
        var sortToken: String = ""
) : Identifier<String> {

    // The sort token serves as the identifier
    override fun getId(): String {
        return sortToken
    }

    /**
     * Setting the id rewrites sortToken, which changes equals and hashCode, so an instance should
     * not be changed while it is a key in a hash-based set or map.
     */
    override fun setId(id: String) {
        sortToken = id
    }

    // The database-generated id takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MailEntityReference) return false
        if (accountName != other.accountName) return false
        if (containerType != other.containerType) return false
        if (containerId != other.containerId) return false
        if (entityType != other.entityType) return false
        if (entityId != other.entityId) return false
        if (sortToken != other.sortToken) return false
        return true
    }

    override fun hashCode(): Int {
        var result = accountName.hashCode()
        result = 31 * result + containerType.hashCode()
        result = 31 * result + containerId.hashCode()
        result = 31 * result + entityType.hashCode()
        result = 31 * result + entityId.hashCode()
        result = 31 * result + sortToken.hashCode()
        return result
    }
}
