/*
 * Column instances are map keys compared by identity, since Column is not a data class, so caches
 * match only the shared Columns objects. The name is used in the missing-column error.
 */
package ru.pelraro.data.cache

/**
 * A column that cached mail items are selected by, holding values of type V for items of type T;
 * each cache names the table column it stands for.
 */
class Column<T, V>(val name: String)

/** The columns the mail caches are queried by. */
object Columns {
    @JvmField val ACCOUNT = Column<Any, String>("account")
    @JvmField val FOLDER = Column<Any, Long>("folder")
    @JvmField val THREAD = Column<Any, String>("thread")
    @JvmField val SUBJECT = Column<Any, String>("subject")
    @JvmField val SNIPPET = Column<Any, String>("snippet")
    @JvmField val DATE = Column<Any, Long>("date")
}
