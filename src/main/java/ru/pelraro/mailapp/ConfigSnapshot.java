/*
 * Typed, read-only access to a parsed configuration JSON. ConfigSnapshot reads the top-level keys,
 * getConfig wraps the "config" object in WebSettings, and each nested settings class wraps one
 * sub-object in turn. A path such as config.auth_flow.two_step_auth.enabled therefore reads as
 * getConfig().getAuthFlow().getTwoStepAuth().getEnabled(). Every class extends JsonSection and
 * reads only through its helpers string, bool, integer, number, object, strings and has, by the
 * key spelled in each getter. No getter writes, and section getters build a fresh wrapper on each
 * call instead of caching one.
 */
package ru.pelraro.mailapp;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * A settings document of the configuration: its segment, its version and the app settings of its
 * "config" object, nested as the document nests them. Each getter gives the value (the type's default
 * when the document lacks it), each is...Set() whether the document sets it.
 */
public class ConfigSnapshot extends JsonSection {

    /**
     * The JSON object given is the document's root; this class's getters read keys at that level
     * only, and nested data goes through the section wrappers.
     */
    public ConfigSnapshot(JSONObject json) {
        super(json);
    }

    /**
     * The single segment string at the root; "segments" below is a separate key holding a map, and
     * neither getter reads the other.
     */
    public String getSegment() { return string("segment"); }
    public boolean isSegmentSet() { return has("segment"); }
    /**
     * Checks "segments" by presence only, so an empty object there still counts as set.
     */
    public boolean isSegmentsSet() { return has("segments"); }
    /**
     * The "segments" object, read through strings() as a map of string keys to string values.
     */
    public Map<String, String> getSegments() { return strings("segments"); }
    /**
     * The "config_v" value, read through string() like the other text keys; nothing here compares
     * or parses it.
     */
    public String getConfigV() { return string("config_v"); }
    public boolean isConfigVSet() { return has("config_v"); }
    /**
     * The "cond_s" string at the root, paired with isCondSSet below.
     */
    public String getCondS() { return string("cond_s"); }
    public boolean isCondSSet() { return has("cond_s"); }
    /**
     * Wraps the root's "config" object in a new WebSettings on each call; every app setting is
     * reached through it, e.g. config.light_mode as getConfig().getLightMode().
     */
    public WebSettings getConfig() { return new WebSettings(object("config")); }
    /**
     * Presence of "config" alone; it says nothing about which settings inside it are set.
     */
    public boolean isConfigSet() { return has("config"); }

    /**
     * The app settings inside "config": flags read through bool(), counts through integer(), the
     * few long values through number(), text through string(), and sub-objects through the nested
     * wrappers defined below.
     */
    public static class WebSettings extends JsonSection {
        /**
         * The object passed is the "config" object itself, so every key below is relative to it.
         */
        public WebSettings(JSONObject json) { super(json); }

