/*
 * Lists the read-only properties a query-params rule exposes: its name, required attributes, URL
 * pattern, URL location and query-parameter map.
 */
package ru.pelraro.config

import java.util.regex.Pattern

/**
 * The fields of [Configuration.AppendingQueryParamsRule], declared in Kotlin so that Kotlin
 * implementations can override them as properties.
 */
interface QueryParamsRule {
    val name: String
    val requiredAttributes: Set<String>
    val pattern: Pattern
    val urlLocation: String
    val queryParams: Map<String, String>
}
