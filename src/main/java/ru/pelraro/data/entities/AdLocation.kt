/*
 * ORMLite-persisted description of where an ad may appear: a Type plus two lists of ids, each
 * stored as comma-separated text. The filter and exclude properties convert to and from that text
 * on every access. Equality and hashing use only the type and the two stored strings, so the
 * generated id and the name do not affect them. The companion factories build the common folder,
 * thread and type-only locations.
 */
package ru.pelraro.data.entities

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@DatabaseTable(tableName = AdLocation.TABLE_NAME)
@LogConfig(logLevel = Level.D, logTag = "AdLocation")
class AdLocation : Serializable {
    enum class Type {
        FOLDER,
        THREAD,
        SPLASH,
        READ,
        SEND,
        MSG_BODY,
        MESSAGE,
        MESSAGEBELOW
    }

    /**
     * Assigned by the database on insert; it stays 0 until then.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    var id: Long = 0

    @DatabaseField(columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING, canBeNull = false)
    var type: Type? = null

    /**
     * Stored text form of filter, for example [3, 7] is kept as "3,7".
     */
    @DatabaseField(columnName = COL_NAME_FILTER)
    private var filterString: String = ""

    @DatabaseField(columnName = COL_NAME_EXCLUDE)
    private var excludeString: String = ""

    /**
     * Has no DatabaseField, so it is not persisted and is not compared in equals.
     */
    var name: String = ""

    /**
     * The getter parses a fresh collection on each read and never returns null. Assigning null
     * stores "", which reads back as an empty list.
     */
    var filter: Collection<Long>?
        get() = convertFromString(filterString)
        set(filter) {
            filterString = convertToString(filter)
        }

    var exclude: Collection<Long>?
        get() = convertFromString(excludeString)
        set(exclude) {
            excludeString = convertToString(exclude)
        }

    /**
     * An empty string gives an empty list. Any piece that is not a number drops the whole list and
     * logs a warning. For example, "3,x" gives an empty list, and so does "3," because its
     * trailing empty piece fails toLong.
     */
    private fun convertFromString(string: String): Collection<Long> {
        if (string.isEmpty()) return emptyList()
        val items = string.split(',')
        return try {
            items.map { it.toLong() }
        } catch (e: NumberFormatException) {
            LOG.w("Parsing filter failed!", e)
            emptyList()
        }
    }

    private fun convertToString(collection: Collection<Long>?): String {
        return collection?.joinToString(",") ?: ""
    }

    /**
     * Compares the raw strings, so the order of ids matters: "3,7" and "7,3" are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdLocation

        if (filterString != other.filterString) return false
        if (excludeString != other.excludeString) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Uses the same three fields as equals, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = filterString.hashCode()
        result = 31 * result + excludeString.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val TABLE_NAME = "advertising_location"
        const val COL_NAME_TYPE = "type"
        const val COL_NAME_FILTER = "filter"
        const val COL_NAME_EXCLUDE = "exclude"

        private const val serialVersionUID: Long = 6661248896146545085
        private val LOG = Log.getLog(AdLocation::class.java)

        @JvmStatic
        fun forFolder(folderId: Long): AdLocation {
            val adLocation = AdLocation()
            adLocation.type = Type.FOLDER
            // For example, forFolder(5) stores filter as "5" and leaves exclude empty.
            adLocation.filter = ArrayList<Long>().apply { add(folderId) }
            return adLocation
        }

        @JvmStatic
        fun forThread(threadId: Long): AdLocation {
            val adLocation = AdLocation()
            adLocation.type = Type.THREAD
            adLocation.filter = ArrayList<Long>().apply { add(threadId) }
            return adLocation
        }

        @JvmStatic
        fun withType(type: Type): AdLocation {
            val adLocation = AdLocation()
            adLocation.type = type
            return adLocation
        }
    }
}