        /**
         * The "webview_event" sub-object as WebviewEventSettings, whose logging flag and
         * analytics_regex are read from that sub-object, not from "config".
         */
        public WebviewEventSettings getWebviewEvent() { return new WebviewEventSettings(object("webview_event")); }
        public boolean isWebviewEventSet() { return has("webview_event"); }
        /**
         * The "message_from_shortcut_config" sub-object; its snackbar part nests one level deeper,
         * under "snackbar_config".
         */
        public MessageFromShortcutSettings getMessageFromShortcutConfig() { return new MessageFromShortcutSettings(object("message_from_shortcut_config")); }
        public boolean isMessageFromShortcutConfigSet() { return has("message_from_shortcut_config"); }
        /**
         * The "prebid" sub-object, with its enabled flag and two config id strings.
         */
        public PrebidSettings getPrebid() { return new PrebidSettings(object("prebid")); }
        public boolean isPrebidSet() { return has("prebid"); }
        /**
         * A boolean at config.ok_http_network_service_enabled; like every flag here, it pairs with
         * an is...Set check so that callers can tell an explicit false from a missing key.
         */
        public boolean getOkHttpNetworkServiceEnabled() { return bool("ok_http_network_service_enabled"); }
        public boolean isOkHttpNetworkServiceEnabledSet() { return has("ok_http_network_service_enabled"); }
        /**
         * The "leeloo_design_promo" flag sits directly in "config"; the "leeloo_design" section
         * further down is a different key with its own two flags.
         */
        public boolean getLeelooDesignPromo() { return bool("leeloo_design_promo"); }
        public boolean isLeelooDesignPromoSet() { return has("leeloo_design_promo"); }
        /**
         * A long read with number(), unlike the int keys read with integer(); it is returned as
         * the document gives it, with no unit conversion here.
         */
        public long getOkHttpPingInterval() { return number("ok_http_ping_interval"); }
        public boolean isOkHttpPingIntervalSet() { return has("ok_http_ping_interval"); }
        /**
         * This flag and the ones down to move_push_processing_enabled are each a single boolean
         * key of "config", read with no combination or fallback between them.
         */
        public boolean getRequestDurationAnalyticsEnabled() { return bool("request_duration_analytics_enabled"); }
        public boolean isRequestDurationAnalyticsEnabledSet() { return has("request_duration_analytics_enabled"); }
        public boolean getCrashlyticsEnabled() { return bool("crashlytics_enabled"); }
        public boolean isCrashlyticsEnabledSet() { return has("crashlytics_enabled"); }
        public boolean getBatchPrefetchEnabled() { return bool("batch_prefetch_enabled"); }
        public boolean isBatchPrefetchEnabledSet() { return has("batch_prefetch_enabled"); }
        public boolean getEnableSystemUseragentUpdate() { return bool("enable_system_useragent_update"); }
        public boolean isEnableSystemUseragentUpdateSet() { return has("enable_system_useragent_update"); }
        public boolean getMovePushProcessingEnabled() { return bool("move_push_processing_enabled"); }
        public boolean isMovePushProcessingEnabledSet() { return has("move_push_processing_enabled"); }
        /**
         * The "clicker" sub-object: an enabled flag plus link_url and api_url strings, each with
         * its own presence check.
         */
        public ClickerSettings getClicker() { return new ClickerSettings(object("clicker")); }
        public boolean isClickerSet() { return has("clicker"); }
        /**
         * The "restore_auth_flow" sub-object as RestoreAuthSettings, a different key from the
         * "auth_flow" section read by getAuthFlow.
         */
        public RestoreAuthSettings getRestoreAuthFlow() { return new RestoreAuthSettings(object("restore_auth_flow")); }
        public boolean isRestoreAuthFlowSet() { return has("restore_auth_flow"); }
        public boolean getBetaChannelEnabled() { return bool("beta_channel_enabled"); }
        public boolean isBetaChannelEnabledSet() { return has("beta_channel_enabled"); }
        /**
         * "gibdd_plate_skin" and "gibdd_plate_check_fines_url" below are two separate string keys,
         * and neither getter reads the other.
         */
        public String getGibddPlateSkin() { return string("gibdd_plate_skin"); }
        public boolean isGibddPlateSkinSet() { return has("gibdd_plate_skin"); }
        public String getGibddPlateCheckFinesUrl() { return string("gibdd_plate_check_fines_url"); }
        public boolean isGibddPlateCheckFinesUrlSet() { return has("gibdd_plate_check_fines_url"); }
        public String getJsonname() { return string("jsonname"); }
        public boolean isJsonnameSet() { return has("jsonname"); }
        /**
         * Presence of "trusted_urls"; as with the root's segments, an empty object there still
         * counts as set.
         */
        public boolean isTrustedUrlsSet() { return has("trusted_urls"); }
        /**
         * The "trusted_urls" object as a string-to-string map via strings(); the loading-view flag
         * after it is a separate key of "config".
         */
        public Map<String, String> getTrustedUrls() { return strings("trusted_urls"); }
        public boolean getTrustedUrlsLoadingViewEnabled() { return bool("trusted_urls_loading_view_enabled"); }
        public boolean isTrustedUrlsLoadingViewEnabledSet() { return has("trusted_urls_loading_view_enabled"); }
        /**
         * The "notification_smart_replies" sub-object, whose send_delay is one of the long values
         * read with number().
         */
        public SmartRepliesSettings getNotificationSmartReplies() { return new SmartRepliesSettings(object("notification_smart_replies")); }
        public boolean isNotificationSmartRepliesSet() { return has("notification_smart_replies"); }
        /**
         * The "auth_flow" sub-object, which itself holds the two_step_auth, smartlock and
         * account_manager sections one level deeper.
         */
        public AuthFlowSettings getAuthFlow() { return new AuthFlowSettings(object("auth_flow")); }
        public boolean isAuthFlowSet() { return has("auth_flow"); }
        /**
         * Unlike the other sections, "promo" comes back as the raw JSONObject from object(), with
         * no wrapper and no typed getters.
         */
        public JSONObject getPromo() { return object("promo"); }
        public boolean isPromoSet() { return has("promo"); }
        /**
         * The "resources" sub-object, holding only the overridden flag.
         */
        public ResourcesSettings getResources() { return new ResourcesSettings(object("resources")); }
        public boolean isResourcesSet() { return has("resources"); }
        /**
         * "use_common_mail_list" and "use_reference_table" below are read independently, and
         * neither one's getter looks at the other.
         */
        public boolean getUseCommonMailList() { return bool("use_common_mail_list"); }
        public boolean isUseCommonMailListSet() { return has("use_common_mail_list"); }
        public boolean getUseReferenceTable() { return bool("use_reference_table"); }
        public boolean isUseReferenceTableSet() { return has("use_reference_table"); }
        /**
         * The key "is_using_js_calculated_height" keeps its "is_" prefix, which is why the getter
         * is getIs... and the check isIs...Set.
         */
        public boolean getIsUsingJsCalculatedHeight() { return bool("is_using_js_calculated_height"); }
        public boolean isIsUsingJsCalculatedHeightSet() { return has("is_using_js_calculated_height"); }
        /**
         * This URL and the calendar, online bonus and eula URLs below are plain strings read with
         * string(); nothing here checks that they parse as URLs.
         */
        public String getRestoreAccessUrl() { return string("restore_access_url"); }
        public boolean isRestoreAccessUrlSet() { return has("restore_access_url"); }
        public String getCleanmasterUrl() { return string("cleanmaster_url"); }
        public boolean isCleanmasterUrlSet() { return has("cleanmaster_url"); }
        public String getCalendarUrl() { return string("calendar_url"); }
        public boolean isCalendarUrlSet() { return has("calendar_url"); }
        public String getOnlineBonusUrl() { return string("online_bonus_url"); }
        public boolean isOnlineBonusUrlSet() { return has("online_bonus_url"); }
        public String getEulaUrl() { return string("eula_url"); }
        public boolean isEulaUrlSet() { return has("eula_url"); }
        /**
         * The "use_new_eula_strings" flag is a separate key from "eula_url" above.
         */
        public boolean getUseNewEulaStrings() { return bool("use_new_eula_strings"); }
        public boolean isUseNewEulaStringsSet() { return has("use_new_eula_strings"); }
        public boolean getAllowRegistrationsWithoutPhone() { return bool("allow_registrations_without_phone"); }
        public boolean isAllowRegistrationsWithoutPhoneSet() { return has("allow_registrations_without_phone"); }
        public boolean getLightMode() { return bool("light_mode"); }
        public boolean isLightModeSet() { return has("light_mode"); }
        public boolean getDisableServiceWorker() { return bool("disable_service_worker"); }
        public boolean isDisableServiceWorkerSet() { return has("disable_service_worker"); }
        public boolean getUnsubscribeEnabled() { return bool("unsubscribe_enabled"); }
        public boolean isUnsubscribeEnabledSet() { return has("unsubscribe_enabled"); }
        /**
         * The security settings URL and its domains are two strings, and
         * "security_settings_domains" comes back as one string, not as a list.
         */
        public String getSecuritySettingsUrl() { return string("security_settings_url"); }
        public boolean isSecuritySettingsUrlSet() { return has("security_settings_url"); }
        public String getSecuritySettingsDomains() { return string("security_settings_domains"); }
        public boolean isSecuritySettingsDomainsSet() { return has("security_settings_domains"); }
        /**
         * Each flag from here down to msg_body_ad_block_enabled is one boolean key of "config",
         * and none of them falls back to another.
         */
        public boolean getShowRemoveDialogInMailView() { return bool("show_remove_dialog_in_mail_view"); }
        public boolean isShowRemoveDialogInMailViewSet() { return has("show_remove_dialog_in_mail_view"); }
        public boolean getCounterBadgeEnabled() { return bool("counter_badge_enabled"); }
        public boolean isCounterBadgeEnabledSet() { return has("counter_badge_enabled"); }
        public boolean getSanitizeHtmlEnabled() { return bool("sanitize_html_enabled"); }
        public boolean isSanitizeHtmlEnabledSet() { return has("sanitize_html_enabled"); }
        public boolean getCheckFacebookInstalled() { return bool("check_facebook_installed"); }
        public boolean isCheckFacebookInstalledSet() { return has("check_facebook_installed"); }
        public boolean getDataAttributesExtractionEnabled() { return bool("data_attributes_extraction_enabled"); }
        public boolean isDataAttributesExtractionEnabledSet() { return has("data_attributes_extraction_enabled"); }
        public boolean getAddContactFooterEnabled() { return bool("add_contact_footer_enabled"); }
        public boolean isAddContactFooterEnabledSet() { return has("add_contact_footer_enabled"); }
        public boolean getReadPushButtonShow() { return bool("read_push_button_show"); }
        public boolean isReadPushButtonShowSet() { return has("read_push_button_show"); }
        public boolean getPushActionIconAllowed() { return bool("push_action_icon_allowed"); }
        public boolean isPushActionIconAllowedSet() { return has("push_action_icon_allowed"); }
        public boolean getLibverifyEnabled() { return bool("libverify_enabled"); }
        public boolean isLibverifyEnabledSet() { return has("libverify_enabled"); }
        public boolean getRecaptchaEnabled() { return bool("recaptcha_enabled"); }
        public boolean isRecaptchaEnabledSet() { return has("recaptcha_enabled"); }
        public boolean getMsgBodyAdBlockEnabled() { return bool("msg_body_ad_block_enabled"); }
        public boolean isMsgBodyAdBlockEnabledSet() { return has("msg_body_ad_block_enabled"); }
        /**
         * An int from "connection_sampling_period_seconds", in the unit the key names and returned
         * unconverted.
         */
        public int getConnectionSamplingPeriodSeconds() { return integer("connection_sampling_period_seconds"); }
        public boolean isConnectionSamplingPeriodSecondsSet() { return has("connection_sampling_period_seconds"); }
        public boolean getLogsInCrashReportEnabled() { return bool("logs_in_crash_report_enabled"); }
        public boolean isLogsInCrashReportEnabledSet() { return has("logs_in_crash_report_enabled"); }
        public boolean getUserDataRefreshEnabled() { return bool("user_data_refresh_enabled"); }
        public boolean isUserDataRefreshEnabledSet() { return has("user_data_refresh_enabled"); }
        public boolean getSubmitFormEnabled() { return bool("submit_form_enabled"); }
        public boolean isSubmitFormEnabledSet() { return has("submit_form_enabled"); }
        public boolean getSafetyVerificationEnabled() { return bool("safety_verification_enabled"); }
        public boolean isSafetyVerificationEnabledSet() { return has("safety_verification_enabled"); }
        /**
         * The "change_category" sub-object, holding only allow_filter_creation.
         */
        public ChangeCategorySettings getChangeCategory() { return new ChangeCategorySettings(object("change_category")); }
        public boolean isChangeCategorySet() { return has("change_category"); }
        /**
         * The "schedule" sub-object: the schedule_send flag, the default_tab string and an int
         * delay.
         */
        public ScheduleSettings getSchedule() { return new ScheduleSettings(object("schedule")); }
        public boolean isScheduleSet() { return has("schedule"); }
        /**
         * The "app_sync" sub-object, whose five values are all ints read with integer().
         */
        public AppSyncSettings getAppSync() { return new AppSyncSettings(object("app_sync")); }
        public boolean isAppSyncSet() { return has("app_sync"); }
        /**
         * The "shrink_enabled" flag; the shrink sizes and period further down are separate int
         * keys, read whatever this flag holds.
         */
        public boolean getShrinkEnabled() { return bool("shrink_enabled"); }
        public boolean isShrinkEnabledSet() { return has("shrink_enabled"); }
        /**
         * The in-trash getter below reads only its own key, "real_select_all_enabled_in_trash",
         * never this one, and each has its own presence check.
         */
        public boolean getRealSelectAllEnabled() { return bool("real_select_all_enabled"); }
        public boolean isRealSelectAllEnabledSet() { return has("real_select_all_enabled"); }
        public boolean getRealSelectAllEnabledInTrash() { return bool("real_select_all_enabled_in_trash"); }
        public boolean isRealSelectAllEnabledInTrashSet() { return has("real_select_all_enabled_in_trash"); }
        /**
         * The minimum version comes back as a string; nothing here compares or parses it.
         */
        public String getMinSupportedSbrowserVersion() { return string("min_supported_sbrowser_version"); }
        public boolean isMinSupportedSbrowserVersionSet() { return has("min_supported_sbrowser_version"); }
        public boolean getUnifiedAttachDownloadEnabled() { return bool("unified_attach_download_enabled"); }
        public boolean isUnifiedAttachDownloadEnabledSet() { return has("unified_attach_download_enabled"); }
        public boolean getPersonalDataProcessingDenialVisible() { return bool("personal_data_processing_denial_visible"); }
        public boolean isPersonalDataProcessingDenialVisibleSet() { return has("personal_data_processing_denial_visible"); }
        public boolean getCloudUploadEnabled() { return bool("cloud_upload_enabled"); }
        public boolean isCloudUploadEnabledSet() { return has("cloud_upload_enabled"); }
        /**
         * "dkim_warning" and "default_dkim_more_url" below are both text keys read with string().
         */
        public String getDkimWarning() { return string("dkim_warning"); }
        public boolean isDkimWarningSet() { return has("dkim_warning"); }
        public String getDefaultDkimMoreUrl() { return string("default_dkim_more_url"); }
        public boolean isDefaultDkimMoreUrlSet() { return has("default_dkim_more_url"); }
        /**
         * The "smart_reply_enabled" flag is a different key from the enabled flag of the
         * notification_smart_replies section.
         */
        public boolean getSmartReplyEnabled() { return bool("smart_reply_enabled"); }
        public boolean isSmartReplyEnabledSet() { return has("smart_reply_enabled"); }
        public boolean getBackendQuoteEnabled() { return bool("backend_quote_enabled"); }
        public boolean isBackendQuoteEnabledSet() { return has("backend_quote_enabled"); }
        /**
         * An int from the key "server_quotation_trashold"; a document must use that exact spelling
         * for isServerQuotationTrasholdSet to be true.
         */
        public int getServerQuotationTrashold() { return integer("server_quotation_trashold"); }
        public boolean isServerQuotationTrasholdSet() { return has("server_quotation_trashold"); }
        /**
         * An int from "drawer_scroll_angle"; the getter applies no range of its own.
         */
        public int getDrawerScrollAngle() { return integer("drawer_scroll_angle"); }
        public boolean isDrawerScrollAngleSet() { return has("drawer_scroll_angle"); }
        public boolean getFirebasePerformanceEnabled() { return bool("firebase_performance_enabled"); }
        public boolean isFirebasePerformanceEnabledSet() { return has("firebase_performance_enabled"); }
        public boolean getAuthTypePreferenceEnabled() { return bool("auth_type_preference_enabled"); }
        public boolean isAuthTypePreferenceEnabledSet() { return has("auth_type_preference_enabled"); }
        public boolean getSanitizeCookieRedirectEnabled() { return bool("sanitize_cookie_redirect_enabled"); }
        public boolean isSanitizeCookieRedirectEnabledSet() { return has("sanitize_cookie_redirect_enabled"); }
        /**
         * The "license_agreement" sub-object: the agreement date as a string and three URL
         * strings.
         */
        public LicenseSettings getLicenseAgreement() { return new LicenseSettings(object("license_agreement")); }
        public boolean isLicenseAgreementSet() { return has("license_agreement"); }
        /**
         * "out_date_period" is an int key, distinct from "sending_outdate_period_s" below, which
         * is a long read with number().
         */
        public int getOutDatePeriod() { return integer("out_date_period"); }
        public boolean isOutDatePeriodSet() { return has("out_date_period"); }
        /**
         * An int from "glide_cache_size_kb", in the unit the key names.
         */
        public int getGlideCacheSizeKb() { return integer("glide_cache_size_kb"); }
        public boolean isGlideCacheSizeKbSet() { return has("glide_cache_size_kb"); }
        /**
         * A long from "sending_outdate_period_s"; a document giving 86400 there returns 86400,
         * with no conversion here.
         */
        public long getSendingOutdatePeriodS() { return number("sending_outdate_period_s"); }
        public boolean isSendingOutdatePeriodSSet() { return has("sending_outdate_period_s"); }
        /**
         * Three separate int defaults, poor, moderate and good; nothing here keeps them in any
         * order.
         */
        public int getDefaultPoorBandwidth() { return integer("default_poor_bandwidth"); }
        public boolean isDefaultPoorBandwidthSet() { return has("default_poor_bandwidth"); }
        public int getDefaultModerateBandwidth() { return integer("default_moderate_bandwidth"); }
        public boolean isDefaultModerateBandwidthSet() { return has("default_moderate_bandwidth"); }
        public int getDefaultGoodBandwidth() { return integer("default_good_bandwidth"); }
        public boolean isDefaultGoodBandwidthSet() { return has("default_good_bandwidth"); }
        /**
         * An int from "local_push_polling_period", returned unconverted.
         */
        public int getLocalPushPollingPeriod() { return integer("local_push_polling_period"); }
        public boolean isLocalPushPollingPeriodSet() { return has("local_push_polling_period"); }
        /**
         * The "allowed_ads_management" value comes back as a string, not as a flag.
         */
        public String getAllowedAdsManagement() { return string("allowed_ads_management"); }
        public boolean isAllowedAdsManagementSet() { return has("allowed_ads_management"); }
        /**
         * The "amp_settings" sub-object: an enabled flag, three host or source strings, a debug
         * flag, an int timeout and a log tag.
         */
        public AmpSettings getAmpSettings() { return new AmpSettings(object("amp_settings")); }
        public boolean isAmpSettingsSet() { return has("amp_settings"); }
        public boolean getWebviewMixedSourcesEnabled() { return bool("webview_mixed_sources_enabled"); }
        public boolean isWebviewMixedSourcesEnabledSet() { return has("webview_mixed_sources_enabled"); }
        public boolean getMoneyTransferEnabled() { return bool("money_transfer_enabled"); }
        public boolean isMoneyTransferEnabledSet() { return has("money_transfer_enabled"); }
        public boolean getRadarsEnabled() { return bool("radars_enabled"); }
        public boolean isRadarsEnabledSet() { return has("radars_enabled"); }
        public boolean getShopfullyEnabled() { return bool("shopfully_enabled"); }
        public boolean isShopfullyEnabledSet() { return has("shopfully_enabled"); }
        /**
         * The "oauth_button" sub-object, with two display flags.
         */
        public OauthButtonSettings getOauthButton() { return new OauthButtonSettings(object("oauth_button")); }
        public boolean isOauthButtonSet() { return has("oauth_button"); }
        /**
         * The "metathreads" sub-object, including a status section and a colors map built key by
         * key.
         */
        public MetathreadsSettings getMetathreads() { return new MetathreadsSettings(object("metathreads")); }
        public boolean isMetathreadsSet() { return has("metathreads"); }
        /**
         * The three mass operation sections, "mass_operations", "mass_operations_any_folder" and
         * "mass_operations_search", each read through its own wrapper classes of the same shape.
         */
        public MassOperationsSettings getMassOperations() { return new MassOperationsSettings(object("mass_operations")); }
        public boolean isMassOperationsSet() { return has("mass_operations"); }
        public MassOperationsAnyFolderSettings getMassOperationsAnyFolder() { return new MassOperationsAnyFolderSettings(object("mass_operations_any_folder")); }
        public boolean isMassOperationsAnyFolderSet() { return has("mass_operations_any_folder"); }
        public MassOperationsSearchSettings getMassOperationsSearch() { return new MassOperationsSearchSettings(object("mass_operations_search")); }
        public boolean isMassOperationsSearchSet() { return has("mass_operations_search"); }
        /**
         * Three independent flags, remove_after_spam_enabled, remove_after_spam_granted_by_default
         * and remove_after_spam_newsletters_only; no getter here combines them.
         */
        public boolean getRemoveAfterSpamEnabled() { return bool("remove_after_spam_enabled"); }
        public boolean isRemoveAfterSpamEnabledSet() { return has("remove_after_spam_enabled"); }
        public boolean getRemoveAfterSpamGrantedByDefault() { return bool("remove_after_spam_granted_by_default"); }
        public boolean isRemoveAfterSpamGrantedByDefaultSet() { return has("remove_after_spam_granted_by_default"); }
        public boolean getRemoveAfterSpamNewslettersOnly() { return bool("remove_after_spam_newsletters_only"); }
        public boolean isRemoveAfterSpamNewslettersOnlySet() { return has("remove_after_spam_newsletters_only"); }
        /**
         * The "edit_mode_tutorial" sub-object, with launch-count ints and slide and list sections
         * nested inside.
         */
        public EditModeTutorialSettings getEditModeTutorial() { return new EditModeTutorialSettings(object("edit_mode_tutorial")); }
        public boolean isEditModeTutorialSet() { return has("edit_mode_tutorial"); }
        public String getImapRedirect() { return string("imap_redirect"); }
        public boolean isImapRedirectSet() { return has("imap_redirect"); }
        public boolean getShowCalendarThumbnailHtml() { return bool("show_calendar_thumbnail_html"); }
        public boolean isShowCalendarThumbnailHtmlSet() { return has("show_calendar_thumbnail_html"); }
        public boolean getRequestPhonePermissions() { return bool("request_phone_permissions"); }
        public boolean isRequestPhonePermissionsSet() { return has("request_phone_permissions"); }
        /**
         * The thread view actions mode comes back as a string; nothing here checks it against a
         * fixed set of modes.
         */
        public String getThreadViewActionsMode() { return string("thread_view_actions_mode"); }
        public boolean isThreadViewActionsModeSet() { return has("thread_view_actions_mode"); }
        /**
         * The "highlights" sub-object: a feature name, two flags, an item string and one more
         * flag.
         */
        public HighlightsSettings getHighlights() { return new HighlightsSettings(object("highlights")); }
        public boolean isHighlightsSet() { return has("highlights"); }
        /**
         * The "bar_actions" sub-object, whose only key is handed back as a raw JSONObject.
         */
        public BarActionsSettings getBarActions() { return new BarActionsSettings(object("bar_actions")); }
        public boolean isBarActionsSet() { return has("bar_actions"); }
        /**
         * The "quick_actions_tutorial" sub-object, with a flag, an int start counter and a design
         * name string.
         */
        public QuickActionsTutorialSettings getQuickActionsTutorial() { return new QuickActionsTutorialSettings(object("quick_actions_tutorial")); }
        public boolean isQuickActionsTutorialSet() { return has("quick_actions_tutorial"); }
        /**
         * The filter flag is a separate key from the "notification_filter_promo" section below.
         */
        public boolean getNotificationFilterEnabled() { return bool("notification_filter_enabled"); }
        public boolean isNotificationFilterEnabledSet() { return has("notification_filter_enabled"); }
        /**
         * Three int limits and periods for shrink and prefetch, each in the unit its key names and
         * returned unconverted.
         */
        public int getShrinkAttachmentsLimitSizeMb() { return integer("shrink_attachments_limit_size_mb"); }
        public boolean isShrinkAttachmentsLimitSizeMbSet() { return has("shrink_attachments_limit_size_mb"); }
        public int getPrefetchAttachmentsLimitSizeMb() { return integer("prefetch_attachments_limit_size_mb"); }
        public boolean isPrefetchAttachmentsLimitSizeMbSet() { return has("prefetch_attachments_limit_size_mb"); }
        public int getShrinkSoftModePeriodInDays() { return integer("shrink_soft_mode_period_in_days"); }
        public boolean isShrinkSoftModePeriodInDaysSet() { return has("shrink_soft_mode_period_in_days"); }
        public boolean getMailCloudSectionEnabled() { return bool("mail_cloud_section_enabled"); }
        public boolean isMailCloudSectionEnabledSet() { return has("mail_cloud_section_enabled"); }
        /**
         * An int from "cloud_space_sync_period_in_seconds", read whatever
         * "mail_cloud_section_enabled" holds.
         */
        public int getCloudSpaceSyncPeriodInSeconds() { return integer("cloud_space_sync_period_in_seconds"); }
        public boolean isCloudSpaceSyncPeriodInSecondsSet() { return has("cloud_space_sync_period_in_seconds"); }
        /**
         * The "notification_filter_promo" sub-object: an enabled flag and two ints, one for
         * impressions and one for the period.
         */
        public NotificationFilterPromoSettings getNotificationFilterPromo() { return new NotificationFilterPromoSettings(object("notification_filter_promo")); }
        public boolean isNotificationFilterPromoSet() { return has("notification_filter_promo"); }
        public boolean getLibverifyPushesPassEnabled() { return bool("libverify_pushes_pass_enabled"); }
        public boolean isLibverifyPushesPassEnabledSet() { return has("libverify_pushes_pass_enabled"); }
        /**
         * The "important_letter_reminder" sub-object: an enabled flag and six int values, read one
         * key each.
         */
        public ImportantLetterReminderSettings getImportantLetterReminder() { return new ImportantLetterReminderSettings(object("important_letter_reminder")); }
        public boolean isImportantLetterReminderSet() { return has("important_letter_reminder"); }
        /**
         * The "menu_item_promo" sub-object, with item_id and level, both strings.
         */
        public MenuItemPromoSettings getMenuItemPromo() { return new MenuItemPromoSettings(object("menu_item_promo")); }
        public boolean isMenuItemPromoSet() { return has("menu_item_promo"); }
        /**
         * The "bonus_offline" sub-object: four flags, an int period and two URL strings.
         */
        public BonusOfflineSettings getBonusOffline() { return new BonusOfflineSettings(object("bonus_offline")); }
        public boolean isBonusOfflineSet() { return has("bonus_offline"); }
        /**
         * The getter keeps the key's full name, "sender_karma_settings", and its section holds two
         * ints.
         */
        public SenderKarmaSettings getSenderKarmaSettings() { return new SenderKarmaSettings(object("sender_karma_settings")); }
        public boolean isSenderKarmaSettingsSet() { return has("sender_karma_settings"); }
        /**
         * The "app_update" sub-object, holding only an enabled flag.
         */
        public AppUpdateSettings getAppUpdate() { return new AppUpdateSettings(object("app_update")); }
        public boolean isAppUpdateSet() { return has("app_update"); }
        public boolean getMapPlateEnabled() { return bool("map_plate_enabled"); }
        public boolean isMapPlateEnabledSet() { return has("map_plate_enabled"); }
        public boolean getUseJsonLd() { return bool("use_json_ld"); }
        public boolean isUseJsonLdSet() { return has("use_json_ld"); }
        /**
         * The "welcome_login_screen" sub-object: two flags and the icon type string.
         */
        public WelcomeLoginSettings getWelcomeLoginScreen() { return new WelcomeLoginSettings(object("welcome_login_screen")); }
        public boolean isWelcomeLoginScreenSet() { return has("welcome_login_screen"); }
        public boolean getThirdPartyCookiesEnabled() { return bool("third_party_cookies_enabled"); }
        public boolean isThirdPartyCookiesEnabledSet() { return has("third_party_cookies_enabled"); }
        /**
         * The "leeloo_design" sub-object, holding enabled_by_default and show_in_settings,
         * separate from the "leeloo_design_promo" flag above.
         */
        public LeelooDesignSettings getLeelooDesign() { return new LeelooDesignSettings(object("leeloo_design")); }
        public boolean isLeelooDesignSet() { return has("leeloo_design"); }
        /**
         * Two independent flags, app_center_enabled and hockey_app_enabled, each read on its own.
         */
        public boolean getAppCenterEnabled() { return bool("app_center_enabled"); }
        public boolean isAppCenterEnabledSet() { return has("app_center_enabled"); }
        public boolean getHockeyAppEnabled() { return bool("hockey_app_enabled"); }
        public boolean isHockeyAppEnabledSet() { return has("hockey_app_enabled"); }

