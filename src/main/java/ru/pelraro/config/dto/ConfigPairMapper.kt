/*
 * Copies a key/value DTO into a Configuration.ConfigPair with no checks or conversion.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.ConfigPairDto

internal class ConfigPairMapper {
    fun mapConfigPair(from: ConfigPairDto): Configuration.ConfigPair {
        return Configuration.ConfigPair(from.key, from.value)
    }
}
