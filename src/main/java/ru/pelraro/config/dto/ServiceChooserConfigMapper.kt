/*
 * Copies the service chooser DTO's delay, time points, flags and show limit into a
 * Configuration.ServiceChooserConfig without validation.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.ServiceChooserConfigDto

internal class ServiceChooserConfigMapper {
    fun mapServiceChooserConfig(from: ServiceChooserConfigDto): Configuration.ServiceChooserConfig {
        val minimumDelay: Int = from.minimumDelay
        // toList builds a separate list, so later changes to the DTO's collection do not reach the
        // config.
        val timePoints = from.timePoints.toList()
        val isEnabled: Boolean = from.isEnabled
        val isForceServiceChooser: Boolean = from.isForceServiceChooser
        val maxShowLimit: Int = from.maxShowLimit
        return Configuration.ServiceChooserConfig(
            minimumDelay,
            timePoints,
            isEnabled,
            isForceServiceChooser,
            maxShowLimit
        )
    }
}
