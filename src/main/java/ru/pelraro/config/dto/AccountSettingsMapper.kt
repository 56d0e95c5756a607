/*
 * Turns account setting DTOs into configuration items, keeping only those whose type names a known
 * enum value.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.AccountSettingDto
import java.util.regex.Pattern

internal class AccountSettingsMapper {
    fun toAccountSettings(from: List<AccountSettingDto>): List<Configuration.AccountSettingsItem> {
        return from.mapNotNull { dto ->
            val type =
                Configuration.AccountSettingsItem.Type.values().firstOrNull { it.name.equals(dto.type, ignoreCase = true) }
            type?.let { Configuration.AccountSettingsItem(it, dto.value, Pattern.compile(dto.pattern)) }
        }
    }
}
