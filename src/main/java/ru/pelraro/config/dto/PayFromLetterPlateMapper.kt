/*
 * Maps pay-from-letter DTOs to plate configs in input order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.mailapp.configuration.dto.PayFromLetterDto

internal class PayFromLetterPlateMapper {
    fun mapPayFromLetterPlates(from: List<PayFromLetterDto>) = mutableListOf<Configuration.PayFromLetterPlateConfig>().apply {
            from.forEach {
                // If PayFromLetterPlate.from cannot resolve the name, it returns null and the
                // entry is skipped. The returned list is mutable.
                PayFromLetterPlate.from(it.name)?.let { plate ->
                    add(Configuration.PayFromLetterPlateConfig(plate, it.value))
                }
            }
        }
}
