/*
 * Builds a lookup from mime ids to transaction categories, where every id in a DTO maps to that
 * DTO's category.
 */
package ru.pelraro.config.dto

import android.util.SparseArray
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.mailapp.configuration.dto.TransactionCategoryDto

internal class TransactionCategoryMapper {
    fun mapTransactionCategories(from: List<TransactionCategoryDto>): Configuration.TransactionCategories {
        val mapping = SparseArray<MailItemTransactionCategory>()
        from.forEach { dto ->
            val category = MailItemTransactionCategory.from(dto.category)
            // append is fastest for increasing keys but falls back to put for any other order, so
            // an id repeated across DTOs keeps the last category written.
            dto.ids.forEach { mimeId ->
                mapping.append(mimeId, category)
            }
        }
        return Configuration.TransactionCategories(mapping)
    }
}