        /**
         * Reads config.amp_settings: e.g. {"timeout": 3000} gives getTimeout() 3000 and
         * isTimeoutSet() true, while the other checks find their keys absent.
         */
        public static class AmpSettings extends JsonSection {
            public AmpSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            /**
             * The iframe source, CDN host and proxy host are three separate strings, and none is
             * built from another.
             */
            public String getIframeSrc() { return string("iframe_src"); }
            public boolean isIframeSrcSet() { return has("iframe_src"); }
            public String getCdnHost() { return string("cdn_host"); }
            public boolean isCdnHostSet() { return has("cdn_host"); }
            public String getProxyHost() { return string("proxy_host"); }
            public boolean isProxyHostSet() { return has("proxy_host"); }
            public boolean getDebug() { return bool("debug"); }
            public boolean isDebugSet() { return has("debug"); }
            /**
             * An int read with integer(), returned unconverted.
             */
            public int getTimeout() { return integer("timeout"); }
            public boolean isTimeoutSet() { return has("timeout"); }
            public String getViewerLogTag() { return string("viewer_log_tag"); }
            public boolean isViewerLogTagSet() { return has("viewer_log_tag"); }
        }

        /**
         * Reads config.app_sync; all five values are ints, returned as the document holds them,
         * and each has its own presence check.
         */
        public static class AppSyncSettings extends JsonSection {
            public AppSyncSettings(JSONObject json) { super(json); }

