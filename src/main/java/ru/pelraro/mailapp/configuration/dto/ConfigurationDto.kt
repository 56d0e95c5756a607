/*
 * Parses the server's configuration JSON into Kotlin objects. ConfigurationDto reads the "config"
 * object and hands each nested object or array element to a section class, whose constructor reads
 * its own fields. The private extensions at the end turn arrays into lists and turn absent or null
 * keys into null. All parsing happens eagerly in the constructors, so an element of the wrong
 * kind, or a strict read that fails, throws out of the whole construction.
 */
package ru.pelraro.mailapp.configuration.dto

import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.logic.markdown.Condition

/**
 * The configuration document as the server sends it: its "config" object, section by section. A
 * section that the document lacks is null, a list it lacks is empty, a value it lacks is the type's
 * default (null for text).
 */
class ConfigurationDto(document: JSONObject) {
    /**
     * A document without a "config" object is read as an empty one, so every field below comes out
     * null instead of the constructor throwing.
     */
    private val config = document.optJSONObject("config") ?: JSONObject()

    /**
     * Null here marks an unset flag, kept apart from an explicit false.
     */
    val betaChannelEnabled: Boolean? = config.optBooleanOrNull("beta_channel_enabled")
    val imapConfig: String? = config.optStringOrNull("imap_config")
    /**
     * A missing array gives null for the whole list, but an element that is not an object makes
     * getJSONObject throw.
     */
    val packagesToCheckInstalledApp: List<PackageCheckerDto>? =
        config.optJSONArray("packages_to_check_installed_app")?.objects()?.map(::PackageCheckerDto)
    val authFlow: AuthDto? = config.optJSONObject("auth_flow")?.let(::AuthDto)
    val restoreAuthFlow: ServiceChooserConfigDto? = config.optJSONObject("restore_auth_flow")?.let(::ServiceChooserConfigDto)
    val accountSettings: List<AccountSettingDto>? = config.optJSONArray("account_settings")?.objects()?.map(::AccountSettingDto)
    val appendingQueryParamsRules: List<AppendingQueryParamsRuleDto>? =
        config.optJSONArray("appending_query_params_rules")?.objects()?.map(::AppendingQueryParamsRuleDto)
    val configPairs: List<ConfigPairDto>? = config.optJSONArray("config_pairs")?.objects()?.map(::ConfigPairDto)
    val muteNotificationPlate: MuteNotificationPlateDto? =
        config.optJSONObject("mute_notification_plate")?.let(::MuteNotificationPlateDto)
    val promotedByPulsarPlates: List<PayFromLetterDto>? =
        config.optJSONArray("promoted_by_pulsar_plates")?.objects()?.map(::PayFromLetterDto)
    val payFromLetterPlates: List<String>? = config.optJSONArray("pay_from_letter_plates")?.strings()
    val gibddPlate: JSONObject? = config.optJSONObject("gibdd_plate")
    val promoFeatures: List<PromoFeatureDto>? = config.optJSONArray("promo_features")?.objects()?.map(::PromoFeatureDto)
    val pushTypes: List<PushMessageTypeDto>? = config.optJSONArray("push_types")?.objects()?.map(::PushMessageTypeDto)
    val taxiPlates: List<TaxiPlateConfigDto>? = config.optJSONArray("taxi_plates")?.objects()?.map(::TaxiPlateConfigDto)
    val taxiPlateEnabled: Boolean? = config.optBooleanOrNull("taxi_plate_enabled")
    val unreadSendersHighlightEnabled: Boolean? = config.optBooleanOrNull("unread_senders_highlight_enabled")
    val metaThreadSubjectsEnabled: Boolean? = config.optBooleanOrNull("metathread_subjects_enabled")
    val transactionCategories: List<TransactionCategoryDto>? =
        config.optJSONArray("transaction_categories")?.objects()?.map(::TransactionCategoryDto)
    val adsProviders: List<String>? = config.optJSONArray("ads_providers")?.strings()
    val features: List<String>? = config.optJSONArray("features")?.strings()
    val privacyAgreement: JSONObject? = config.optJSONObject("privacy_agreement")
    /**
     * Null only when the in_app_update object is missing; an object without "enabled" gives false.
     */
    val inAppUpdateEnabled: Boolean? = config.optJSONObject("in_app_update")?.optBoolean("enabled")
    val restoreByCodeUrl: String? = config.optStringOrNull("restore_by_code_url")
    /**
     * This read is strict: a present key must hold a number or numeric text, e.g. 30 or "30" both
     * give 30. Anything else, including an explicit JSON null that has still reports, makes getInt
     * throw and fails the whole configuration.
     */
    val drawerSwipeAngle: Int? = if (config.has("drawer_swipe_angle")) config.getInt("drawer_swipe_angle") else null
    val massOperations: MassOperationsDto? = config.optJSONObject("mass_operations")?.let(::MassOperationsDto)
    val dkimWarning: JSONObject? = config.optJSONObject("dkim_warning")
    val markSpamCompleteDialog: JSONObject? = config.optJSONObject("mark_spam_complete_dialog")
    val notificationPromoEnabled: Boolean? = config.optBooleanOrNull("notification_promo_enabled")
    val plates: JSONArray? = config.optJSONArray("plates")
    val resources: JSONObject? = config.optJSONObject("resources")
    val promoteItem: JSONObject? = config.optJSONObject("promote_item")
    val bonusOffline: JSONObject? = config.optJSONObject("bonus_offline")
}

