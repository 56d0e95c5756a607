package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.ConfigurationDto

/**
 * Fills a [Configuration] from the document's DTOs through the mappers. A section that the document
 * lacks keeps its default; a mapper that throws fails the whole conversion.
 */
internal class ConfigurationConverter {

    fun convert(dto: ConfigurationDto): Configuration {
        val configuration = Configuration()
        dto.betaChannelEnabled?.let { configuration.setBetaStateEnabled(it) }
        dto.imapConfig?.let { configuration.setImapConfig(it) }
        dto.packagesToCheckInstalledApp?.let { packages ->
            configuration.setPackagesToCheckInstalledApp(packages.map { Configuration.PackageCheckerItem(it.name, it.packageName) })
        }
        dto.authFlow?.let { auth ->
            configuration.setOAuth(auth.oauthEnabled, auth.oauthEnableTimestamp)
            auth.twoStepAuth?.let { configuration.setTwoStepAuth(TwoStepAuthMapper().mapTwoStepAuth(it)) }
        }
        dto.restoreAuthFlow?.let {
            configuration.setServiceChooserConfig(ServiceChooserConfigMapper().mapServiceChooserConfig(it))
        }
        dto.accountSettings?.let { configuration.setAccountSettings(AccountSettingsMapper().toAccountSettings(it)) }
        dto.appendingQueryParamsRules?.let {
            configuration.setAppendingQueryParamsRules(AppendingQueryParamsRulesMapper().mapAppendingQueryParamsRules(it))
        }
        dto.configPairs?.let { pairs -> configuration.setConfigPairs(pairs.map { ConfigPairMapper().mapConfigPair(it) }) }
        dto.promotedByPulsarPlates?.let {
            configuration.setPromotedByPulsarPlates(PayFromLetterPlateMapper().mapPayFromLetterPlates(it))
        }
        dto.promoFeatures?.let { configuration.setPromoFeatureConfigs(PromoFeatureConfigMapper().mapPromoFeatureConfigs(it)) }
        dto.pushTypes?.let { configuration.setPushTypes(PushMessageTypeMapper().mapPushMessageTypes(it)) }
        dto.taxiPlates?.let { configuration.setTaxiPlateConfigs(TaxiPlateConfigMapper().mapTaxiPlateConfigs(it)) }
        dto.transactionCategories?.let {
            configuration.setTransactionCategories(TransactionCategoryMapper().mapTransactionCategories(it))
        }
        dto.adsProviders?.let { configuration.setAdsProviders(UppercaseListMapper().toUpperCaseList(it)) }
        return configuration
    }
}