            /**
             * {"meta_thread_option": 2} gives 2 here and makes isMetaThreadOptionSet true.
             */
            public int getMetaThreadOption() { return integer("meta_thread_option"); }
            public boolean isMetaThreadOptionSet() { return has("meta_thread_option"); }
            public int getMailCheck() { return integer("mail_check"); }
            public boolean isMailCheckSet() { return has("mail_check"); }
            public int getHelpers() { return integer("helpers"); }
            public boolean isHelpersSet() { return has("helpers"); }
            public int getSecurity() { return integer("security"); }
            public boolean isSecuritySet() { return has("security"); }
            public int getFilters() { return integer("filters"); }
            public boolean isFiltersSet() { return has("filters"); }
        }

        /**
         * Reads config.app_update, whose only key is enabled.
         */
        public static class AppUpdateSettings extends JsonSection {
            public AppUpdateSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
        }

        /**
         * Reads config.auth_flow: its own flags and strings, plus three sections one level deeper.
         */
        public static class AuthFlowSettings extends JsonSection {
            public AuthFlowSettings(JSONObject json) { super(json); }

            /**
             * config.auth_flow.two_step_auth, wrapped anew on each call.
             */
            public TwoStepAuthSettings getTwoStepAuth() { return new TwoStepAuthSettings(object("two_step_auth")); }
            public boolean isTwoStepAuthSet() { return has("two_step_auth"); }
            public boolean getEmailServicesLocaleIndependentEnabled() { return bool("email_services_locale_independent_enabled"); }
            public boolean isEmailServicesLocaleIndependentEnabledSet() { return has("email_services_locale_independent_enabled"); }
            /**
             * This code_auth_enabled sits in auth_flow; two_step_auth has a key of the same name,
             * read separately.
             */
            public boolean getCodeAuthEnabled() { return bool("code_auth_enabled"); }
            public boolean isCodeAuthEnabledSet() { return has("code_auth_enabled"); }
            public String getCodeAuthUrl() { return string("code_auth_url"); }
            public boolean isCodeAuthUrlSet() { return has("code_auth_url"); }
            public boolean getOauthEnabled() { return bool("oauth_enabled"); }
            public boolean isOauthEnabledSet() { return has("oauth_enabled"); }
            public boolean getRefreshTokenUpdateAllowed() { return bool("refresh_token_update_allowed"); }
            public boolean isRefreshTokenUpdateAllowedSet() { return has("refresh_token_update_allowed"); }
            /**
             * Both suppress-oauth values, for new and for existing logins, come back as strings,
             * not as flags.
             */
            public String getNewLoginsSuppressOauth() { return string("new_logins_suppress_oauth"); }
            public boolean isNewLoginsSuppressOauthSet() { return has("new_logins_suppress_oauth"); }
            public String getExistingLoginsSuppressOauth() { return string("existing_logins_suppress_oauth"); }
            public boolean isExistingLoginsSuppressOauthSet() { return has("existing_logins_suppress_oauth"); }
            /**
             * The "smartlock" and "account_manager" sections hold one flag each.
             */
            public SmartLockSettings getSmartlock() { return new SmartLockSettings(object("smartlock")); }
            public boolean isSmartlockSet() { return has("smartlock"); }
            public AccountManagerSettings getAccountManager() { return new AccountManagerSettings(object("account_manager")); }
            public boolean isAccountManagerSet() { return has("account_manager"); }

