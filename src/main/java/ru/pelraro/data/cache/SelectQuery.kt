/*
 * Describes a selection as plain lists of conditions, which TableCache.select turns into SQL. A
 * SelectQuery is made only through its Builder, which gathers conditions in call order and copies
 * them into the query at build, so later builder calls leave the built query unchanged.
 */
package ru.pelraro.data.cache

/** A selection of cached items: conditions on columns and the most items to give (0: all). */
interface Query<C : Column<*, *>> {
    fun equalConditions(): List<Pair<C, Any?>>
    fun includeConditions(): List<Pair<C, Any?>>
    fun excludeConditions(): List<Pair<C, Any?>>
    fun likeConditions(): List<Pair<C, Any?>>
    /** A column's value from the first value on and below the second (null: no bound). */
    fun rangeConditions(): List<Triple<C, Any?, Any?>>
    /**
     * Zero or less means no limit; select applies only a positive value.
     */
    fun limit(): Int
}

/**
 * Private, so queries come only from Builder.build.
 */
class SelectQuery<C : Column<*, *>> private constructor(private val equal: List<Pair<C, Any?>>,
                                                        private val include: List<Pair<C, Any?>>,
                                                        private val exclude: List<Pair<C, Any?>>,
                                                        private val like: List<Pair<C, Any?>>,
                                                        private val range: List<Triple<C, Any?, Any?>>,
                                                        private val limit: Int) : Query<C> {

    override fun equalConditions() = equal
    override fun includeConditions() = include
    override fun excludeConditions() = exclude
    override fun likeConditions() = like
    override fun rangeConditions() = range
    override fun limit() = limit

    /**
     * Equal conditions must all hold; an item matches the include conditions when its column holds
     * one of the included values, and no excluded value; a like condition matches a part of a text.
     */
    class Builder() {
        private val equal = ArrayList<Pair<Column<*, *>, Any?>>()
        private val include = ArrayList<Pair<Column<*, *>, Any?>>()
        private val exclude = ArrayList<Pair<Column<*, *>, Any?>>()
        private val like = ArrayList<Pair<Column<*, *>, Any?>>()
        private val range = ArrayList<Triple<Column<*, *>, Any?, Any?>>()
        private var limit = 0

        /**
         * A shortcut for a query with one equal condition; Builder(Columns.FOLDER, 5) selects
         * folder 5.
         */
        constructor(column: Column<*, *>, value: Any?) : this() {
            equal(column, value)
        }

        /**
         * Each adder returns the builder so calls can be chained, and repeated calls add
         * conditions rather than replacing earlier ones.
         */
        fun equal(column: Column<*, *>, value: Any?) = apply { equal.add(column to value) }
        fun include(column: Column<*, *>, value: Any?) = apply { include.add(column to value) }
        fun exclude(column: Column<*, *>, value: Any?) = apply { exclude.add(column to value) }
        fun like(column: Column<*, *>, value: String) = apply { like.add(column to value) }
        fun range(column: Column<*, *>, from: Any?, to: Any?) = apply { range.add(Triple(column, from, to)) }
        /**
         * Calling limit again replaces the earlier value.
         */
        fun limit(limit: Int) = apply { this.limit = limit }

        /**
         * Returns Query<*> because the builder accepts columns of any type.
         */
        fun build(): Query<*> = SelectQuery(equal.toList(), include.toList(), exclude.toList(), like.toList(), range.toList(), limit)
    }
}
