/*
 * Uppercases each string with the English locale, keeping order and duplicates.
 */
package ru.pelraro.config.dto

import java.util.Locale

internal class UppercaseListMapper {
    fun toUpperCaseList(from: List<String>): Collection<String> {
        return from.map { it.toUpperCase(Locale.ENGLISH) }
    }
}