            /**
             * Reads config.auth_flow.account_manager. Its flag key is "enable", not "enabled" as
             * in most sections, so a document that writes "enabled" leaves isEnableSet false.
             */
            public static class AccountManagerSettings extends JsonSection {
                public AccountManagerSettings(JSONObject json) { super(json); }

                public boolean getEnable() { return bool("enable"); }
                public boolean isEnableSet() { return has("enable"); }
            }

            /**
             * Reads config.auth_flow.smartlock, with the same single "enable" key as the account
             * manager section.
             */
            public static class SmartLockSettings extends JsonSection {
                public SmartLockSettings(JSONObject json) { super(json); }

                public boolean getEnable() { return bool("enable"); }
                public boolean isEnableSet() { return has("enable"); }
            }

            /**
             * Reads config.auth_flow.two_step_auth: five flags plus two strings,
             * enter_btn_position and immediate_code_auth_url.
             */
            public static class TwoStepAuthSettings extends JsonSection {
                public TwoStepAuthSettings(JSONObject json) { super(json); }

                public boolean getSkipDomainChooser() { return bool("skip_domain_chooser"); }
                public boolean isSkipDomainChooserSet() { return has("skip_domain_chooser"); }
                public boolean getEnabled() { return bool("enabled"); }
                public boolean isEnabledSet() { return has("enabled"); }
                /**
                 * The button position comes back as a string, and nothing here limits its values.
                 */
                public String getEnterBtnPosition() { return string("enter_btn_position"); }
                public boolean isEnterBtnPositionSet() { return has("enter_btn_position"); }
                public boolean getImmediateCodeAuthEnabled() { return bool("immediate_code_auth_enabled"); }
                public boolean isImmediateCodeAuthEnabledSet() { return has("immediate_code_auth_enabled"); }
                public boolean getCodeAuthEnabled() { return bool("code_auth_enabled"); }
                public boolean isCodeAuthEnabledSet() { return has("code_auth_enabled"); }
                public String getImmediateCodeAuthUrl() { return string("immediate_code_auth_url"); }
                public boolean isImmediateCodeAuthUrlSet() { return has("immediate_code_auth_url"); }
                public boolean getUseProviderInfo() { return bool("use_provider_info"); }
                public boolean isUseProviderInfoSet() { return has("use_provider_info"); }
            }
        }

        /**
         * Reads config.bar_actions; messages_in_thread is returned as the raw JSONObject, with no
         * typed getters for its contents.
         */
        public static class BarActionsSettings extends JsonSection {
            public BarActionsSettings(JSONObject json) { super(json); }

            public JSONObject getMessagesInThread() { return object("messages_in_thread"); }
            public boolean isMessagesInThreadSet() { return has("messages_in_thread"); }
        }

        /**
         * Reads config.bonus_offline: enabled, three promo placement flags, an int period and two
         * URL strings.
         */
        public static class BonusOfflineSettings extends JsonSection {
            public BonusOfflineSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public boolean getPromoInToolbarEnabled() { return bool("promo_in_toolbar_enabled"); }
            public boolean isPromoInToolbarEnabledSet() { return has("promo_in_toolbar_enabled"); }
            public boolean getPromoButtonNewEnabled() { return bool("promo_button_new_enabled"); }
            public boolean isPromoButtonNewEnabledSet() { return has("promo_button_new_enabled"); }
            public boolean getPromoStarInSidebarEnabled() { return bool("promo_star_in_sidebar_enabled"); }
            public boolean isPromoStarInSidebarEnabledSet() { return has("promo_star_in_sidebar_enabled"); }
            /**
             * An int from "sync_period_in_days", returned unconverted.
             */
            public int getSyncPeriodInDays() { return integer("sync_period_in_days"); }
            public boolean isSyncPeriodInDaysSet() { return has("sync_period_in_days"); }
            public String getTermsOfAgreementUrl() { return string("terms_of_agreement_url"); }
            public boolean isTermsOfAgreementUrlSet() { return has("terms_of_agreement_url"); }
            public String getFeedbackUrl() { return string("feedback_url"); }
            public boolean isFeedbackUrlSet() { return has("feedback_url"); }
        }

        /**
         * Reads config.change_category, whose only key is allow_filter_creation.
         */
        public static class ChangeCategorySettings extends JsonSection {
            public ChangeCategorySettings(JSONObject json) { super(json); }

            public boolean getAllowFilterCreation() { return bool("allow_filter_creation"); }
            public boolean isAllowFilterCreationSet() { return has("allow_filter_creation"); }
        }

        /**
         * Reads config.clicker, with two URL strings next to its flag.
         */
        public static class ClickerSettings extends JsonSection {
            public ClickerSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public String getLinkUrl() { return string("link_url"); }
            public boolean isLinkUrlSet() { return has("link_url"); }
            public String getApiUrl() { return string("api_url"); }
            public boolean isApiUrlSet() { return has("api_url"); }
        }