class MassOperationsDto(json: JSONObject) {
    /**
     * A missing array gives an empty list, and each int is widened to Long, e.g. [1, 5] becomes
     * [1L, 5L].
     */
    val specialFolders: List<Long> = json.optJSONArray("special_folders").ints().map { it.toLong() }
    val folder: MassOperationsSetDto? = json.optJSONObject("folder")?.let(::MassOperationsSetDto)
    val specialFolder: MassOperationsSetDto? = json.optJSONObject("special_folder")?.let(::MassOperationsSetDto)
    val general: MassOperationsSetDto? = json.optJSONObject("general")?.let(::MassOperationsSetDto)

    class MassOperationsSetDto(json: JSONObject) {
        val unread: ToolbarDto? = json.optJSONObject("unread")?.let(::ToolbarDto)
        val read: ToolbarDto? = json.optJSONObject("read")?.let(::ToolbarDto)
        // Missing colors become an empty object, so callers can read it without a null check.
        val colors: JSONObject = json.optJSONObject("colors") ?: JSONObject()
    }

    class ToolbarDto(json: JSONObject) {
        val button: String? = json.optStringOrNull("button")
        /**
         * A missing menu array gives an empty list, not null.
         */
        val menu: List<String> = json.optJSONArray("menu").strings()
    }
}

class PackageCheckerDto(json: JSONObject) {
    val name: String? = json.optStringOrNull("name")
    val packageName: String? = json.optStringOrNull("package")
}

class AuthDto(json: JSONObject) {
    val oauthEnabled: Boolean = json.optBoolean("oauth_enabled")
    /**
     * Reads 0 when the key is absent.
     */
    val oauthEnableTimestamp: Long = json.optLong("oauth_enable_timestamp")
    val twoStepAuth: TwoStepAuthDto? = json.optJSONObject("two_step_auth")?.let(::TwoStepAuthDto)

    class TwoStepAuthDto(json: JSONObject) {
        val isEnabled: Boolean = json.optBoolean("enabled")
        val isSkipDomainChooser: Boolean = json.optBoolean("skip_domain_chooser")
        val loginButtonPosition: String? = json.optStringOrNull("enter_btn_position")
        val isImmediateCodeAuthEnabled: Boolean = json.optBoolean("immediate_code_auth_enabled")
        val isTwoStepCodeAuthEnabled: Boolean = json.optBoolean("code_auth_enabled")
        val isUseProviderInfo: Boolean = json.optBoolean("use_provider_info")
        val loginUrl: String? = json.optStringOrNull("immediate_code_auth_url")
    }
}

class ServiceChooserConfigDto(json: JSONObject) {
    val isEnabled: Boolean = json.optBoolean("enabled")
    val minimumDelay: Int = json.optInt("minimum_delay")
    val isForceServiceChooser: Boolean = json.optBoolean("force_service_chooser")
    val maxShowLimit: Int = json.optInt("max_show_limit")
    /**
     * Each element goes through getInt, so a missing array gives an empty list, while a
     * non-numeric element throws.
     */
    val timePoints: List<Int> = json.optJSONArray("time_points").ints()
}

class AccountSettingDto(json: JSONObject) {
    val type: String? = json.optStringOrNull("type")
    val value: String? = json.optStringOrNull("value")
    val pattern: String? = json.optStringOrNull("pattern")
}

