/*
 * Maps taxi plate DTOs one-to-one into configs. Template parameter names for the title and the
 * subtitle are translated into TemplateParam values.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.TaxiPlateConfigDto

internal class TaxiPlateConfigMapper {
    fun mapTaxiPlateConfigs(from: List<TaxiPlateConfigDto>): List<Configuration.TaxiPlateConfig> {
        val result = ArrayList<Configuration.TaxiPlateConfig>(from.size)
        from.forEach {
            val providers = it.providers
            val title = it.title
            // Title parameters come from templateParamsOrder. Names that match no TemplateParam
            // are dropped, and the rest keep their order.
            val titleParams = it.templateParamsOrder.mapNotNull(::toTemplateParam)
            val subtitle = it.subtitle
            val plateIdPrefix = it.plateIdPrefix
            // Subtitle parameters come from templateParamsOpen and are filtered the same way.
            val subtitleParams = it.templateParamsOpen.mapNotNull(::toTemplateParam)
            result.add(Configuration.TaxiPlateConfig(providers, title, titleParams, subtitle, plateIdPrefix, subtitleParams))
        }
        return result
    }

    /**
     * This is an exact, case-sensitive match on the enum name, returning null otherwise.
     */
    private fun toTemplateParam(string: String): Configuration.TaxiPlateConfig.TemplateParam? {
        return Configuration.TaxiPlateConfig.TemplateParam.values().firstOrNull { it.name == string }
    }
}
