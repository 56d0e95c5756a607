/*
 * Builds a fresh Configuration on each call to convert by copying every present field of a
 * ConfigurationDto through a setter or a mapper, and skips fields that are null. Most sections go
 * to small mapper objects made for that call. A few JSON sections are read inline with optString,
 * optBoolean and optInt defaults, and mass operations go through the private mapMassOperations.
 * The only state kept between calls is the StorageProvider, which the mute-notification plate
 * rules receive.
 */
package ru.pelraro.config.dto

import android.graphics.Color
import org.json.JSONObject
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.config.StorageProvider
import ru.pelraro.data.cache.ResourceMemcacheImpl
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.mailapp.configuration.dto.ConfigurationDto
import ru.pelraro.mailapp.configuration.dto.MassOperationsDto
import ru.pelraro.utils.TimeUtils

/**
 * Fills a [Configuration] from the document's DTOs through the mappers. A section that the document
 * lacks keeps its default; a mapper that throws fails the whole conversion.
 */
internal class ConfigurationConverter(private val storageProvider: StorageProvider) {

    fun convert(dto: ConfigurationDto): Configuration {
        // A new instance per call, so two conversions never share a Configuration.
        val configuration = Configuration()
        dto.betaChannelEnabled?.let { configuration.setBetaStateEnabled(it) }
        dto.imapConfig?.let { configuration.setImapConfig(it) }
        // Each entry becomes a PackageCheckerItem of its name and package name, in list order.
        dto.packagesToCheckInstalledApp?.let { packages ->
            configuration.setPackagesToCheckInstalledApp(packages.map { Configuration.PackageCheckerItem(it.name, it.packageName) })
        }
        // The OAuth flag and timestamp are set whenever authFlow is present; two-step auth is set
        // only when that sub-section is present as well.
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
        // Names for which PayFromLetterPlate.from gives null are dropped instead of failing the
        // conversion.
        dto.payFromLetterPlates?.let { names -> configuration.setPayFromLetterPlates(names.mapNotNull { PayFromLetterPlate.from(it) }) }
        dto.gibddPlate?.let {
            // The skin name is uppercased to match the enum and defaults to "extended", so a
            // missing skin gives EXTENDED. A name with no matching constant makes valueOf throw
            // IllegalArgumentException, and a missing check_fines_url gives an empty string.
            configuration.setGibddPlate(Configuration.GibddPlateSkin.valueOf(it.optString("skin", "extended").uppercase()), it.optString("check_fines_url"))
        }
        dto.promoFeatures?.let { configuration.setPromoFeatureConfigs(PromoFeatureConfigMapper().mapPromoFeatureConfigs(it)) }
        dto.pushTypes?.let { configuration.setPushTypes(PushMessageTypeMapper().mapPushMessageTypes(it)) }
        dto.taxiPlates?.let { configuration.setTaxiPlateConfigs(TaxiPlateConfigMapper().mapTaxiPlateConfigs(it)) }
        dto.taxiPlateEnabled?.let { configuration.setTaxiPlateEnabled(it) }
        dto.unreadSendersHighlightEnabled?.let { configuration.setUnreadSendersHighlightEnabled(it) }
        dto.metaThreadSubjectsEnabled?.let { configuration.setMetaThreadSubjectsEnabled(it) }
        dto.transactionCategories?.let {
            configuration.setTransactionCategories(TransactionCategoryMapper().mapTransactionCategories(it))
        }
        dto.adsProviders?.let { configuration.setAdsProviders(UppercaseListMapper().toUpperCaseList(it)) }
        // A feature is enabled when its enum name in lowercase appears in the list, so a constant
        // FOO matches "foo" but not "Foo". Listed names with no matching constant are ignored.
        dto.features?.let { names ->
            configuration.enabledFeatures = ContentFeature.values().filter { it.name.lowercase() in names }.toSet()
        }
        dto.privacyAgreement?.let {
            // Missing keys fall back to false, 0 and an empty string.
            configuration.privacyAgreement = Configuration.PrivacyAgreement(it.optBoolean("check_enabled"), it.optInt("version"), it.optString("url"))
        }
        dto.inAppUpdateEnabled?.let { configuration.inAppUpdateConfig = Configuration.InAppUpdateConfig(it) }
        dto.restoreByCodeUrl?.let { configuration.restoreByCodeUrl = it }
        dto.drawerSwipeAngle?.let { configuration.drawerSwipeAngle = it }
        dto.massOperations?.let { configuration.setMassOperations(mapMassOperations(it)) }
        dto.dkimWarning?.let {
            // The mode defaults to "fail_only", which becomes FAIL_ONLY; any other name must match
            // a DKIMWarning constant once uppercased, or valueOf throws.
            configuration.setDkimWarning(Configuration.DKIMWarning.valueOf(it.optString("mode", "fail_only").uppercase()), it.optString("more_info_url"))
        }
        dto.markSpamCompleteDialog?.let {
            // newsletters_only defaults to true when the section omits it.
            configuration.markSpamCompleteDialogConfig = Configuration.MarkSpamCompleteDialogConfig(it.optBoolean("newsletters_only", true))
        }
        dto.notificationPromoEnabled?.let { configuration.isNotificationPromoEnabled = it }
        dto.muteNotificationPlate?.let {
            // The plate rules receive the StorageProvider for their counts and a clock; the
            // section's enabled flag is stored separately beside them.
            configuration.notificationPromoRule = MuteNotificationPlateMapper(storageProvider, TimeUtils.Clock()).createMuteNotificationPlates(it)
            configuration.isMuteNotificationPlateEnabled = it.enabled
        }
        dto.plates?.let { configuration.plates = PlatesMapper().mapPlates(it) }
        // The resources section is indexed once here and kept as the configuration's resolver.
        dto.resources?.let { configuration.resourceResolver = ResourceMemcacheImpl(it) }
        dto.promoteItem?.let { configuration.promoteItem = Configuration.PromoteItem(it.optString("xml_id"), it.optBoolean("badge_enabled")) }
        dto.bonusOffline?.let {
            configuration.bonusOfflineSettings = Configuration.BonusOfflineSettings(it.optString("agreement_url"), it.optString("feedback_url"))
        }
        return configuration
    }

