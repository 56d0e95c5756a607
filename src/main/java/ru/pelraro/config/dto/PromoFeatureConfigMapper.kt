/*
 * Converts promo feature DTOs into configs, discarding any entry whose location name is not
 * recognised. Each kept entry carries its menu id, texts, expiry, enable flag and mapped
 * conditions, in input order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.markdown.Condition
import ru.pelraro.mailapp.configuration.dto.PromoFeatureDto

internal class PromoFeatureConfigMapper {
    fun mapPromoFeatureConfigs(from: List<PromoFeatureDto>): List<Configuration.PromoFeatureConfig> {
        // Capacity is set to the input size, which is the upper bound because entries can only be
        // dropped.
        val result = ArrayList<Configuration.PromoFeatureConfig>(from.size)
        from.forEach {
            createPromoFeatureConfig(it)?.let(result::add)
        }
        return result
    }

    private fun createPromoFeatureConfig(item: PromoFeatureDto): Configuration.PromoFeatureConfig? {
        // If findByName returns null, the whole DTO maps to null and is left out.
        val location = Configuration.PromoFeatureConfig.Location.findByName(item.location)
        return location?.let {
            val menuId = item.id
            val title = item.title
            val description = item.description
            val exptime = item.exptime
            val needEnable: Boolean = item.needEnable!!
            val conditions = mapConditions(item.promoFeatureConditions)
            Configuration.PromoFeatureConfig(
                menuId,
                it,
                title,
                description,
                exptime,
                needEnable,
                conditions
            )
        }
    }

    /**
     * Each condition is copied one-to-one with type, key and value unchanged, so an empty list
     * gives no conditions.
     */
    private fun mapConditions(conditions: List<PromoFeatureDto.ConditionDto>): List<Condition> {
        return conditions.map { Condition(it.type, it.key, it.value) }
    }
}
