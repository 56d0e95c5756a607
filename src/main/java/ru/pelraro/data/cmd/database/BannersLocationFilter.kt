/*
 * Keeps banners whose location includes at least one of the given ids and excludes none of them.
 * An empty id set returns the collection unchanged, and a null collection gives an empty list.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.entities.BannersContent

class BannersLocationFilter(private val ids: Collection<Long>) : Filter {

    override fun filter(collection: Collection<*>?): Collection<*> {
        return if (ids.isEmpty()) {
            collection ?: emptyList<BannersContent>()
        } else {
            // Each element must be a BannersContent, or the cast fails. An empty or null include
            // list matches any ids. With ids {5}, include [3,5] and exclude [7] keeps the banner,
            // while exclude [5] drops it.
            collection?.filter {
                val location = (it as BannersContent).location
                val filter = location.filter
                val exclude = location.exclude
                val includeResult = if (filter.isNullOrEmpty()) true else filter.intersect(ids).isNotEmpty()
                val excludeResult = if (exclude.isNullOrEmpty()) true else exclude.intersect(ids).isEmpty()
                includeResult && excludeResult
            } ?: emptyList<BannersContent>()
        }
    }

}