    private fun mapMassOperations(dto: MassOperationsDto): Configuration.MassOperationsSettings {
        // Operation names are uppercased to MassOperation constants; an unknown name throws and
        // fails the whole conversion.
        fun operation(name: String) = Configuration.MassOperation.valueOf(name.uppercase())
        // A missing or empty color key gives null. Otherwise Color.parseColor reads it, for
        // example "#FF0000", and throws IllegalArgumentException on a string it cannot parse.
        fun color(colors: JSONObject, key: String) = colors.optString(key).takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }
        fun set(set: MassOperationsDto.MassOperationsSetDto?): Configuration.MassOperationsSet {
            val defaults = Configuration.MassOperationsSettings.defaultSet()
            // A missing set takes the whole default set, colors included.
            if (set == null) return defaults
            // A toolbar without a button keeps the default toolbar for that read state; with a
            // button, its menu names are mapped in order.
            fun toolbar(toolbar: MassOperationsDto.ToolbarDto?, otherwise: Configuration.MassOperationsConfig) =
                    toolbar?.button?.let { Configuration.MassOperationsConfig(operation(it), toolbar.menu.map(::operation)) } ?: otherwise
            // Colors come only from the document, never from the defaults, so a present set with
            // no background key gets a null background.
            return Configuration.MassOperationsSet(
                    toolbar(set.unread, defaults.unread), toolbar(set.read, defaults.read),
                    Configuration.ToolbarActionsConfig(color(set.colors, "background"), color(set.colors, "main_button"),
                            color(set.colors, "unread_text"), color(set.colors, "overflow_icon")))
        }
        return Configuration.MassOperationsSettings(dto.specialFolders, set(dto.folder), set(dto.specialFolder), set(dto.general))
    }
}