        /**
         * Reads config.edit_mode_tutorial: four int launch thresholds, a type string and two
         * nested sections.
         */
        public static class EditModeTutorialSettings extends JsonSection {
            public EditModeTutorialSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            /**
             * The four launch counts, for the first and second showing with and without user
             * interaction, are separate ints; nothing here checks that the second exceeds the
             * first.
             */
            public int getMinLaunchesBeforeFirstShowing() { return integer("min_launches_before_first_showing"); }
            public boolean isMinLaunchesBeforeFirstShowingSet() { return has("min_launches_before_first_showing"); }
            public int getMinLaunchesBeforeSecondShowing() { return integer("min_launches_before_second_showing"); }
            public boolean isMinLaunchesBeforeSecondShowingSet() { return has("min_launches_before_second_showing"); }
            public int getMinLaunchesWithoutUserInteractionBeforeFirstShowing() { return integer("min_launches_without_user_interaction_before_first_showing"); }
            public boolean isMinLaunchesWithoutUserInteractionBeforeFirstShowingSet() { return has("min_launches_without_user_interaction_before_first_showing"); }
            public int getMinLaunchesWithoutUserInteractionBeforeSecondShowing() { return integer("min_launches_without_user_interaction_before_second_showing"); }
            public boolean isMinLaunchesWithoutUserInteractionBeforeSecondShowingSet() { return has("min_launches_without_user_interaction_before_second_showing"); }
            /**
             * The tutorial type is a string; the slide and list sections below are read whatever
             * it holds.
             */
            public String getEditModeTutorialType() { return string("edit_mode_tutorial_type"); }
            public boolean isEditModeTutorialTypeSet() { return has("edit_mode_tutorial_type"); }
            public TutorialSlideSettings getEditModeTutorialSlide() { return new TutorialSlideSettings(object("edit_mode_tutorial_slide")); }
            public boolean isEditModeTutorialSlideSet() { return has("edit_mode_tutorial_slide"); }
            public TutorialListSettings getEditModeTutorialList() { return new TutorialListSettings(object("edit_mode_tutorial_list")); }
            public boolean isEditModeTutorialListSet() { return has("edit_mode_tutorial_list"); }

            /**
             * Reads edit_mode_tutorial.edit_mode_tutorial_list, holding only the animation type
             * string.
             */
            public static class TutorialListSettings extends JsonSection {
                public TutorialListSettings(JSONObject json) { super(json); }

                public String getAnimationType() { return string("animation_type"); }
                public boolean isAnimationTypeSet() { return has("animation_type"); }
            }

            /**
             * Reads edit_mode_tutorial.edit_mode_tutorial_slide: three flags, each with its own
             * presence check.
             */
            public static class TutorialSlideSettings extends JsonSection {
                public TutorialSlideSettings(JSONObject json) { super(json); }

                public boolean getAddPulsarOnEditModeTutorialSlide() { return bool("add_pulsar_on_edit_mode_tutorial_slide"); }
                public boolean isAddPulsarOnEditModeTutorialSlideSet() { return has("add_pulsar_on_edit_mode_tutorial_slide"); }
                public boolean getAddCloseOnEditModeTutorialSlide() { return bool("add_close_on_edit_mode_tutorial_slide"); }
                public boolean isAddCloseOnEditModeTutorialSlideSet() { return has("add_close_on_edit_mode_tutorial_slide"); }
                public boolean getCloseOnClickEverywhereInEditModeTutorialSlide() { return bool("close_on_click_everywhere_in_edit_mode_tutorial_slide"); }
                public boolean isCloseOnClickEverywhereInEditModeTutorialSlideSet() { return has("close_on_click_everywhere_in_edit_mode_tutorial_slide"); }
            }
        }

        /**
         * Reads config.highlights; feature_name and highlight_settings_item are strings, and the
         * two highlight toggles and go_straight_to_highlighted_item are flags.
         */
        public static class HighlightsSettings extends JsonSection {
            public HighlightsSettings(JSONObject json) { super(json); }

            public String getFeatureName() { return string("feature_name"); }
            public boolean isFeatureNameSet() { return has("feature_name"); }
            public boolean getHighlightSettingsButton() { return bool("highlight_settings_button"); }
            public boolean isHighlightSettingsButtonSet() { return has("highlight_settings_button"); }
            public boolean getHighlightToolbarCounter() { return bool("highlight_toolbar_counter"); }
            public boolean isHighlightToolbarCounterSet() { return has("highlight_toolbar_counter"); }
            public String getHighlightSettingsItem() { return string("highlight_settings_item"); }
            public boolean isHighlightSettingsItemSet() { return has("highlight_settings_item"); }
            public boolean getGoStraightToHighlightedItem() { return bool("go_straight_to_highlighted_item"); }
            public boolean isGoStraightToHighlightedItemSet() { return has("go_straight_to_highlighted_item"); }
        }

        /**
         * Reads config.important_letter_reminder: morning, afternoon and evening are three
         * separate ints, and diff_in_minutes, min_time_in_minutes and default_custom_offset three
         * more, all returned as the document gives them.
         */
        public static class ImportantLetterReminderSettings extends JsonSection {
            public ImportantLetterReminderSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            /**
             * {"morning": 9} gives 9 here; the value is not checked against the afternoon or
             * evening values.
             */
            public int getMorning() { return integer("morning"); }
            public boolean isMorningSet() { return has("morning"); }
            public int getAfternoon() { return integer("afternoon"); }
            public boolean isAfternoonSet() { return has("afternoon"); }
            public int getEvening() { return integer("evening"); }
            public boolean isEveningSet() { return has("evening"); }
            public int getDiffInMinutes() { return integer("diff_in_minutes"); }
            public boolean isDiffInMinutesSet() { return has("diff_in_minutes"); }
            public int getMinTimeInMinutes() { return integer("min_time_in_minutes"); }
            public boolean isMinTimeInMinutesSet() { return has("min_time_in_minutes"); }
            public int getDefaultCustomOffset() { return integer("default_custom_offset"); }
            public boolean isDefaultCustomOffsetSet() { return has("default_custom_offset"); }
        }

        /**
         * Reads config.leeloo_design, two flags.
         */
        public static class LeelooDesignSettings extends JsonSection {
            public LeelooDesignSettings(JSONObject json) { super(json); }

            public boolean getEnabledByDefault() { return bool("enabled_by_default"); }
            public boolean isEnabledByDefaultSet() { return has("enabled_by_default"); }
            public boolean getShowInSettings() { return bool("show_in_settings"); }
            public boolean isShowInSettingsSet() { return has("show_in_settings"); }
        }

        /**
         * Reads config.license_agreement; agreement_date comes back as an unparsed string, next to
         * three URL strings.
         */
        public static class LicenseSettings extends JsonSection {
            public LicenseSettings(JSONObject json) { super(json); }

            public String getAgreementDate() { return string("agreement_date"); }
            public boolean isAgreementDateSet() { return has("agreement_date"); }
            public String getPrivacyPolicyUrl() { return string("privacy_policy_url"); }
            public boolean isPrivacyPolicyUrlSet() { return has("privacy_policy_url"); }
            public String getTermsOfUseUrl() { return string("terms_of_use_url"); }
            public boolean isTermsOfUseUrlSet() { return has("terms_of_use_url"); }
            public String getChangesHighLevelSummaryUrl() { return string("changes_high_level_summary_url"); }
            public boolean isChangesHighLevelSummaryUrlSet() { return has("changes_high_level_summary_url"); }
        }

        /**
         * Reads config.mass_operations_any_folder: an enabled flag, an actions section split by
         * unread state and a colors section of four strings.
         */
        public static class MassOperationsAnyFolderSettings extends JsonSection {
            public MassOperationsAnyFolderSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public AnyFolderActionsSettings getActions() { return new AnyFolderActionsSettings(object("actions")); }
            public boolean isActionsSet() { return has("actions"); }
            public AnyFolderColorsSettings getColors() { return new AnyFolderColorsSettings(object("colors")); }
            public boolean isColorsSet() { return has("colors"); }

            /**
             * Reads any_folder.actions, with one section for has_unread_mail and one for
             * no_unread_mail.
             */
            public static class AnyFolderActionsSettings extends JsonSection {
                public AnyFolderActionsSettings(JSONObject json) { super(json); }

                public AnyFolderUnreadMailSettings getHasUnreadMail() { return new AnyFolderUnreadMailSettings(object("has_unread_mail")); }
                public boolean isHasUnreadMailSet() { return has("has_unread_mail"); }
                public AnyFolderNoUnreadMailSettings getNoUnreadMail() { return new AnyFolderNoUnreadMailSettings(object("no_unread_mail")); }
                public boolean isNoUnreadMailSet() { return has("no_unread_mail"); }

                /**
                 * Reads actions.no_unread_mail, holding only the "main" string.
                 */
                public static class AnyFolderNoUnreadMailSettings extends JsonSection {
                    public AnyFolderNoUnreadMailSettings(JSONObject json) { super(json); }

                    public String getMain() { return string("main"); }
                    public boolean isMainSet() { return has("main"); }
                }

                /**
                 * Reads actions.has_unread_mail, with the same single "main" string as the other
                 * state.
                 */
                public static class AnyFolderUnreadMailSettings extends JsonSection {
                    public AnyFolderUnreadMailSettings(JSONObject json) { super(json); }