class AppendingQueryParamsRuleDto(json: JSONObject) {
    /**
     * optString gives empty text, not null, when the key is missing, unlike the optStringOrNull
     * fields elsewhere.
     */
    val name: String = json.optString("name")
    val requiredAttributes: List<String> = json.optJSONArray("required_attributes").strings()
    val urlValidationPattern: String = json.optString("url_validation_pattern")
    val targetUrlLocation: String = json.optString("target_url_location")
    /**
     * A missing query_params object gives an empty map. Otherwise each value is read with
     * getString, and associateWith builds a LinkedHashMap that keeps the iterator's key order,
     * e.g. {"utm":"mail"} becomes utm to mail.
     */
    val queryParams: Map<String, String> = json.optJSONObject("query_params").let { params ->
        params?.keys()?.asSequence()?.associateWith { params.getString(it) } ?: emptyMap()
    }
}

class ConfigPairDto(json: JSONObject) {
    val key: String? = json.optStringOrNull("key")
    val value: String? = json.optStringOrNull("value")
}

class MuteNotificationPlateDto(json: JSONObject) {
    /**
     * Each of the three values falls back to 0 or false when absent.
     */
    val periodInDays: Int = json.optInt("period_in_days")
    val impressionsLimit: Int = json.optInt("impressions_limit")
    val enabled: Boolean = json.optBoolean("enabled")
}

/** A payment plate by name, with the merchant ids it is for. */
class PayFromLetterDto(json: JSONObject) {
    val name: String = json.optString("name")
    /**
     * A missing value array gives an empty list.
     */
    val value: List<String> = json.optJSONArray("value").strings()
}

class PromoFeatureDto(json: JSONObject) {
    val id: String? = json.optStringOrNull("id")
    val location: String? = json.optStringOrNull("location")
    val title: String? = json.optStringOrNull("title")
    val description: String? = json.optStringOrNull("description")
    /**
     * Reads 0 when exptime is absent.
     */
    val exptime: Long = json.optLong("exptime")
    /**
     * Null when need_enable is absent or JSON null, so it stays distinct from false.
     */
    val needEnable: Boolean? = json.optBooleanOrNull("need_enable")
    /**
     * A missing conditions array means no conditions; any element that is not an object throws.
     */
    val promoFeatureConditions: List<ConditionDto> = json.optJSONArray("conditions").objects().map(::ConditionDto)

    /** A condition: the variable's path, the clause's operator token and the value. */
    class ConditionDto(json: JSONObject) {
        // Unlike the other sections, a condition is strict: getString throws when type, key or
        // value is missing, so one incomplete condition fails the whole configuration. The key
        // text is then handed to Condition.mapClause.
        val type: String = json.getString("type")
        val key: Condition.Clause = Condition.mapClause(json.getString("key"))
        val value: String = json.getString("value")
    }
}

class PushMessageTypeDto(json: JSONObject) {
    val name: String? = json.optStringOrNull("name")
    /**
     * Each of the three lists is empty when its array is missing.
     */
    val categories: List<String> = json.optJSONArray("categories").strings()
    val buttons: List<String> = json.optJSONArray("buttons").strings()
    val buttonsForWear: List<String> = json.optJSONArray("buttons_for_wear").strings()
}

class TaxiPlateConfigDto(json: JSONObject) {
    val providers: List<String> = json.optJSONArray("providers").strings()
    val title: String? = json.optStringOrNull("title")
    val templateParamsOrder: List<String> = json.optJSONArray("template_params_order").strings()
    val subtitle: String? = json.optStringOrNull("subtitle")
    val plateIdPrefix: String? = json.optStringOrNull("plate_id_prefix")
    val templateParamsOpen: List<String> = json.optJSONArray("template_params_open").strings()
}

class TransactionCategoryDto(json: JSONObject) {
    val category: String = json.optString("category")
    /**
     * A missing ids array gives an empty list; a non-numeric id throws.
     */
    val ids: List<Int> = json.optJSONArray("ids").ints()
}

/**
 * isNull is true for a missing key and for an explicit JSON null, so both become null. Any other
 * value goes through optString, e.g. 7 becomes "7".
 */
private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else optString(name)

/**
 * Same null rule. A present value that is neither a boolean nor "true"/"false" text falls back to
 * optBoolean's false, e.g. "yes" gives false.
 */
private fun JSONObject.optBooleanOrNull(name: String): Boolean? = if (isNull(name)) null else optBoolean(name)

/**
 * The nullable receiver lets a missing array read as an empty list; getJSONObject throws on any
 * element that is not an object.
 */
private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

/**
 * A null array gives an empty list; otherwise elements are read by index, in array order.
 */
private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }

/**
 * getInt accepts numbers and numeric text, e.g. 3 or "3" both give 3, and throws on anything else.
 */
private fun JSONArray?.ints(): List<Int> = if (this == null) emptyList() else (0 until length()).map { getInt(it) }
