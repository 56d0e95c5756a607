/*
 * Converts query-parameter rule DTOs into rule objects, each pairing a compiled URL pattern with
 * required attributes, a target URL location and parameters to append. A rule whose pattern fails
 * to compile is logged and skipped, so one bad entry does not block the rest.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.AppendingQueryParamsRuleDto
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.util.Collections
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

@LogConfig(logTag = "DTOAppendingQueryParamsRulesMapper", logLevel = Level.D)
internal class AppendingQueryParamsRulesMapper {
    fun mapAppendingQueryParamsRules(from: List<AppendingQueryParamsRuleDto>): List<Configuration.AppendingQueryParamsRule> {
        val rules = mutableListOf<Configuration.AppendingQueryParamsRule>()
        from.forEach { rule ->
            try {
                val name = rule.name
                // Duplicate required attributes collapse into a single set entry.
                val requiredAttributes = rule.requiredAttributes.toSet()
                // A PatternSyntaxException here leaves the rule out, since the add happens after
                // this step.
                val pattern = Pattern.compile(rule.urlValidationPattern)
                val urlLocation = rule.targetUrlLocation
                val queryParams = rule.queryParams
                rules += AppendingQueryParamsRuleImpl(name, requiredAttributes, pattern, urlLocation, queryParams)
            } catch (e: PatternSyntaxException) {
                log.e("Parsing regex field failed!", e)
            }
        }
        // Callers get a read-only view, and any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(rules)
    }

    /**
     * Pattern does not override equals, so two rules built from the same regex text still compare
     * unequal.
     */
    data class AppendingQueryParamsRuleImpl(
        override val name: String,
        override val requiredAttributes: Set<String>,
        override val pattern: Pattern,
        override val urlLocation: String,
        override val queryParams: Map<String, String>
    ) : Configuration.AppendingQueryParamsRule

    companion object {
        private val log: Log = Log.getLog(AppendingQueryParamsRulesMapper::class.java)
    }
}