                    public String getMain() { return string("main"); }
                    public boolean isMainSet() { return has("main"); }
                }
            }

            /**
             * Reads any_folder.colors: four strings for the plate's inactive text, active text,
             * background and icon, returned as text with no colour parsing here.
             */
            public static class AnyFolderColorsSettings extends JsonSection {
                public AnyFolderColorsSettings(JSONObject json) { super(json); }

                public String getPlateTextInactive() { return string("plate_text_inactive"); }
                public boolean isPlateTextInactiveSet() { return has("plate_text_inactive"); }
                public String getPlateTextActive() { return string("plate_text_active"); }
                public boolean isPlateTextActiveSet() { return has("plate_text_active"); }
                public String getPlateBg() { return string("plate_bg"); }
                public boolean isPlateBgSet() { return has("plate_bg"); }
                public String getPlateIcon() { return string("plate_icon"); }
                public boolean isPlateIconSet() { return has("plate_icon"); }
            }
        }

        /**
         * Reads config.mass_operations_search, in the same shape as the any-folder section but
         * through its own classes.
         */
        public static class MassOperationsSearchSettings extends JsonSection {
            public MassOperationsSearchSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public SearchActionsSettings getActions() { return new SearchActionsSettings(object("actions")); }
            public boolean isActionsSet() { return has("actions"); }
            public SearchColorsSettings getColors() { return new SearchColorsSettings(object("colors")); }
            public boolean isColorsSet() { return has("colors"); }

            /**
             * Reads search.actions, split by unread state like the any-folder actions.
             */
            public static class SearchActionsSettings extends JsonSection {
                public SearchActionsSettings(JSONObject json) { super(json); }

                public SearchUnreadMailSettings getHasUnreadMail() { return new SearchUnreadMailSettings(object("has_unread_mail")); }
                public boolean isHasUnreadMailSet() { return has("has_unread_mail"); }
                public SearchNoUnreadMailSettings getNoUnreadMail() { return new SearchNoUnreadMailSettings(object("no_unread_mail")); }
                public boolean isNoUnreadMailSet() { return has("no_unread_mail"); }

                /**
                 * Reads the search's no_unread_mail section, one "main" string.
                 */
                public static class SearchNoUnreadMailSettings extends JsonSection {
                    public SearchNoUnreadMailSettings(JSONObject json) { super(json); }

                    public String getMain() { return string("main"); }
                    public boolean isMainSet() { return has("main"); }
                }

                /**
                 * Reads the search's has_unread_mail section, one "main" string.
                 */
                public static class SearchUnreadMailSettings extends JsonSection {
                    public SearchUnreadMailSettings(JSONObject json) { super(json); }

                    public String getMain() { return string("main"); }
                    public boolean isMainSet() { return has("main"); }
                }
            }

            /**
             * Reads search.colors: the same four plate strings as the any-folder colors.
             */
            public static class SearchColorsSettings extends JsonSection {
                public SearchColorsSettings(JSONObject json) { super(json); }

                public String getPlateTextInactive() { return string("plate_text_inactive"); }
                public boolean isPlateTextInactiveSet() { return has("plate_text_inactive"); }
                public String getPlateTextActive() { return string("plate_text_active"); }
                public boolean isPlateTextActiveSet() { return has("plate_text_active"); }
                public String getPlateBg() { return string("plate_bg"); }
                public boolean isPlateBgSet() { return has("plate_bg"); }
                public String getPlateIcon() { return string("plate_icon"); }
                public boolean isPlateIconSet() { return has("plate_icon"); }
            }
        }

        /**
         * Reads config.mass_operations: enabled, actions and colors, each through classes separate
         * from the any-folder and search ones.
         */
        public static class MassOperationsSettings extends JsonSection {
            public MassOperationsSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public MassActionsSettings getActions() { return new MassActionsSettings(object("actions")); }
            public boolean isActionsSet() { return has("actions"); }
            public MassOperationsColorsSettings getColors() { return new MassOperationsColorsSettings(object("colors")); }
            public boolean isColorsSet() { return has("colors"); }

            /**
             * Reads mass_operations.actions; has_unread_mail is wrapped as
             * UnreadMailActionSettings and no_unread_mail as NoUnreadMailSettings.
             */
            public static class MassActionsSettings extends JsonSection {
                public MassActionsSettings(JSONObject json) { super(json); }

                public UnreadMailActionSettings getHasUnreadMail() { return new UnreadMailActionSettings(object("has_unread_mail")); }
                public boolean isHasUnreadMailSet() { return has("has_unread_mail"); }
                public NoUnreadMailSettings getNoUnreadMail() { return new NoUnreadMailSettings(object("no_unread_mail")); }
                public boolean isNoUnreadMailSet() { return has("no_unread_mail"); }

                /**
                 * Reads the no_unread_mail section's "main" string.
                 */
                public static class NoUnreadMailSettings extends JsonSection {
                    public NoUnreadMailSettings(JSONObject json) { super(json); }

                    public String getMain() { return string("main"); }
                    public boolean isMainSet() { return has("main"); }
                }

                /**
                 * Reads the has_unread_mail section's "main" string.
                 */
                public static class UnreadMailActionSettings extends JsonSection {
                    public UnreadMailActionSettings(JSONObject json) { super(json); }

                    public String getMain() { return string("main"); }
                    public boolean isMainSet() { return has("main"); }
                }
            }

            /**
             * Reads mass_operations.colors, four plate strings.
             */
            public static class MassOperationsColorsSettings extends JsonSection {
                public MassOperationsColorsSettings(JSONObject json) { super(json); }

                public String getPlateTextInactive() { return string("plate_text_inactive"); }
                public boolean isPlateTextInactiveSet() { return has("plate_text_inactive"); }
                public String getPlateTextActive() { return string("plate_text_active"); }
                public boolean isPlateTextActiveSet() { return has("plate_text_active"); }
                public String getPlateBg() { return string("plate_bg"); }
                public boolean isPlateBgSet() { return has("plate_bg"); }
                public String getPlateIcon() { return string("plate_icon"); }
                public boolean isPlateIconSet() { return has("plate_icon"); }
            }
        }

        /**
         * Reads config.menu_item_promo; level comes back as a string, not as a number.
         */
        public static class MenuItemPromoSettings extends JsonSection {
            public MenuItemPromoSettings(JSONObject json) { super(json); }

            public String getItemId() { return string("item_id"); }
            public boolean isItemIdSet() { return has("item_id"); }
            public String getLevel() { return string("level"); }
            public boolean isLevelSet() { return has("level"); }
        }

        /**
         * Reads config.message_from_shortcut_config: a subject string, a default icon flag and the
         * snackbar section.
         */
        public static class MessageFromShortcutSettings extends JsonSection {
            public MessageFromShortcutSettings(JSONObject json) { super(json); }

            public String getSubject() { return string("subject"); }
            public boolean isSubjectSet() { return has("subject"); }
            public boolean getUseDefaultIcon() { return bool("use_default_icon"); }
            public boolean isUseDefaultIconSet() { return has("use_default_icon"); }
            public SnackbarSettings getSnackbarConfig() { return new SnackbarSettings(object("snackbar_config")); }
            public boolean isSnackbarConfigSet() { return has("snackbar_config"); }

            /**
             * Reads message_from_shortcut_config.snackbar_config: two flags and the snackbar text
             * string.
             */
            public static class SnackbarSettings extends JsonSection {
                public SnackbarSettings(JSONObject json) { super(json); }

                public boolean getNeedAskBeforeInsertTextFromClipboard() { return bool("need_ask_before_insert_text_from_clipboard"); }
                public boolean isNeedAskBeforeInsertTextFromClipboardSet() { return has("need_ask_before_insert_text_from_clipboard"); }
                public boolean getNeedShowSnackbar() { return bool("need_show_snackbar"); }
                public boolean isNeedShowSnackbarSet() { return has("need_show_snackbar"); }
                public String getTextForSnackbar() { return string("text_for_snackbar"); }
                public boolean isTextForSnackbarSet() { return has("text_for_snackbar"); }
            }
        }

        /**
         * Reads config.metathreads: display flags, the status section and a colors map.
         */
        public static class MetathreadsSettings extends JsonSection {
            public MetathreadsSettings(JSONObject json) { super(json); }

            public boolean getShowSubject() { return bool("show_subject"); }
            public boolean isShowSubjectSet() { return has("show_subject"); }
            public MetathreadStatusSettings getStatus() { return new MetathreadStatusSettings(object("status")); }
            public boolean isStatusSet() { return has("status"); }
            /**
             * Checks presence of "colors" only; the map below is still empty when that object has
             * no keys.
             */
            public boolean isColorsSet() { return has("colors"); }
            /**
             * Builds a new map on each call. Keys come from strings("colors"), and each value
             * wraps that key's object from object("colors"). So {"colors":{"a":{},"b":{}}} maps a
             * and b to wrappers, in the order strings lists them, which the LinkedHashMap keeps.
             */
            public Map<String, MetathreadColorsSettings> getColors() {
                Map<String, MetathreadColorsSettings> colors = new LinkedHashMap<>();
                JSONObject json = object("colors");
                for (String key : strings("colors").keySet()) {
                    // optJSONObject gives null for a value that is not an object, so such a key
                    // maps to a wrapper around null.
                    colors.put(key, new MetathreadColorsSettings(json.optJSONObject(key)));
                }
                return colors;
            }
            /**
             * Three more metathreads flags after the colors: show_new_counter,
             * bold_domains_enabled and undo_enabled.
             */
            public boolean getShowNewCounter() { return bool("show_new_counter"); }
            public boolean isShowNewCounterSet() { return has("show_new_counter"); }
            public boolean getBoldDomainsEnabled() { return bool("bold_domains_enabled"); }
            public boolean isBoldDomainsEnabledSet() { return has("bold_domains_enabled"); }
            public boolean getUndoEnabled() { return bool("undo_enabled"); }
            public boolean isUndoEnabledSet() { return has("undo_enabled"); }

            /**
             * Declares no getters; it only wraps one colors entry's object for the map above.
             */
            public static class MetathreadColorsSettings extends JsonSection {
                public MetathreadColorsSettings(JSONObject json) { super(json); }
            }

            /**
             * Reads metathreads.status: force_enabled, force_disabled, use_ui_flag and
             * default_policy all come back as strings, not flags.
             */
            public static class MetathreadStatusSettings extends JsonSection {
                public MetathreadStatusSettings(JSONObject json) { super(json); }

                public String getForceEnabled() { return string("force_enabled"); }
                public boolean isForceEnabledSet() { return has("force_enabled"); }
                public String getForceDisabled() { return string("force_disabled"); }
                public boolean isForceDisabledSet() { return has("force_disabled"); }
                public String getUseUiFlag() { return string("use_ui_flag"); }
                public boolean isUseUiFlagSet() { return has("use_ui_flag"); }
                public String getDefaultPolicy() { return string("default_policy"); }
                public boolean isDefaultPolicySet() { return has("default_policy"); }
            }
        }

        /**
         * Reads config.notification_filter_promo: a flag, plus max_impressions and period_in_days
         * as ints.
         */
        public static class NotificationFilterPromoSettings extends JsonSection {
            public NotificationFilterPromoSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public int getMaxImpressions() { return integer("max_impressions"); }
            public boolean isMaxImpressionsSet() { return has("max_impressions"); }
            public int getPeriodInDays() { return integer("period_in_days"); }
            public boolean isPeriodInDaysSet() { return has("period_in_days"); }
        }

        /**
         * Reads config.oauth_button, two flags.
         */
        public static class OauthButtonSettings extends JsonSection {
            public OauthButtonSettings(JSONObject json) { super(json); }

            public boolean getShowEmail() { return bool("show_email"); }
            public boolean isShowEmailSet() { return has("show_email"); }
            public boolean getShowUserInfoMultipleAccounts() { return bool("show_user_info_multiple_accounts"); }
            public boolean isShowUserInfoMultipleAccountsSet() { return has("show_user_info_multiple_accounts"); }
        }

        /**
         * Reads config.prebid: a flag, plus the banner and interstitial config ids as strings.
         */
        public static class PrebidSettings extends JsonSection {
            public PrebidSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public String getBannerConfigId() { return string("banner_config_id"); }
            public boolean isBannerConfigIdSet() { return has("banner_config_id"); }
            public String getInterstitialConfigId() { return string("interstitial_config_id"); }
            public boolean isInterstitialConfigIdSet() { return has("interstitial_config_id"); }
        }

        /**
         * Reads config.quick_actions_tutorial; start_counter is an int and tutorial_design_name a
         * string.
         */
        public static class QuickActionsTutorialSettings extends JsonSection {
            public QuickActionsTutorialSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public int getStartCounter() { return integer("start_counter"); }
            public boolean isStartCounterSet() { return has("start_counter"); }
            public String getTutorialDesignName() { return string("tutorial_design_name"); }
            public boolean isTutorialDesignNameSet() { return has("tutorial_design_name"); }
        }

        /**
         * Reads config.resources, whose only key is the overridden flag.
         */
        public static class ResourcesSettings extends JsonSection {
            public ResourcesSettings(JSONObject json) { super(json); }

            public boolean getOverridden() { return bool("overridden"); }
            public boolean isOverriddenSet() { return has("overridden"); }
        }

        /**
         * Reads config.restore_auth_flow: two flags and the minimum_delay and max_show_limit ints,
         * each returned unconverted.
         */
        public static class RestoreAuthSettings extends JsonSection {
            public RestoreAuthSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public int getMinimumDelay() { return integer("minimum_delay"); }
            public boolean isMinimumDelaySet() { return has("minimum_delay"); }
            public boolean getForceServiceChooser() { return bool("force_service_chooser"); }
            public boolean isForceServiceChooserSet() { return has("force_service_chooser"); }
            public int getMaxShowLimit() { return integer("max_show_limit"); }
            public boolean isMaxShowLimitSet() { return has("max_show_limit"); }
        }

        /**
         * Reads config.schedule; delay is an int and default_tab a string.
         */
        public static class ScheduleSettings extends JsonSection {
            public ScheduleSettings(JSONObject json) { super(json); }

            public boolean getScheduleSend() { return bool("schedule_send"); }
            public boolean isScheduleSendSet() { return has("schedule_send"); }
            public String getDefaultTab() { return string("default_tab"); }
            public boolean isDefaultTabSet() { return has("default_tab"); }
            public int getDelay() { return integer("delay"); }
            public boolean isDelaySet() { return has("delay"); }
        }

        /**
         * Reads config.sender_karma_settings: period and recognizable_delete_actions_amount, both
         * ints.
         */
        public static class SenderKarmaSettings extends JsonSection {
            public SenderKarmaSettings(JSONObject json) { super(json); }

            public int getPeriod() { return integer("period"); }
            public boolean isPeriodSet() { return has("period"); }
            public int getRecognizableDeleteActionsAmount() { return integer("recognizable_delete_actions_amount"); }
            public boolean isRecognizableDeleteActionsAmountSet() { return has("recognizable_delete_actions_amount"); }
        }

        /**
         * Reads config.notification_smart_replies: two flags, a string action, two ints for
         * retries and their delay, and send_delay as a long.
         */
        public static class SmartRepliesSettings extends JsonSection {
            public SmartRepliesSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public boolean getMarkReadEnabled() { return bool("mark_read_enabled"); }
            public boolean isMarkReadEnabledSet() { return has("mark_read_enabled"); }
            public String getActionOnSelect() { return string("action_on_select"); }
            public boolean isActionOnSelectSet() { return has("action_on_select"); }
            public int getRetriesAmountLimit() { return integer("retries_amount_limit"); }
            public boolean isRetriesAmountLimitSet() { return has("retries_amount_limit"); }
            public int getRetryDelay() { return integer("retry_delay"); }
            public boolean isRetryDelaySet() { return has("retry_delay"); }
            /**
             * The only long in this section, read with number(); retry_delay above is an int.
             */
            public long getSendDelay() { return number("send_delay"); }
            public boolean isSendDelaySet() { return has("send_delay"); }
        }

        /**
         * Reads config.webview_event: a logging flag and analytics_regex as a plain string, which
         * this class never compiles.
         */
        public static class WebviewEventSettings extends JsonSection {
            public WebviewEventSettings(JSONObject json) { super(json); }

            public boolean getLoggingEnabled() { return bool("logging_enabled"); }
            public boolean isLoggingEnabledSet() { return has("logging_enabled"); }
            public String getAnalyticsRegex() { return string("analytics_regex"); }
            public boolean isAnalyticsRegexSet() { return has("analytics_regex"); }
        }

        /**
         * Reads config.welcome_login_screen: two flags and the icon type string.
         */
        public static class WelcomeLoginSettings extends JsonSection {
            public WelcomeLoginSettings(JSONObject json) { super(json); }

            public boolean getEnabled() { return bool("enabled"); }
            public boolean isEnabledSet() { return has("enabled"); }
            public boolean getEnabledWithCheckWasLogin() { return bool("enabled_with_check_was_login"); }
            public boolean isEnabledWithCheckWasLoginSet() { return has("enabled_with_check_was_login"); }
            public String getIconType() { return string("icon_type"); }
            public boolean isIconTypeSet() { return has("icon_type"); }
        }
    }
}
