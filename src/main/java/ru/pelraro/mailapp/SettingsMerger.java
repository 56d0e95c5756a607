/*
 * Loads one config snapshot's values into a generic settings tree of named object, map and scalar
 * fields, while the per-field "is set" flags come from a second snapshot. The one static method
 * walks the tree from the root down. For each branch it looks up the child node by its string key,
 * takes the matching sub-settings from both snapshots, flags the node from the newer one, then
 * writes every leaf as a value line followed by a flag line. Map branches are flagged first; then
 * one string entry is added per key of the older snapshot, and each entry gets the map's own flag.
 * The tree is changed in place and nothing is returned, so the caller's rootNode holds the result.
 */
package ru.pelraro.mailapp;

import java.util.Map;

import ru.pelraro.flexsettings.field.MapField;
import ru.pelraro.flexsettings.field.ObjectField;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AmpSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AppSyncSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AppUpdateSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AuthFlowSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AuthFlowSettings.AccountManagerSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AuthFlowSettings.SmartLockSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.AuthFlowSettings.TwoStepAuthSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.BarActionsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.BonusOfflineSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.ChangeCategorySettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.ClickerSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.EditModeTutorialSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.EditModeTutorialSettings.TutorialListSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.EditModeTutorialSettings.TutorialSlideSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.HighlightsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.ImportantLetterReminderSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.LeelooDesignSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.LicenseSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsAnyFolderSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsAnyFolderSettings.AnyFolderActionsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsAnyFolderSettings.AnyFolderActionsSettings.AnyFolderNoUnreadMailSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsAnyFolderSettings.AnyFolderActionsSettings.AnyFolderUnreadMailSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsAnyFolderSettings.AnyFolderColorsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSearchSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSearchSettings.SearchActionsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSearchSettings.SearchActionsSettings.SearchNoUnreadMailSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSearchSettings.SearchActionsSettings.SearchUnreadMailSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSearchSettings.SearchColorsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSettings.MassActionsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSettings.MassActionsSettings.NoUnreadMailSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSettings.MassActionsSettings.UnreadMailActionSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MassOperationsSettings.MassOperationsColorsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MenuItemPromoSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MessageFromShortcutSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MessageFromShortcutSettings.SnackbarSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MetathreadsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MetathreadsSettings.MetathreadColorsSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.MetathreadsSettings.MetathreadStatusSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.NotificationFilterPromoSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.OauthButtonSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.PrebidSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.QuickActionsTutorialSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.ResourcesSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.RestoreAuthSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.ScheduleSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.SenderKarmaSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.SmartRepliesSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.WebviewEventSettings;
import ru.pelraro.mailapp.ConfigSnapshot.WebSettings.WelcomeLoginSettings;

/**
 * Declares no fields, so the merge keeps no state of its own between calls; everything it touches
 * is reached through its three arguments.
 */
public class SettingsMerger {

    /**
     * Fills the settings tree with the values of the first snapshot and the "is set"
     * flags of the second one.
     */
    public static void mergeSettings(ObjectField rootNode,
                                     ConfigSnapshot oldSnapshot,
                                     ConfigSnapshot newSnapshot) {

        // Every leaf in this method takes two statements: the value is read from oldSnapshot and
        // the flag from newSnapshot. For example, if oldSnapshot has segment "b" and newSnapshot
        // reports the segment as unset, the field ends up holding "b" with its flag false. The
        // value is written through the typed view returned by asString, while the flag is set on
        // the plain field.
        rootNode.getField("segment").asString().setValue(oldSnapshot.getSegment());
        // The field is looked up a second time by the same key, so the literal here must match the
        // one on the value line. Otherwise the value and the flag would go to different entries of
        // rootNode.
        rootNode.getField("segment").setIsSet(newSnapshot.isSegmentSet());

        // Segments are kept as a map of string to string, so they are copied entry by entry, not
        // as a single value.
        MapField segmentsMap = rootNode.getField("segments").asMap();
        // The map's flag has to be set before the loop, because each entry below copies it by
        // calling segmentsMap.isSet(). If this line moved after the loop, every entry would carry
        // whatever flag the map had before this call, while the map itself would get the new one.
        segmentsMap.setIsSet(newSnapshot.isSegmentsSet());
        // Entries come only from oldSnapshot's segments, so a key that exists only in newSnapshot
        // gets no node. An empty map skips the loop, and only the map-level flag above is written.
        // Keys in a Map are unique, so no key is visited twice, and entries are added in the order
        // the map's entry set returns them.
        for (Map.Entry<String, String> entry : oldSnapshot.getSegments().entrySet()) {
            // addField creates the child under this key and returns it, and asString gives the
            // typed view that stores the string value.
            segmentsMap.addField(entry.getKey()).asString().setValue(entry.getValue());
            // The entry's flag is not read from newSnapshot per key. With the map flagged true,
            // every copied entry is flagged true; with it false, all are false.
            segmentsMap.getField(entry.getKey()).setIsSet(segmentsMap.isSet());
        }

        // Another top-level string of the root, handled like the segment pair above: the value
        // comes from oldSnapshot and the flag from newSnapshot.
        rootNode.getField("config_v").asString().setValue(oldSnapshot.getConfigV());
        rootNode.getField("config_v").setIsSet(newSnapshot.isConfigVSet());

        // Same two-step pattern for cond_s: the value from the older snapshot, the flag from the
        // newer one.
        rootNode.getField("cond_s").asString().setValue(oldSnapshot.getCondS());
        rootNode.getField("cond_s").setIsSet(newSnapshot.isCondSSet());

        // From here on the branch is the config object. Its settings are taken from both
        // snapshots, and methods are called on both results with no null check, so both getConfig
        // calls must return objects. Otherwise a NullPointerException stops the merge with the
        // root fields above already written.
        ObjectField webNode = rootNode.getField("config").asObject();
        WebSettings oldWeb = oldSnapshot.getConfig();
        WebSettings newWeb = newSnapshot.getConfig();

        // The config node's own flag comes from the snapshot level (newSnapshot.isConfigSet), not
        // from anything inside newWeb.
        webNode.setIsSet(newSnapshot.isConfigSet());

        // Each nested object repeats the same three steps: get the child node by key, read the
        // matching sub-settings from oldWeb and newWeb, then flag the node from the parent's
        // isXSet on the new side.
        ObjectField webviewEventNode = webNode.getField("webview_event").asObject();
        WebviewEventSettings oldWebviewEvent = oldWeb.getWebviewEvent();
        WebviewEventSettings newWebviewEvent = newWeb.getWebviewEvent();

        // The node's flag and its children's flags come from different getters, so a child can end
        // up flagged set under a node flagged unset; this method does not make them agree.
        webviewEventNode.setIsSet(newWeb.isWebviewEventSet());

        // Boolean leaf: the asBoolean view receives the old getter's value, and the flag line
        // below uses the new sub-settings object, not newWeb.
        webviewEventNode.getField("logging_enabled").asBoolean().setValue(oldWebviewEvent.getLoggingEnabled());
        webviewEventNode.getField("logging_enabled").setIsSet(newWebviewEvent.isLoggingEnabledSet());

        webviewEventNode.getField("analytics_regex").asString().setValue(oldWebviewEvent.getAnalyticsRegex());
        webviewEventNode.getField("analytics_regex").setIsSet(newWebviewEvent.isAnalyticsRegexSet());

        // The tree key message_from_shortcut_config and the getter getMessageFromShortcutConfig
        // carry the same name, which is how each node here is matched to its settings object.
        ObjectField messageFromShortcutNode = webNode.getField("message_from_shortcut_config").asObject();
        MessageFromShortcutSettings oldMessageFromShortcut = oldWeb.getMessageFromShortcutConfig();
        MessageFromShortcutSettings newMessageFromShortcut = newWeb.getMessageFromShortcutConfig();

        messageFromShortcutNode.setIsSet(newWeb.isMessageFromShortcutConfigSet());

        messageFromShortcutNode.getField("subject").asString().setValue(oldMessageFromShortcut.getSubject());
        messageFromShortcutNode.getField("subject").setIsSet(newMessageFromShortcut.isSubjectSet());

        messageFromShortcutNode.getField("use_default_icon").asBoolean().setValue(oldMessageFromShortcut.getUseDefaultIcon());
        messageFromShortcutNode.getField("use_default_icon").setIsSet(newMessageFromShortcut.isUseDefaultIconSet());

        // This is two levels below config. Its node is reached from messageFromShortcutNode, and
        // its settings from the shortcut settings of each snapshot, so both parent objects must
        // exist before this line runs.
        ObjectField snackbarConfigNode = messageFromShortcutNode.getField("snackbar_config").asObject();
        SnackbarSettings oldSnackbarConfig = oldMessageFromShortcut.getSnackbarConfig();
        SnackbarSettings newSnackbarConfig = newMessageFromShortcut.getSnackbarConfig();

        // The snackbar node is flagged from the shortcut settings' isSnackbarConfigSet, one level
        // up, and not from the snackbar settings themselves.
        snackbarConfigNode.setIsSet(newMessageFromShortcut.isSnackbarConfigSet());

        // The value comes from the old snackbar settings and the flag from newSnackbarConfig. The
        // long key must be spelled the same on both lines.
        snackbarConfigNode.getField("need_ask_before_insert_text_from_clipboard").asBoolean().setValue(oldSnackbarConfig.getNeedAskBeforeInsertTextFromClipboard());
        snackbarConfigNode.getField("need_ask_before_insert_text_from_clipboard").setIsSet(newSnackbarConfig.isNeedAskBeforeInsertTextFromClipboardSet());

        snackbarConfigNode.getField("need_show_snackbar").asBoolean().setValue(oldSnackbarConfig.getNeedShowSnackbar());
        snackbarConfigNode.getField("need_show_snackbar").setIsSet(newSnackbarConfig.isNeedShowSnackbarSet());

        snackbarConfigNode.getField("text_for_snackbar").asString().setValue(oldSnackbarConfig.getTextForSnackbar());
        snackbarConfigNode.getField("text_for_snackbar").setIsSet(newSnackbarConfig.isTextForSnackbarSet());

        // Prebid is another object branch directly under config, with one boolean and two string
        // leaves.
        ObjectField prebidNode = webNode.getField("prebid").asObject();
        PrebidSettings oldPrebid = oldWeb.getPrebid();
        PrebidSettings newPrebid = newWeb.getPrebid();

        prebidNode.setIsSet(newWeb.isPrebidSet());

        // Several branches below use the key "enabled". They do not clash, because each lookup is
        // made on a different parent node.
        prebidNode.getField("enabled").asBoolean().setValue(oldPrebid.getEnabled());
        prebidNode.getField("enabled").setIsSet(newPrebid.isEnabledSet());

        prebidNode.getField("banner_config_id").asString().setValue(oldPrebid.getBannerConfigId());
        prebidNode.getField("banner_config_id").setIsSet(newPrebid.isBannerConfigIdSet());

        prebidNode.getField("interstitial_config_id").asString().setValue(oldPrebid.getInterstitialConfigId());
        prebidNode.getField("interstitial_config_id").setIsSet(newPrebid.isInterstitialConfigIdSet());

        // A scalar written directly on webNode. Object branches and plain config fields alternate
        // through the method, and each keeps the same value-then-flag pair.
        webNode.getField("ok_http_network_service_enabled").asBoolean().setValue(oldWeb.getOkHttpNetworkServiceEnabled());
        webNode.getField("ok_http_network_service_enabled").setIsSet(newWeb.isOkHttpNetworkServiceEnabledSet());

        webNode.getField("leeloo_design_promo").asBoolean().setValue(oldWeb.getLeelooDesignPromo());
        webNode.getField("leeloo_design_promo").setIsSet(newWeb.isLeelooDesignPromoSet());

        // This interval goes through asLong, while most numeric leaves in the method use asInt.
        // The view chosen here is the one that receives oldWeb.getOkHttpPingInterval().
        webNode.getField("ok_http_ping_interval").asLong().setValue(oldWeb.getOkHttpPingInterval());
        webNode.getField("ok_http_ping_interval").setIsSet(newWeb.isOkHttpPingIntervalSet());

        webNode.getField("request_duration_analytics_enabled").asBoolean().setValue(oldWeb.getRequestDurationAnalyticsEnabled());
        webNode.getField("request_duration_analytics_enabled").setIsSet(newWeb.isRequestDurationAnalyticsEnabledSet());

        // Plain boolean on the config node, same two-statement shape as the other top-level flags.
        webNode.getField("crashlytics_enabled").asBoolean().setValue(oldWeb.getCrashlyticsEnabled());
        webNode.getField("crashlytics_enabled").setIsSet(newWeb.isCrashlyticsEnabledSet());

        webNode.getField("batch_prefetch_enabled").asBoolean().setValue(oldWeb.getBatchPrefetchEnabled());
        webNode.getField("batch_prefetch_enabled").setIsSet(newWeb.isBatchPrefetchEnabledSet());

        webNode.getField("enable_system_useragent_update").asBoolean().setValue(oldWeb.getEnableSystemUseragentUpdate());
        webNode.getField("enable_system_useragent_update").setIsSet(newWeb.isEnableSystemUseragentUpdateSet());

        webNode.getField("move_push_processing_enabled").asBoolean().setValue(oldWeb.getMovePushProcessingEnabled());
        webNode.getField("move_push_processing_enabled").setIsSet(newWeb.isMovePushProcessingEnabledSet());

        // Object branch with one boolean and two string leaves. Its flag comes from
        // newWeb.isClickerSet().
        ObjectField clickerNode = webNode.getField("clicker").asObject();
        ClickerSettings oldClicker = oldWeb.getClicker();
        ClickerSettings newClicker = newWeb.getClicker();

        clickerNode.setIsSet(newWeb.isClickerSet());

        clickerNode.getField("enabled").asBoolean().setValue(oldClicker.getEnabled());
        clickerNode.getField("enabled").setIsSet(newClicker.isEnabledSet());

        // Both URL strings are copied as-is from the old clicker settings; nothing here checks or
        // changes their form.
        clickerNode.getField("link_url").asString().setValue(oldClicker.getLinkUrl());
        clickerNode.getField("link_url").setIsSet(newClicker.isLinkUrlSet());

        clickerNode.getField("api_url").asString().setValue(oldClicker.getApiUrl());
        clickerNode.getField("api_url").setIsSet(newClicker.isApiUrlSet());

        // The node key restore_auth_flow pairs with getRestoreAuthFlow, but the settings type is
        // named RestoreAuthSettings. Only the key and getter decide what is copied.
        ObjectField restoreAuthFlowNode = webNode.getField("restore_auth_flow").asObject();
        RestoreAuthSettings oldRestoreAuth = oldWeb.getRestoreAuthFlow();
        RestoreAuthSettings newRestoreAuth = newWeb.getRestoreAuthFlow();

        restoreAuthFlowNode.setIsSet(newWeb.isRestoreAuthFlowSet());

        restoreAuthFlowNode.getField("enabled").asBoolean().setValue(oldRestoreAuth.getEnabled());
        restoreAuthFlowNode.getField("enabled").setIsSet(newRestoreAuth.isEnabledSet());

        // Integer leaves in this branch (minimum_delay, max_show_limit) pass through asInt,
        // whatever value the old settings hold.
        restoreAuthFlowNode.getField("minimum_delay").asInt().setValue(oldRestoreAuth.getMinimumDelay());
        restoreAuthFlowNode.getField("minimum_delay").setIsSet(newRestoreAuth.isMinimumDelaySet());

        restoreAuthFlowNode.getField("force_service_chooser").asBoolean().setValue(oldRestoreAuth.getForceServiceChooser());
        restoreAuthFlowNode.getField("force_service_chooser").setIsSet(newRestoreAuth.isForceServiceChooserSet());

        restoreAuthFlowNode.getField("max_show_limit").asInt().setValue(oldRestoreAuth.getMaxShowLimit());
        restoreAuthFlowNode.getField("max_show_limit").setIsSet(newRestoreAuth.isMaxShowLimitSet());

        // A run of plain config leaves, each copied from oldWeb and flagged from newWeb.
        webNode.getField("beta_channel_enabled").asBoolean().setValue(oldWeb.getBetaChannelEnabled());
        webNode.getField("beta_channel_enabled").setIsSet(newWeb.isBetaChannelEnabledSet());

        webNode.getField("gibdd_plate_skin").asString().setValue(oldWeb.getGibddPlateSkin());
        webNode.getField("gibdd_plate_skin").setIsSet(newWeb.isGibddPlateSkinSet());

        webNode.getField("gibdd_plate_check_fines_url").asString().setValue(oldWeb.getGibddPlateCheckFinesUrl());
        webNode.getField("gibdd_plate_check_fines_url").setIsSet(newWeb.isGibddPlateCheckFinesUrlSet());

        // String leaf named jsonname, copied like the other strings.
        webNode.getField("jsonname").asString().setValue(oldWeb.getJsonname());
        webNode.getField("jsonname").setIsSet(newWeb.isJsonnameSet());

        // Second map in the method, handled exactly like segments: the map is flagged first, then
        // each old entry is added as a string.
        MapField trustedUrlsMap = webNode.getField("trusted_urls").asMap();
        trustedUrlsMap.setIsSet(newWeb.isTrustedUrlsSet());
        // Only oldWeb's trusted URLs become entries. If the old map is empty, trusted_urls stays
        // flagged but has no children added here.
        for (Map.Entry<String, String> entry : oldWeb.getTrustedUrls().entrySet()) {
            trustedUrlsMap.addField(entry.getKey()).asString().setValue(entry.getValue());
            trustedUrlsMap.getField(entry.getKey()).setIsSet(trustedUrlsMap.isSet());
        }

        webNode.getField("trusted_urls_loading_view_enabled").asBoolean().setValue(oldWeb.getTrustedUrlsLoadingViewEnabled());
        webNode.getField("trusted_urls_loading_view_enabled").setIsSet(newWeb.isTrustedUrlsLoadingViewEnabledSet());

        // The node key notification_smart_replies pairs with getNotificationSmartReplies. This
        // branch mixes boolean, string, int and long leaves.
        ObjectField smartRepliesNode = webNode.getField("notification_smart_replies").asObject();
        SmartRepliesSettings oldSmartReplies = oldWeb.getNotificationSmartReplies();
        SmartRepliesSettings newSmartReplies = newWeb.getNotificationSmartReplies();

        smartRepliesNode.setIsSet(newWeb.isNotificationSmartRepliesSet());

        smartRepliesNode.getField("enabled").asBoolean().setValue(oldSmartReplies.getEnabled());
        smartRepliesNode.getField("enabled").setIsSet(newSmartReplies.isEnabledSet());

        smartRepliesNode.getField("mark_read_enabled").asBoolean().setValue(oldSmartReplies.getMarkReadEnabled());
        smartRepliesNode.getField("mark_read_enabled").setIsSet(newSmartReplies.isMarkReadEnabledSet());

        smartRepliesNode.getField("action_on_select").asString().setValue(oldSmartReplies.getActionOnSelect());
        smartRepliesNode.getField("action_on_select").setIsSet(newSmartReplies.isActionOnSelectSet());

        // The retry limit and retry delay are ints, while send_delay two steps later is a long, so
        // each line has to keep its own view.
        smartRepliesNode.getField("retries_amount_limit").asInt().setValue(oldSmartReplies.getRetriesAmountLimit());
        smartRepliesNode.getField("retries_amount_limit").setIsSet(newSmartReplies.isRetriesAmountLimitSet());

        smartRepliesNode.getField("retry_delay").asInt().setValue(oldSmartReplies.getRetryDelay());
        smartRepliesNode.getField("retry_delay").setIsSet(newSmartReplies.isRetryDelaySet());

        // Uses asLong, like ok_http_ping_interval. The value is passed straight through with no
        // unit conversion.
        smartRepliesNode.getField("send_delay").asLong().setValue(oldSmartReplies.getSendDelay());
        smartRepliesNode.getField("send_delay").setIsSet(newSmartReplies.isSendDelaySet());

        // Auth flow is the deepest branch so far. It holds two_step_auth, smartlock and
        // account_manager sub-objects plus its own scalar leaves.
        ObjectField authFlowNode = webNode.getField("auth_flow").asObject();
        AuthFlowSettings oldAuthFlow = oldWeb.getAuthFlow();
        AuthFlowSettings newAuthFlow = newWeb.getAuthFlow();

        authFlowNode.setIsSet(newWeb.isAuthFlowSet());

        // Nested node under auth_flow. Its flag comes from newAuthFlow.isTwoStepAuthSet(), so
        // authFlow settings from both snapshots must be present.
        ObjectField twoStepAuth = authFlowNode.getField("two_step_auth").asObject();
        TwoStepAuthSettings oldTwoStepAuth = oldAuthFlow.getTwoStepAuth();
        TwoStepAuthSettings newTwoStepAuth = newAuthFlow.getTwoStepAuth();

        twoStepAuth.setIsSet(newAuthFlow.isTwoStepAuthSet());

        twoStepAuth.getField("skip_domain_chooser").asBoolean().setValue(oldTwoStepAuth.getSkipDomainChooser());
        twoStepAuth.getField("skip_domain_chooser").setIsSet(newTwoStepAuth.isSkipDomainChooserSet());

        twoStepAuth.getField("enabled").asBoolean().setValue(oldTwoStepAuth.getEnabled());
        twoStepAuth.getField("enabled").setIsSet(newTwoStepAuth.isEnabledSet());

        twoStepAuth.getField("enter_btn_position").asString().setValue(oldTwoStepAuth.getEnterBtnPosition());
        twoStepAuth.getField("enter_btn_position").setIsSet(newTwoStepAuth.isEnterBtnPositionSet());

        twoStepAuth.getField("immediate_code_auth_enabled").asBoolean().setValue(oldTwoStepAuth.getImmediateCodeAuthEnabled());
        twoStepAuth.getField("immediate_code_auth_enabled").setIsSet(newTwoStepAuth.isImmediateCodeAuthEnabledSet());

        // This code_auth_enabled belongs to two_step_auth. A leaf with the same key under
        // auth_flow is set a few lines below, and the two are separate fields because the lookups
        // start from different nodes.
        twoStepAuth.getField("code_auth_enabled").asBoolean().setValue(oldTwoStepAuth.getCodeAuthEnabled());
        twoStepAuth.getField("code_auth_enabled").setIsSet(newTwoStepAuth.isCodeAuthEnabledSet());

        twoStepAuth.getField("immediate_code_auth_url").asString().setValue(oldTwoStepAuth.getImmediateCodeAuthUrl());
        twoStepAuth.getField("immediate_code_auth_url").setIsSet(newTwoStepAuth.isImmediateCodeAuthUrlSet());

        twoStepAuth.getField("use_provider_info").asBoolean().setValue(oldTwoStepAuth.getUseProviderInfo());
        twoStepAuth.getField("use_provider_info").setIsSet(newTwoStepAuth.isUseProviderInfoSet());

        authFlowNode.getField("email_services_locale_independent_enabled").asBoolean().setValue(oldAuthFlow.getEmailServicesLocaleIndependentEnabled());
        authFlowNode.getField("email_services_locale_independent_enabled").setIsSet(newAuthFlow.isEmailServicesLocaleIndependentEnabledSet());

        // The auth_flow-level code_auth_enabled takes its value from oldAuthFlow, not from the
        // two-step settings, even though the key is the same.
        authFlowNode.getField("code_auth_enabled").asBoolean().setValue(oldAuthFlow.getCodeAuthEnabled());
        authFlowNode.getField("code_auth_enabled").setIsSet(newAuthFlow.isCodeAuthEnabledSet());

        authFlowNode.getField("code_auth_url").asString().setValue(oldAuthFlow.getCodeAuthUrl());
        authFlowNode.getField("code_auth_url").setIsSet(newAuthFlow.isCodeAuthUrlSet());

        authFlowNode.getField("oauth_enabled").asBoolean().setValue(oldAuthFlow.getOauthEnabled());
        authFlowNode.getField("oauth_enabled").setIsSet(newAuthFlow.isOauthEnabledSet());

        authFlowNode.getField("refresh_token_update_allowed").asBoolean().setValue(oldAuthFlow.getRefreshTokenUpdateAllowed());
        authFlowNode.getField("refresh_token_update_allowed").setIsSet(newAuthFlow.isRefreshTokenUpdateAllowedSet());

        // Both suppress_oauth leaves are strings, not booleans, and the text is copied unchanged.
        authFlowNode.getField("new_logins_suppress_oauth").asString().setValue(oldAuthFlow.getNewLoginsSuppressOauth());
        authFlowNode.getField("new_logins_suppress_oauth").setIsSet(newAuthFlow.isNewLoginsSuppressOauthSet());

        authFlowNode.getField("existing_logins_suppress_oauth").asString().setValue(oldAuthFlow.getExistingLoginsSuppressOauth());
        authFlowNode.getField("existing_logins_suppress_oauth").setIsSet(newAuthFlow.isExistingLoginsSuppressOauthSet());

        // The smartlock and account_manager nodes use the key "enable", not "enabled", matching
        // the getters getEnable and isEnableSet.
        ObjectField authSmartlockNode = authFlowNode.getField("smartlock").asObject();
        SmartLockSettings oldSmartLock = oldAuthFlow.getSmartlock();
        SmartLockSettings newSmartLock = newAuthFlow.getSmartlock();

        authSmartlockNode.setIsSet(newAuthFlow.isSmartlockSet());
        authSmartlockNode.getField("enable").asBoolean().setValue(oldSmartLock.getEnable());
        authSmartlockNode.getField("enable").setIsSet(newSmartLock.isEnableSet());

        // Same one-leaf shape as smartlock. The node's flag comes from
        // newAuthFlow.isAccountManagerSet().
        ObjectField authAccountManager = authFlowNode.getField("account_manager").asObject();
        AccountManagerSettings oldAccountManager = oldAuthFlow.getAccountManager();
        AccountManagerSettings newAccountManager = newAuthFlow.getAccountManager();

        authAccountManager.setIsSet(newAuthFlow.isAccountManagerSet());
        authAccountManager.getField("enable").asBoolean().setValue(oldAccountManager.getEnable());
        authAccountManager.getField("enable").setIsSet(newAccountManager.isEnableSet());

        ObjectField promoConfig = webNode.getField("promo").asObject();

        oldWeb.getPromo();
        newWeb.getPromo();

        promoConfig.setIsSet(newWeb.isPromoSet());

        // Single-boolean branch. Its flag still follows the node pattern, taken from
        // newWeb.isResourcesSet().
        ObjectField resourcesNode = webNode.getField("resources").asObject();
        ResourcesSettings oldResources = oldWeb.getResources();
        ResourcesSettings newResources = newWeb.getResources();

        resourcesNode.setIsSet(newWeb.isResourcesSet());

        resourcesNode.getField("overridden").asBoolean().setValue(oldResources.getOverridden());
        resourcesNode.getField("overridden").setIsSet(newResources.isOverriddenSet());

        webNode.getField("use_common_mail_list").asBoolean().setValue(oldWeb.getUseCommonMailList());
        webNode.getField("use_common_mail_list").setIsSet(newWeb.isUseCommonMailListSet());

        webNode.getField("use_reference_table").asBoolean().setValue(oldWeb.getUseReferenceTable());
        webNode.getField("use_reference_table").setIsSet(newWeb.isUseReferenceTableSet());

        webNode.getField("is_using_js_calculated_height").asBoolean().setValue(oldWeb.getIsUsingJsCalculatedHeight());
        webNode.getField("is_using_js_calculated_height").setIsSet(newWeb.isIsUsingJsCalculatedHeightSet());

        // A run of URL strings on the config node. Each is copied verbatim from oldWeb.
        webNode.getField("restore_access_url").asString().setValue(oldWeb.getRestoreAccessUrl());
        webNode.getField("restore_access_url").setIsSet(newWeb.isRestoreAccessUrlSet());

        webNode.getField("cleanmaster_url").asString().setValue(oldWeb.getCleanmasterUrl());
        webNode.getField("cleanmaster_url").setIsSet(newWeb.isCleanmasterUrlSet());

        webNode.getField("calendar_url").asString().setValue(oldWeb.getCalendarUrl());
        webNode.getField("calendar_url").setIsSet(newWeb.isCalendarUrlSet());

        webNode.getField("online_bonus_url").asString().setValue(oldWeb.getOnlineBonusUrl());
        webNode.getField("online_bonus_url").setIsSet(newWeb.isOnlineBonusUrlSet());

        webNode.getField("eula_url").asString().setValue(oldWeb.getEulaUrl());
        webNode.getField("eula_url").setIsSet(newWeb.isEulaUrlSet());

        webNode.getField("use_new_eula_strings").asBoolean().setValue(oldWeb.getUseNewEulaStrings());
        webNode.getField("use_new_eula_strings").setIsSet(newWeb.isUseNewEulaStringsSet());

        webNode.getField("allow_registrations_without_phone").asBoolean().setValue(oldWeb.getAllowRegistrationsWithoutPhone());
        webNode.getField("allow_registrations_without_phone").setIsSet(newWeb.isAllowRegistrationsWithoutPhoneSet());

        webNode.getField("light_mode").asBoolean().setValue(oldWeb.getLightMode());
        webNode.getField("light_mode").setIsSet(newWeb.isLightModeSet());

        webNode.getField("disable_service_worker").asBoolean().setValue(oldWeb.getDisableServiceWorker());
        webNode.getField("disable_service_worker").setIsSet(newWeb.isDisableServiceWorkerSet());

        webNode.getField("unsubscribe_enabled").asBoolean().setValue(oldWeb.getUnsubscribeEnabled());
        webNode.getField("unsubscribe_enabled").setIsSet(newWeb.isUnsubscribeEnabledSet());

        webNode.getField("security_settings_url").asString().setValue(oldWeb.getSecuritySettingsUrl());
        webNode.getField("security_settings_url").setIsSet(newWeb.isSecuritySettingsUrlSet());

        // security_settings_domains is one string, not a map, so whatever list form the value has
        // is kept inside that single string.
        webNode.getField("security_settings_domains").asString().setValue(oldWeb.getSecuritySettingsDomains());
        webNode.getField("security_settings_domains").setIsSet(newWeb.isSecuritySettingsDomainsSet());

        webNode.getField("show_remove_dialog_in_mail_view").asBoolean().setValue(oldWeb.getShowRemoveDialogInMailView());
        webNode.getField("show_remove_dialog_in_mail_view").setIsSet(newWeb.isShowRemoveDialogInMailViewSet());

        webNode.getField("counter_badge_enabled").asBoolean().setValue(oldWeb.getCounterBadgeEnabled());
        webNode.getField("counter_badge_enabled").setIsSet(newWeb.isCounterBadgeEnabledSet());

        webNode.getField("sanitize_html_enabled").asBoolean().setValue(oldWeb.getSanitizeHtmlEnabled());
        webNode.getField("sanitize_html_enabled").setIsSet(newWeb.isSanitizeHtmlEnabledSet());

        webNode.getField("check_facebook_installed").asBoolean().setValue(oldWeb.getCheckFacebookInstalled());
        webNode.getField("check_facebook_installed").setIsSet(newWeb.isCheckFacebookInstalledSet());

        webNode.getField("data_attributes_extraction_enabled").asBoolean().setValue(oldWeb.getDataAttributesExtractionEnabled());
        webNode.getField("data_attributes_extraction_enabled").setIsSet(newWeb.isDataAttributesExtractionEnabledSet());

        webNode.getField("add_contact_footer_enabled").asBoolean().setValue(oldWeb.getAddContactFooterEnabled());
        webNode.getField("add_contact_footer_enabled").setIsSet(newWeb.isAddContactFooterEnabledSet());

        webNode.getField("read_push_button_show").asBoolean().setValue(oldWeb.getReadPushButtonShow());
        webNode.getField("read_push_button_show").setIsSet(newWeb.isReadPushButtonShowSet());

        webNode.getField("push_action_icon_allowed").asBoolean().setValue(oldWeb.getPushActionIconAllowed());
        webNode.getField("push_action_icon_allowed").setIsSet(newWeb.isPushActionIconAllowedSet());

        webNode.getField("libverify_enabled").asBoolean().setValue(oldWeb.getLibverifyEnabled());
        webNode.getField("libverify_enabled").setIsSet(newWeb.isLibverifyEnabledSet());

        webNode.getField("recaptcha_enabled").asBoolean().setValue(oldWeb.getRecaptchaEnabled());
        webNode.getField("recaptcha_enabled").setIsSet(newWeb.isRecaptchaEnabledSet());

        webNode.getField("msg_body_ad_block_enabled").asBoolean().setValue(oldWeb.getMsgBodyAdBlockEnabled());
        webNode.getField("msg_body_ad_block_enabled").setIsSet(newWeb.isMsgBodyAdBlockEnabledSet());

        // An int leaf among many booleans. Its value is
        // oldWeb.getConnectionSamplingPeriodSeconds(), unchanged.
        webNode.getField("connection_sampling_period_seconds").asInt().setValue(oldWeb.getConnectionSamplingPeriodSeconds());
        webNode.getField("connection_sampling_period_seconds").setIsSet(newWeb.isConnectionSamplingPeriodSecondsSet());

        webNode.getField("logs_in_crash_report_enabled").asBoolean().setValue(oldWeb.getLogsInCrashReportEnabled());
        webNode.getField("logs_in_crash_report_enabled").setIsSet(newWeb.isLogsInCrashReportEnabledSet());

        webNode.getField("user_data_refresh_enabled").asBoolean().setValue(oldWeb.getUserDataRefreshEnabled());
        webNode.getField("user_data_refresh_enabled").setIsSet(newWeb.isUserDataRefreshEnabledSet());

        webNode.getField("submit_form_enabled").asBoolean().setValue(oldWeb.getSubmitFormEnabled());
        webNode.getField("submit_form_enabled").setIsSet(newWeb.isSubmitFormEnabledSet());

        webNode.getField("safety_verification_enabled").asBoolean().setValue(oldWeb.getSafetyVerificationEnabled());
        webNode.getField("safety_verification_enabled").setIsSet(newWeb.isSafetyVerificationEnabledSet());

        // Single-leaf branch, flagged from newWeb.isChangeCategorySet().
        ObjectField changeCategoryNode = webNode.getField("change_category").asObject();
        ChangeCategorySettings oldChangeCategory = oldWeb.getChangeCategory();
        ChangeCategorySettings newChangeCategory = newWeb.getChangeCategory();

        changeCategoryNode.setIsSet(newWeb.isChangeCategorySet());

        changeCategoryNode.getField("allow_filter_creation").asBoolean().setValue(oldChangeCategory.getAllowFilterCreation());
        changeCategoryNode.getField("allow_filter_creation").setIsSet(newChangeCategory.isAllowFilterCreationSet());

        // This branch combines a boolean, a string tab name and an int delay; each uses its own
        // typed view.
        ObjectField scheduleSettings = webNode.getField("schedule").asObject();
        ScheduleSettings oldSchedule = oldWeb.getSchedule();
        ScheduleSettings newSchedule = newWeb.getSchedule();

        scheduleSettings.setIsSet(newWeb.isScheduleSet());

        scheduleSettings.getField("schedule_send").asBoolean().setValue(oldSchedule.getScheduleSend());
        scheduleSettings.getField("schedule_send").setIsSet(newSchedule.isScheduleSendSet());

        scheduleSettings.getField("default_tab").asString().setValue(oldSchedule.getDefaultTab());
        scheduleSettings.getField("default_tab").setIsSet(newSchedule.isDefaultTabSet());

        scheduleSettings.getField("delay").asInt().setValue(oldSchedule.getDelay());
        scheduleSettings.getField("delay").setIsSet(newSchedule.isDelaySet());

        // Five int leaves, each copied from oldAppSync and flagged from newAppSync.
        ObjectField appSync = webNode.getField("app_sync").asObject();
        AppSyncSettings oldAppSync = oldWeb.getAppSync();
        AppSyncSettings newAppSync = newWeb.getAppSync();

        appSync.setIsSet(newWeb.isAppSyncSet());

        appSync.getField("meta_thread_option").asInt().setValue(oldAppSync.getMetaThreadOption());
        appSync.getField("meta_thread_option").setIsSet(newAppSync.isMetaThreadOptionSet());

        appSync.getField("mail_check").asInt().setValue(oldAppSync.getMailCheck());
        appSync.getField("mail_check").setIsSet(newAppSync.isMailCheckSet());

        appSync.getField("helpers").asInt().setValue(oldAppSync.getHelpers());
        appSync.getField("helpers").setIsSet(newAppSync.isHelpersSet());

        appSync.getField("security").asInt().setValue(oldAppSync.getSecurity());
        appSync.getField("security").setIsSet(newAppSync.isSecuritySet());

        appSync.getField("filters").asInt().setValue(oldAppSync.getFilters());
        appSync.getField("filters").setIsSet(newAppSync.isFiltersSet());

        // More top-level scalars follow. The _in_trash variant two lines on is its own field with
        // its own getter and flag.
        webNode.getField("shrink_enabled").asBoolean().setValue(oldWeb.getShrinkEnabled());
        webNode.getField("shrink_enabled").setIsSet(newWeb.isShrinkEnabledSet());

        webNode.getField("real_select_all_enabled").asBoolean().setValue(oldWeb.getRealSelectAllEnabled());
        webNode.getField("real_select_all_enabled").setIsSet(newWeb.isRealSelectAllEnabledSet());

        webNode.getField("real_select_all_enabled_in_trash").asBoolean().setValue(oldWeb.getRealSelectAllEnabledInTrash());
        webNode.getField("real_select_all_enabled_in_trash").setIsSet(newWeb.isRealSelectAllEnabledInTrashSet());

        // The minimum version is stored as a string, so no numeric comparison happens here.
        webNode.getField("min_supported_sbrowser_version").asString().setValue(oldWeb.getMinSupportedSbrowserVersion());
        webNode.getField("min_supported_sbrowser_version").setIsSet(newWeb.isMinSupportedSbrowserVersionSet());

        webNode.getField("unified_attach_download_enabled").asBoolean().setValue(oldWeb.getUnifiedAttachDownloadEnabled());
        webNode.getField("unified_attach_download_enabled").setIsSet(newWeb.isUnifiedAttachDownloadEnabledSet());

        webNode.getField("personal_data_processing_denial_visible").asBoolean().setValue(oldWeb.getPersonalDataProcessingDenialVisible());
        webNode.getField("personal_data_processing_denial_visible").setIsSet(newWeb.isPersonalDataProcessingDenialVisibleSet());

        webNode.getField("cloud_upload_enabled").asBoolean().setValue(oldWeb.getCloudUploadEnabled());
        webNode.getField("cloud_upload_enabled").setIsSet(newWeb.isCloudUploadEnabledSet());

        webNode.getField("dkim_warning").asString().setValue(oldWeb.getDkimWarning());
        webNode.getField("dkim_warning").setIsSet(newWeb.isDkimWarningSet());

        webNode.getField("default_dkim_more_url").asString().setValue(oldWeb.getDefaultDkimMoreUrl());
        webNode.getField("default_dkim_more_url").setIsSet(newWeb.isDefaultDkimMoreUrlSet());

        webNode.getField("smart_reply_enabled").asBoolean().setValue(oldWeb.getSmartReplyEnabled());
        webNode.getField("smart_reply_enabled").setIsSet(newWeb.isSmartReplyEnabledSet());

        webNode.getField("backend_quote_enabled").asBoolean().setValue(oldWeb.getBackendQuoteEnabled());
        webNode.getField("backend_quote_enabled").setIsSet(newWeb.isBackendQuoteEnabledSet());

        // The key and both getters spell trashold the same way; renaming one without the others
        // would break the pairing.
        webNode.getField("server_quotation_trashold").asInt().setValue(oldWeb.getServerQuotationTrashold());
        webNode.getField("server_quotation_trashold").setIsSet(newWeb.isServerQuotationTrasholdSet());

        webNode.getField("drawer_scroll_angle").asInt().setValue(oldWeb.getDrawerScrollAngle());
        webNode.getField("drawer_scroll_angle").setIsSet(newWeb.isDrawerScrollAngleSet());

        webNode.getField("firebase_performance_enabled").asBoolean().setValue(oldWeb.getFirebasePerformanceEnabled());
        webNode.getField("firebase_performance_enabled").setIsSet(newWeb.isFirebasePerformanceEnabledSet());

        webNode.getField("auth_type_preference_enabled").asBoolean().setValue(oldWeb.getAuthTypePreferenceEnabled());
        webNode.getField("auth_type_preference_enabled").setIsSet(newWeb.isAuthTypePreferenceEnabledSet());

        webNode.getField("sanitize_cookie_redirect_enabled").asBoolean().setValue(oldWeb.getSanitizeCookieRedirectEnabled());
        webNode.getField("sanitize_cookie_redirect_enabled").setIsSet(newWeb.isSanitizeCookieRedirectEnabledSet());

        // License branch of four strings, flagged from newWeb.isLicenseAgreementSet().
        ObjectField licenseAgreementNode = webNode.getField("license_agreement").asObject();
        LicenseSettings oldLicense = oldWeb.getLicenseAgreement();
        LicenseSettings newLicense = newWeb.getLicenseAgreement();

        licenseAgreementNode.setIsSet(newWeb.isLicenseAgreementSet());

        // agreement_date is copied as plain text through asString, with no parsing into a date.
        licenseAgreementNode.getField("agreement_date").asString().setValue(oldLicense.getAgreementDate());
        licenseAgreementNode.getField("agreement_date").setIsSet(newLicense.isAgreementDateSet());

        licenseAgreementNode.getField("privacy_policy_url").asString().setValue(oldLicense.getPrivacyPolicyUrl());
        licenseAgreementNode.getField("privacy_policy_url").setIsSet(newLicense.isPrivacyPolicyUrlSet());

        licenseAgreementNode.getField("terms_of_use_url").asString().setValue(oldLicense.getTermsOfUseUrl());
        licenseAgreementNode.getField("terms_of_use_url").setIsSet(newLicense.isTermsOfUseUrlSet());

        licenseAgreementNode.getField("changes_high_level_summary_url").asString().setValue(oldLicense.getChangesHighLevelSummaryUrl());
        licenseAgreementNode.getField("changes_high_level_summary_url").setIsSet(newLicense.isChangesHighLevelSummaryUrlSet());

        // out_date_period is an int, while sending_outdate_period_s below is a long. Each keeps
        // the view that receives its getter's value.
        webNode.getField("out_date_period").asInt().setValue(oldWeb.getOutDatePeriod());
        webNode.getField("out_date_period").setIsSet(newWeb.isOutDatePeriodSet());

        webNode.getField("glide_cache_size_kb").asInt().setValue(oldWeb.getGlideCacheSizeKb());
        webNode.getField("glide_cache_size_kb").setIsSet(newWeb.isGlideCacheSizeKbSet());

        webNode.getField("sending_outdate_period_s").asLong().setValue(oldWeb.getSendingOutdatePeriodS());
        webNode.getField("sending_outdate_period_s").setIsSet(newWeb.isSendingOutdatePeriodSSet());

        // The three bandwidth defaults are independent ints. This code does not check that poor,
        // moderate and good are in any order.
        webNode.getField("default_poor_bandwidth").asInt().setValue(oldWeb.getDefaultPoorBandwidth());
        webNode.getField("default_poor_bandwidth").setIsSet(newWeb.isDefaultPoorBandwidthSet());

        webNode.getField("default_moderate_bandwidth").asInt().setValue(oldWeb.getDefaultModerateBandwidth());
        webNode.getField("default_moderate_bandwidth").setIsSet(newWeb.isDefaultModerateBandwidthSet());

        webNode.getField("default_good_bandwidth").asInt().setValue(oldWeb.getDefaultGoodBandwidth());
        webNode.getField("default_good_bandwidth").setIsSet(newWeb.isDefaultGoodBandwidthSet());

        webNode.getField("local_push_polling_period").asInt().setValue(oldWeb.getLocalPushPollingPeriod());
        webNode.getField("local_push_polling_period").setIsSet(newWeb.isLocalPushPollingPeriodSet());

        webNode.getField("allowed_ads_management").asString().setValue(oldWeb.getAllowedAdsManagement());
        webNode.getField("allowed_ads_management").setIsSet(newWeb.isAllowedAdsManagementSet());

        // AMP branch with seven leaves written back to back, still one value line then one flag
        // line each.
        ObjectField ampSettingsNode = webNode.getField("amp_settings").asObject();
        AmpSettings oldAmpSettings = oldWeb.getAmpSettings();
        AmpSettings newAmpSettings = newWeb.getAmpSettings();

        ampSettingsNode.setIsSet(newWeb.isAmpSettingsSet());
        ampSettingsNode.getField("enabled").asBoolean().setValue(oldAmpSettings.getEnabled());
        ampSettingsNode.getField("enabled").setIsSet(newAmpSettings.isEnabledSet());
        ampSettingsNode.getField("iframe_src").asString().setValue(oldAmpSettings.getIframeSrc());
        ampSettingsNode.getField("iframe_src").setIsSet(newAmpSettings.isIframeSrcSet());
        ampSettingsNode.getField("cdn_host").asString().setValue(oldAmpSettings.getCdnHost());
        ampSettingsNode.getField("cdn_host").setIsSet(newAmpSettings.isCdnHostSet());
        ampSettingsNode.getField("proxy_host").asString().setValue(oldAmpSettings.getProxyHost());
        ampSettingsNode.getField("proxy_host").setIsSet(newAmpSettings.isProxyHostSet());
        ampSettingsNode.getField("debug").asBoolean().setValue(oldAmpSettings.getDebug());
        ampSettingsNode.getField("debug").setIsSet(newAmpSettings.isDebugSet());
        // The timeout int is copied as it stands; its unit is not given here.
        ampSettingsNode.getField("timeout").asInt().setValue(oldAmpSettings.getTimeout());
        ampSettingsNode.getField("timeout").setIsSet(newAmpSettings.isTimeoutSet());
        ampSettingsNode.getField("viewer_log_tag").asString().setValue(oldAmpSettings.getViewerLogTag());
        ampSettingsNode.getField("viewer_log_tag").setIsSet(newAmpSettings.isViewerLogTagSet());

        webNode.getField("webview_mixed_sources_enabled").asBoolean().setValue(oldWeb.getWebviewMixedSourcesEnabled());
        webNode.getField("webview_mixed_sources_enabled").setIsSet(newWeb.isWebviewMixedSourcesEnabledSet());

        webNode.getField("money_transfer_enabled").asBoolean().setValue(oldWeb.getMoneyTransferEnabled());
        webNode.getField("money_transfer_enabled").setIsSet(newWeb.isMoneyTransferEnabledSet());

        webNode.getField("radars_enabled").asBoolean().setValue(oldWeb.getRadarsEnabled());
        webNode.getField("radars_enabled").setIsSet(newWeb.isRadarsEnabledSet());

        webNode.getField("shopfully_enabled").asBoolean().setValue(oldWeb.getShopfullyEnabled());
        webNode.getField("shopfully_enabled").setIsSet(newWeb.isShopfullyEnabledSet());

        // Two-boolean branch, flagged from newWeb.isOauthButtonSet().
        ObjectField oauthButtonNode = webNode.getField("oauth_button").asObject();
        OauthButtonSettings oldOauthButton = oldWeb.getOauthButton();
        OauthButtonSettings newOauthButton = newWeb.getOauthButton();

        oauthButtonNode.setIsSet(newWeb.isOauthButtonSet());

        oauthButtonNode.getField("show_email").asBoolean().setValue(oldOauthButton.getShowEmail());
        oauthButtonNode.getField("show_email").setIsSet(newOauthButton.isShowEmailSet());

        oauthButtonNode.getField("show_user_info_multiple_accounts").asBoolean().setValue(oldOauthButton.getShowUserInfoMultipleAccounts());
        oauthButtonNode.getField("show_user_info_multiple_accounts").setIsSet(newOauthButton.isShowUserInfoMultipleAccountsSet());

        // Metathreads holds a nested status object, a colour map and several booleans.
        ObjectField metaThreadsNode = webNode.getField("metathreads").asObject();
        MetathreadsSettings oldMetathreads = oldWeb.getMetathreads();
        MetathreadsSettings newMetathreads = newWeb.getMetathreads();

        metaThreadsNode.setIsSet(newWeb.isMetathreadsSet());

        metaThreadsNode.getField("show_subject").asBoolean().setValue(oldMetathreads.getShowSubject());
        metaThreadsNode.getField("show_subject").setIsSet(newMetathreads.isShowSubjectSet());

        // The status node is flagged from newMetathreads.isStatusSet(). Its four leaves are all
        // strings, including force_enabled and force_disabled.
        ObjectField metaThreadStatusNode = metaThreadsNode.getField("status").asObject();
        MetathreadStatusSettings oldMetathreadStatus = oldMetathreads.getStatus();
        MetathreadStatusSettings newMetathreadStatus = newMetathreads.getStatus();
        metaThreadStatusNode.setIsSet(newMetathreads.isStatusSet());
        metaThreadStatusNode.getField("force_enabled").asString().setValue(oldMetathreadStatus.getForceEnabled());
        metaThreadStatusNode.getField("force_enabled").setIsSet(newMetathreadStatus.isForceEnabledSet());
        metaThreadStatusNode.getField("force_disabled").asString().setValue(oldMetathreadStatus.getForceDisabled());
        metaThreadStatusNode.getField("force_disabled").setIsSet(newMetathreadStatus.isForceDisabledSet());
        metaThreadStatusNode.getField("use_ui_flag").asString().setValue(oldMetathreadStatus.getUseUiFlag());
        metaThreadStatusNode.getField("use_ui_flag").setIsSet(newMetathreadStatus.isUseUiFlagSet());
        metaThreadStatusNode.getField("default_policy").asString().setValue(oldMetathreadStatus.getDefaultPolicy());
        metaThreadStatusNode.getField("default_policy").setIsSet(newMetathreadStatus.isDefaultPolicySet());

        metaThreadsNode.getField("colors").asMap().setIsSet(newMetathreads.isColorsSet());
        // the colour entries themselves are not copied
        for (Map.Entry<String, MetathreadColorsSettings> entry : oldMetathreads.getColors().entrySet()) {

        }

        // These booleans belong to metathreadsNode, not to the status node above, even though they
        // come after it.
        metaThreadsNode.getField("show_new_counter").asBoolean().setValue(oldMetathreads.getShowNewCounter());
        metaThreadsNode.getField("show_new_counter").setIsSet(newMetathreads.isShowNewCounterSet());

        metaThreadsNode.getField("bold_domains_enabled").asBoolean().setValue(oldMetathreads.getBoldDomainsEnabled());
        metaThreadsNode.getField("bold_domains_enabled").setIsSet(newMetathreads.isBoldDomainsEnabledSet());

        metaThreadsNode.getField("undo_enabled").asBoolean().setValue(oldMetathreads.getUndoEnabled());
        metaThreadsNode.getField("undo_enabled").setIsSet(newMetathreads.isUndoEnabledSet());

        // Mass operations is three levels deep: this node, its actions object, and the two action
        // nodes inside it.
        ObjectField massOperationsNode = webNode.getField("mass_operations").asObject();
        MassOperationsSettings oldMassOperations = oldWeb.getMassOperations();
        MassOperationsSettings newMassOperations = newWeb.getMassOperations();

        massOperationsNode.setIsSet(newWeb.isMassOperationsSet());

        massOperationsNode.getField("enabled").asBoolean().setValue(oldMassOperations.getEnabled());
        massOperationsNode.getField("enabled").setIsSet(newMassOperations.isEnabledSet());

        // The actions node is flagged from newMassOperations.isActionsSet(); its two children each
        // hold a single "main" string.
        ObjectField massOpsActionsNode = massOperationsNode.getField("actions").asObject();
        MassActionsSettings oldMassOpActions = oldMassOperations.getActions();
        MassActionsSettings newMassOpActions = newMassOperations.getActions();

        massOpsActionsNode.setIsSet(newMassOperations.isActionsSet());

        // Value from oldMassOpUnread and flag from newMassOpUnread. The has_unread_mail key must
        // match on both the lookup and the flag line.
        ObjectField massOpsUnreadAction = massOpsActionsNode.getField("has_unread_mail").asObject();
        UnreadMailActionSettings oldMassOpUnread = oldMassOpActions.getHasUnreadMail();
        UnreadMailActionSettings newMassOpUnread = newMassOpActions.getHasUnreadMail();

        massOpsUnreadAction.setIsSet(newMassOpActions.isHasUnreadMailSet());

        massOpsUnreadAction.getField("main").asString().setValue(oldMassOpUnread.getMain());
        massOpsUnreadAction.getField("main").setIsSet(newMassOpUnread.isMainSet());

        // no_unread_mail has the same shape as has_unread_mail but uses its own settings type,
        // NoUnreadMailSettings.
        ObjectField massOpsNoUnreadAction = massOpsActionsNode.getField("no_unread_mail").asObject();
        NoUnreadMailSettings oldMassOpNoUnread = oldMassOpActions.getNoUnreadMail();
        NoUnreadMailSettings newMassOpNoUnread = newMassOpActions.getNoUnreadMail();

        massOpsNoUnreadAction.setIsSet(newMassOpActions.isNoUnreadMailSet());

        massOpsNoUnreadAction.getField("main").asString().setValue(oldMassOpNoUnread.getMain());
        massOpsNoUnreadAction.getField("main").setIsSet(newMassOpNoUnread.isMainSet());

        // Here colors is read with asObject and four named string leaves, whereas under
        // metathreads colors is handled as a map.
        ObjectField massOpsColorsNode = massOperationsNode.getField("colors").asObject();
        MassOperationsColorsSettings oldMassOpColors = oldMassOperations.getColors();
        MassOperationsColorsSettings newMassOpColors = newMassOperations.getColors();

        massOpsColorsNode.setIsSet(newMassOperations.isColorsSet());

        massOpsColorsNode.getField("plate_text_inactive").asString().setValue(oldMassOpColors.getPlateTextInactive());
        massOpsColorsNode.getField("plate_text_inactive").setIsSet(newMassOpColors.isPlateTextInactiveSet());

        massOpsColorsNode.getField("plate_text_active").asString().setValue(oldMassOpColors.getPlateTextActive());
        massOpsColorsNode.getField("plate_text_active").setIsSet(newMassOpColors.isPlateTextActiveSet());

        massOpsColorsNode.getField("plate_bg").asString().setValue(oldMassOpColors.getPlateBg());
        massOpsColorsNode.getField("plate_bg").setIsSet(newMassOpColors.isPlateBgSet());

        massOpsColorsNode.getField("plate_icon").asString().setValue(oldMassOpColors.getPlateIcon());
        massOpsColorsNode.getField("plate_icon").setIsSet(newMassOpColors.isPlateIconSet());

        // Same layout as mass_operations, but with AnyFolder settings types on both sides. The
        // node key mass_operations_any_folder must match its getter.
        ObjectField massActionsAnyFolderNode = webNode.getField("mass_operations_any_folder").asObject();
        MassOperationsAnyFolderSettings oldMassActionsAnyFolder = oldWeb.getMassOperationsAnyFolder();
        MassOperationsAnyFolderSettings newMassActionsAnyFolder = newWeb.getMassOperationsAnyFolder();

        massActionsAnyFolderNode.setIsSet(newWeb.isMassOperationsAnyFolderSet());

        massActionsAnyFolderNode.getField("enabled").asBoolean().setValue(oldMassActionsAnyFolder.getEnabled());
        massActionsAnyFolderNode.getField("enabled").setIsSet(newMassActionsAnyFolder.isEnabledSet());

        ObjectField massActionsAnyFolderActions = massActionsAnyFolderNode.getField("actions").asObject();
        AnyFolderActionsSettings oldAnyFolderActions = oldMassActionsAnyFolder.getActions();
        AnyFolderActionsSettings newAnyFolderActions = newMassActionsAnyFolder.getActions();

        // Flag from newMassActionsAnyFolder.isActionsSet(), one level up from the actions
        // settings, as in the other nested nodes.
        massActionsAnyFolderActions.setIsSet(newMassActionsAnyFolder.isActionsSet());

        ObjectField massAnyFolderUnreadActions = massActionsAnyFolderActions.getField("has_unread_mail").asObject();
        AnyFolderUnreadMailSettings oldAnyFolderUnread = oldAnyFolderActions.getHasUnreadMail();
        AnyFolderUnreadMailSettings newAnyFolderUnread = newAnyFolderActions.getHasUnreadMail();

        massAnyFolderUnreadActions.setIsSet(newAnyFolderActions.isHasUnreadMailSet());

        massAnyFolderUnreadActions.getField("main").asString().setValue(oldAnyFolderUnread.getMain());
        massAnyFolderUnreadActions.getField("main").setIsSet(newAnyFolderUnread.isMainSet());

        ObjectField massAnyFolderNoUnreadActions = massActionsAnyFolderActions.getField("no_unread_mail").asObject();
        AnyFolderNoUnreadMailSettings oldAnyFolderNoUnread = oldAnyFolderActions.getNoUnreadMail();
        AnyFolderNoUnreadMailSettings newAnyFolderNoUnread = newAnyFolderActions.getNoUnreadMail();

        massAnyFolderNoUnreadActions.setIsSet(newAnyFolderActions.isNoUnreadMailSet());

        massAnyFolderNoUnreadActions.getField("main").asString().setValue(oldAnyFolderNoUnread.getMain());
        massAnyFolderNoUnreadActions.getField("main").setIsSet(newAnyFolderNoUnread.isMainSet());

        // Four colour strings, keyed the same as under mass_operations but stored under this
        // branch's own colors node.
        ObjectField massAnyFolderColorsNode = massActionsAnyFolderNode.getField("colors").asObject();
        AnyFolderColorsSettings oldAnyFolderColors = oldMassActionsAnyFolder.getColors();
        AnyFolderColorsSettings newAnyFolderColors = newMassActionsAnyFolder.getColors();

        massAnyFolderColorsNode.setIsSet(newMassActionsAnyFolder.isColorsSet());

        massAnyFolderColorsNode.getField("plate_text_inactive").asString().setValue(oldAnyFolderColors.getPlateTextInactive());
        massAnyFolderColorsNode.getField("plate_text_inactive").setIsSet(newAnyFolderColors.isPlateTextInactiveSet());

        massAnyFolderColorsNode.getField("plate_text_active").asString().setValue(oldAnyFolderColors.getPlateTextActive());
        massAnyFolderColorsNode.getField("plate_text_active").setIsSet(newAnyFolderColors.isPlateTextActiveSet());

        massAnyFolderColorsNode.getField("plate_bg").asString().setValue(oldAnyFolderColors.getPlateBg());
        massAnyFolderColorsNode.getField("plate_bg").setIsSet(newAnyFolderColors.isPlateBgSet());

        massAnyFolderColorsNode.getField("plate_icon").asString().setValue(oldAnyFolderColors.getPlateIcon());
        massAnyFolderColorsNode.getField("plate_icon").setIsSet(newAnyFolderColors.isPlateIconSet());

        // Third copy of the mass-operations shape, this time for search, with Search settings
        // types for actions and colours.
        ObjectField massSearchResultActionsNode = webNode.getField("mass_operations_search").asObject();
        MassOperationsSearchSettings oldMassSearch = oldWeb.getMassOperationsSearch();
        MassOperationsSearchSettings newMassSearch = newWeb.getMassOperationsSearch();

        massSearchResultActionsNode.setIsSet(newWeb.isMassOperationsSearchSet());

        massSearchResultActionsNode.getField("enabled").asBoolean().setValue(oldMassSearch.getEnabled());
        massSearchResultActionsNode.getField("enabled").setIsSet(newMassSearch.isEnabledSet());

        ObjectField massSearchActions = massSearchResultActionsNode.getField("actions").asObject();
        SearchActionsSettings oldSearchActions = oldMassSearch.getActions();
        SearchActionsSettings newSearchActions = newMassSearch.getActions();

        massSearchActions.setIsSet(newMassSearch.isActionsSet());

        // Flag from newSearchActions, value from oldSearchUnread; both are reached through the
        // search actions of each snapshot.
        ObjectField massSearchUnread = massSearchActions.getField("has_unread_mail").asObject();
        SearchUnreadMailSettings oldSearchUnread = oldSearchActions.getHasUnreadMail();
        SearchUnreadMailSettings newSearchUnread = newSearchActions.getHasUnreadMail();

        massSearchUnread.setIsSet(newSearchActions.isHasUnreadMailSet());

        massSearchUnread.getField("main").asString().setValue(oldSearchUnread.getMain());
        massSearchUnread.getField("main").setIsSet(newSearchUnread.isMainSet());

        ObjectField massSearchNoUnread = massSearchActions.getField("no_unread_mail").asObject();
        SearchNoUnreadMailSettings oldSearchNoUnread = oldSearchActions.getNoUnreadMail();
        SearchNoUnreadMailSettings newSearchNoUnread = newSearchActions.getNoUnreadMail();

        massSearchNoUnread.setIsSet(newSearchActions.isNoUnreadMailSet());

        massSearchNoUnread.getField("main").asString().setValue(oldSearchNoUnread.getMain());
        massSearchNoUnread.getField("main").setIsSet(newSearchNoUnread.isMainSet());

        // Same four colour keys again; they live under the search node, so they do not overwrite
        // the other two colour sets.
        ObjectField massSearchColorsNode = massSearchResultActionsNode.getField("colors").asObject();
        SearchColorsSettings oldSearchColors = oldMassSearch.getColors();
        SearchColorsSettings newSearchColors = newMassSearch.getColors();

        massSearchColorsNode.setIsSet(newMassSearch.isColorsSet());

        massSearchColorsNode.getField("plate_text_inactive").asString().setValue(oldSearchColors.getPlateTextInactive());
        massSearchColorsNode.getField("plate_text_inactive").setIsSet(newSearchColors.isPlateTextInactiveSet());

        massSearchColorsNode.getField("plate_text_active").asString().setValue(oldSearchColors.getPlateTextActive());
        massSearchColorsNode.getField("plate_text_active").setIsSet(newSearchColors.isPlateTextActiveSet());

        massSearchColorsNode.getField("plate_bg").asString().setValue(oldSearchColors.getPlateBg());
        massSearchColorsNode.getField("plate_bg").setIsSet(newSearchColors.isPlateBgSet());

        massSearchColorsNode.getField("plate_icon").asString().setValue(oldSearchColors.getPlateIcon());
        massSearchColorsNode.getField("plate_icon").setIsSet(newSearchColors.isPlateIconSet());

        // Three booleans sharing the remove_after_spam prefix, each with its own getter and flag.
        webNode.getField("remove_after_spam_enabled").asBoolean().setValue(oldWeb.getRemoveAfterSpamEnabled());
        webNode.getField("remove_after_spam_enabled").setIsSet(newWeb.isRemoveAfterSpamEnabledSet());

        webNode.getField("remove_after_spam_granted_by_default").asBoolean().setValue(oldWeb.getRemoveAfterSpamGrantedByDefault());
        webNode.getField("remove_after_spam_granted_by_default").setIsSet(newWeb.isRemoveAfterSpamGrantedByDefaultSet());

        webNode.getField("remove_after_spam_newsletters_only").asBoolean().setValue(oldWeb.getRemoveAfterSpamNewslettersOnly());
        webNode.getField("remove_after_spam_newsletters_only").setIsSet(newWeb.isRemoveAfterSpamNewslettersOnlySet());

        // Edit-mode tutorial holds int launch thresholds, a type string and two nested objects:
        // slide and list.
        ObjectField editModeTutorialNode = webNode.getField("edit_mode_tutorial").asObject();
        EditModeTutorialSettings oldEditModeTutorial = oldWeb.getEditModeTutorial();
        EditModeTutorialSettings newEditModeTutorial = newWeb.getEditModeTutorial();

        editModeTutorialNode.setIsSet(newWeb.isEditModeTutorialSet());

        editModeTutorialNode.getField("enabled").asBoolean().setValue(oldEditModeTutorial.getEnabled());
        editModeTutorialNode.getField("enabled").setIsSet(newEditModeTutorial.isEnabledSet());

        // The first- and second-showing thresholds are separate ints; this code does not check
        // that one is at least the other.
        editModeTutorialNode.getField("min_launches_before_first_showing").asInt().setValue(oldEditModeTutorial.getMinLaunchesBeforeFirstShowing());
        editModeTutorialNode.getField("min_launches_before_first_showing").setIsSet(newEditModeTutorial.isMinLaunchesBeforeFirstShowingSet());

        editModeTutorialNode.getField("min_launches_before_second_showing").asInt().setValue(oldEditModeTutorial.getMinLaunchesBeforeSecondShowing());
        editModeTutorialNode.getField("min_launches_before_second_showing").setIsSet(newEditModeTutorial.isMinLaunchesBeforeSecondShowingSet());

        editModeTutorialNode.getField("min_launches_without_user_interaction_before_first_showing").asInt().setValue(oldEditModeTutorial.getMinLaunchesWithoutUserInteractionBeforeFirstShowing());
        editModeTutorialNode.getField("min_launches_without_user_interaction_before_first_showing").setIsSet(newEditModeTutorial.isMinLaunchesWithoutUserInteractionBeforeFirstShowingSet());

        editModeTutorialNode.getField("min_launches_without_user_interaction_before_second_showing").asInt().setValue(oldEditModeTutorial.getMinLaunchesWithoutUserInteractionBeforeSecondShowing());
        editModeTutorialNode.getField("min_launches_without_user_interaction_before_second_showing").setIsSet(newEditModeTutorial.isMinLaunchesWithoutUserInteractionBeforeSecondShowingSet());

        editModeTutorialNode.getField("edit_mode_tutorial_type").asString().setValue(oldEditModeTutorial.getEditModeTutorialType());
        editModeTutorialNode.getField("edit_mode_tutorial_type").setIsSet(newEditModeTutorial.isEditModeTutorialTypeSet());

        // The slide node is flagged from newEditModeTutorial.isEditModeTutorialSlideSet(); its
        // three leaves are booleans.
        ObjectField editModeTutorialSlideNode = editModeTutorialNode.getField("edit_mode_tutorial_slide").asObject();
        TutorialSlideSettings oldEditModeTutorialSlide = oldEditModeTutorial.getEditModeTutorialSlide();
        TutorialSlideSettings newEditModeTutorialSlide = newEditModeTutorial.getEditModeTutorialSlide();

        editModeTutorialSlideNode.setIsSet(newEditModeTutorial.isEditModeTutorialSlideSet());

        editModeTutorialSlideNode.getField("add_pulsar_on_edit_mode_tutorial_slide").asBoolean().setValue(oldEditModeTutorialSlide.getAddPulsarOnEditModeTutorialSlide());
        editModeTutorialSlideNode.getField("add_pulsar_on_edit_mode_tutorial_slide").setIsSet(newEditModeTutorialSlide.isAddPulsarOnEditModeTutorialSlideSet());

        editModeTutorialSlideNode.getField("add_close_on_edit_mode_tutorial_slide").asBoolean().setValue(oldEditModeTutorialSlide.getAddCloseOnEditModeTutorialSlide());
        editModeTutorialSlideNode.getField("add_close_on_edit_mode_tutorial_slide").setIsSet(newEditModeTutorialSlide.isAddCloseOnEditModeTutorialSlideSet());

        editModeTutorialSlideNode.getField("close_on_click_everywhere_in_edit_mode_tutorial_slide").asBoolean().setValue(oldEditModeTutorialSlide.getCloseOnClickEverywhereInEditModeTutorialSlide());
        editModeTutorialSlideNode.getField("close_on_click_everywhere_in_edit_mode_tutorial_slide").setIsSet(newEditModeTutorialSlide.isCloseOnClickEverywhereInEditModeTutorialSlideSet());

        // The list node has a single string leaf, animation_type, copied from the old list
        // settings.
        ObjectField editModeTutorialListNode = editModeTutorialNode.getField("edit_mode_tutorial_list").asObject();
        TutorialListSettings oldEditModeTutorialList = oldEditModeTutorial.getEditModeTutorialList();
        TutorialListSettings newEditModeTutorialList = newEditModeTutorial.getEditModeTutorialList();

        editModeTutorialListNode.setIsSet(newEditModeTutorial.isEditModeTutorialListSet());

        editModeTutorialListNode.getField("animation_type").asString().setValue(oldEditModeTutorialList.getAnimationType());
        editModeTutorialListNode.getField("animation_type").setIsSet(newEditModeTutorialList.isAnimationTypeSet());

        // imap_redirect is a string, not a boolean, even though it sits among boolean flags.
        webNode.getField("imap_redirect").asString().setValue(oldWeb.getImapRedirect());
        webNode.getField("imap_redirect").setIsSet(newWeb.isImapRedirectSet());

        webNode.getField("show_calendar_thumbnail_html").asBoolean().setValue(oldWeb.getShowCalendarThumbnailHtml());
        webNode.getField("show_calendar_thumbnail_html").setIsSet(newWeb.isShowCalendarThumbnailHtmlSet());

        webNode.getField("request_phone_permissions").asBoolean().setValue(oldWeb.getRequestPhonePermissions());
        webNode.getField("request_phone_permissions").setIsSet(newWeb.isRequestPhonePermissionsSet());

        webNode.getField("thread_view_actions_mode").asString().setValue(oldWeb.getThreadViewActionsMode());
        webNode.getField("thread_view_actions_mode").setIsSet(newWeb.isThreadViewActionsModeSet());

        // Highlights mixes strings and booleans. highlight_settings_item is a string while
        // highlight_settings_button is a boolean.
        ObjectField highlightsNode = webNode.getField("highlights").asObject();
        HighlightsSettings oldHighlights = oldWeb.getHighlights();
        HighlightsSettings newHighlights = newWeb.getHighlights();

        highlightsNode.setIsSet(newWeb.isHighlightsSet());

        highlightsNode.getField("feature_name").asString().setValue(oldHighlights.getFeatureName());
        highlightsNode.getField("feature_name").setIsSet(newHighlights.isFeatureNameSet());

        highlightsNode.getField("highlight_settings_button").asBoolean().setValue(oldHighlights.getHighlightSettingsButton());
        highlightsNode.getField("highlight_settings_button").setIsSet(newHighlights.isHighlightSettingsButtonSet());

        highlightsNode.getField("highlight_toolbar_counter").asBoolean().setValue(oldHighlights.getHighlightToolbarCounter());
        highlightsNode.getField("highlight_toolbar_counter").setIsSet(newHighlights.isHighlightToolbarCounterSet());

        highlightsNode.getField("highlight_settings_item").asString().setValue(oldHighlights.getHighlightSettingsItem());
        highlightsNode.getField("highlight_settings_item").setIsSet(newHighlights.isHighlightSettingsItemSet());

        highlightsNode.getField("go_straight_to_highlighted_item").asBoolean().setValue(oldHighlights.getGoStraightToHighlightedItem());
        highlightsNode.getField("go_straight_to_highlighted_item").setIsSet(newHighlights.isGoStraightToHighlightedItemSet());

        ObjectField barActionsNode = webNode.getField("bar_actions").asObject();
        BarActionsSettings oldBarActions = oldWeb.getBarActions();
        BarActionsSettings newBarActions = newWeb.getBarActions();

        // The bar_actions node is flagged from newWeb.isBarActionsSet().
        barActionsNode.setIsSet(newWeb.isBarActionsSet());

        ObjectField messagesInThreadNode = barActionsNode.getField("messages_in_thread").asObject();
        oldBarActions.getMessagesInThread();
        newBarActions.getMessagesInThread();

        messagesInThreadNode.setIsSet(newBarActions.isMessagesInThreadSet());

        // Quick actions tutorial: a boolean, an int start counter and a design name string.
        ObjectField quickActionsNode = webNode.getField("quick_actions_tutorial").asObject();
        QuickActionsTutorialSettings oldQuickActions = oldWeb.getQuickActionsTutorial();
        QuickActionsTutorialSettings newQuickActions = newWeb.getQuickActionsTutorial();

        quickActionsNode.setIsSet(newWeb.isQuickActionsTutorialSet());

        quickActionsNode.getField("enabled").asBoolean().setValue(oldQuickActions.getEnabled());
        quickActionsNode.getField("enabled").setIsSet(newQuickActions.isEnabledSet());

        quickActionsNode.getField("start_counter").asInt().setValue(oldQuickActions.getStartCounter());
        quickActionsNode.getField("start_counter").setIsSet(newQuickActions.isStartCounterSet());

        quickActionsNode.getField("tutorial_design_name").asString().setValue(oldQuickActions.getTutorialDesignName());
        quickActionsNode.getField("tutorial_design_name").setIsSet(newQuickActions.isTutorialDesignNameSet());

        webNode.getField("notification_filter_enabled").asBoolean().setValue(oldWeb.getNotificationFilterEnabled());
        webNode.getField("notification_filter_enabled").setIsSet(newWeb.isNotificationFilterEnabledSet());

        // Three ints measured in different units, as their names show (megabytes, megabytes,
        // days). Each is copied without conversion.
        webNode.getField("shrink_attachments_limit_size_mb").asInt().setValue(oldWeb.getShrinkAttachmentsLimitSizeMb());
        webNode.getField("shrink_attachments_limit_size_mb").setIsSet(newWeb.isShrinkAttachmentsLimitSizeMbSet());

        webNode.getField("prefetch_attachments_limit_size_mb").asInt().setValue(oldWeb.getPrefetchAttachmentsLimitSizeMb());
        webNode.getField("prefetch_attachments_limit_size_mb").setIsSet(newWeb.isPrefetchAttachmentsLimitSizeMbSet());

        webNode.getField("shrink_soft_mode_period_in_days").asInt().setValue(oldWeb.getShrinkSoftModePeriodInDays());
        webNode.getField("shrink_soft_mode_period_in_days").setIsSet(newWeb.isShrinkSoftModePeriodInDaysSet());

        webNode.getField("mail_cloud_section_enabled").asBoolean().setValue(oldWeb.getMailCloudSectionEnabled());
        webNode.getField("mail_cloud_section_enabled").setIsSet(newWeb.isMailCloudSectionEnabledSet());

        // cloud_space_sync_period_in_seconds goes through asInt, unlike the long-typed periods
        // earlier in the method.
        webNode.getField("cloud_space_sync_period_in_seconds").asInt().setValue(oldWeb.getCloudSpaceSyncPeriodInSeconds());
        webNode.getField("cloud_space_sync_period_in_seconds").setIsSet(newWeb.isCloudSpaceSyncPeriodInSecondsSet());

        // Promo branch of a boolean and two ints, flagged from
        // newWeb.isNotificationFilterPromoSet().
        ObjectField notificationFilterPromoNode = webNode.getField("notification_filter_promo").asObject();
        NotificationFilterPromoSettings oldNotificationFilterPromo = oldWeb.getNotificationFilterPromo();
        NotificationFilterPromoSettings newNotificationFilterPromo = newWeb.getNotificationFilterPromo();

        notificationFilterPromoNode.setIsSet(newWeb.isNotificationFilterPromoSet());

        notificationFilterPromoNode.getField("enabled").asBoolean().setValue(oldNotificationFilterPromo.getEnabled());
        notificationFilterPromoNode.getField("enabled").setIsSet(newNotificationFilterPromo.isEnabledSet());

        notificationFilterPromoNode.getField("max_impressions").asInt().setValue(oldNotificationFilterPromo.getMaxImpressions());
        notificationFilterPromoNode.getField("max_impressions").setIsSet(newNotificationFilterPromo.isMaxImpressionsSet());

        notificationFilterPromoNode.getField("period_in_days").asInt().setValue(oldNotificationFilterPromo.getPeriodInDays());
        notificationFilterPromoNode.getField("period_in_days").setIsSet(newNotificationFilterPromo.isPeriodInDaysSet());

        webNode.getField("libverify_pushes_pass_enabled").asBoolean().setValue(oldWeb.getLibverifyPushesPassEnabled());
        webNode.getField("libverify_pushes_pass_enabled").setIsSet(newWeb.isLibverifyPushesPassEnabledSet());

        // Reminder branch with seven leaves, every one an int except enabled. The morning,
        // afternoon and evening values are copied independently.
        ObjectField importantLetterReminderNode = webNode.getField("important_letter_reminder").asObject();
        ImportantLetterReminderSettings oldImportantLetterReminder = oldWeb.getImportantLetterReminder();
        ImportantLetterReminderSettings newImportantLetterReminder = newWeb.getImportantLetterReminder();

        importantLetterReminderNode.setIsSet(newWeb.isImportantLetterReminderSet());

        importantLetterReminderNode.getField("enabled").asBoolean().setValue(oldImportantLetterReminder.getEnabled());
        importantLetterReminderNode.getField("enabled").setIsSet(newImportantLetterReminder.isEnabledSet());

        importantLetterReminderNode.getField("morning").asInt().setValue(oldImportantLetterReminder.getMorning());
        importantLetterReminderNode.getField("morning").setIsSet(newImportantLetterReminder.isMorningSet());

        importantLetterReminderNode.getField("afternoon").asInt().setValue(oldImportantLetterReminder.getAfternoon());
        importantLetterReminderNode.getField("afternoon").setIsSet(newImportantLetterReminder.isAfternoonSet());

        importantLetterReminderNode.getField("evening").asInt().setValue(oldImportantLetterReminder.getEvening());
        importantLetterReminderNode.getField("evening").setIsSet(newImportantLetterReminder.isEveningSet());

        // The two minute-based ints are written as they are; no range or order between them is
        // enforced here.
        importantLetterReminderNode.getField("diff_in_minutes").asInt().setValue(oldImportantLetterReminder.getDiffInMinutes());
        importantLetterReminderNode.getField("diff_in_minutes").setIsSet(newImportantLetterReminder.isDiffInMinutesSet());

        importantLetterReminderNode.getField("min_time_in_minutes").asInt().setValue(oldImportantLetterReminder.getMinTimeInMinutes());
        importantLetterReminderNode.getField("min_time_in_minutes").setIsSet(newImportantLetterReminder.isMinTimeInMinutesSet());

        importantLetterReminderNode.getField("default_custom_offset").asInt().setValue(oldImportantLetterReminder.getDefaultCustomOffset());
        importantLetterReminderNode.getField("default_custom_offset").setIsSet(newImportantLetterReminder.isDefaultCustomOffsetSet());

        // Both menu promo leaves are strings, including level, so a numeric-looking level keeps
        // its text form.
        ObjectField menuItemPromoNode = webNode.getField("menu_item_promo").asObject();
        MenuItemPromoSettings oldMenuItemPromo = oldWeb.getMenuItemPromo();
        MenuItemPromoSettings newMenuItemPromo = newWeb.getMenuItemPromo();

        menuItemPromoNode.setIsSet(newWeb.isMenuItemPromoSet());

        menuItemPromoNode.getField("item_id").asString().setValue(oldMenuItemPromo.getItemId());
        menuItemPromoNode.getField("item_id").setIsSet(newMenuItemPromo.isItemIdSet());

        menuItemPromoNode.getField("level").asString().setValue(oldMenuItemPromo.getLevel());
        menuItemPromoNode.getField("level").setIsSet(newMenuItemPromo.isLevelSet());

        // Bonus offline has four booleans, an int sync period and two URL strings, each taken from
        // oldBonusOffline.
        ObjectField bonusOfflineNode = webNode.getField("bonus_offline").asObject();
        BonusOfflineSettings oldBonusOffline = oldWeb.getBonusOffline();
        BonusOfflineSettings newBonusOffline = newWeb.getBonusOffline();

        bonusOfflineNode.setIsSet(newWeb.isBonusOfflineSet());

        bonusOfflineNode.getField("enabled").asBoolean().setValue(oldBonusOffline.getEnabled());
        bonusOfflineNode.getField("enabled").setIsSet(newBonusOffline.isEnabledSet());

        bonusOfflineNode.getField("promo_in_toolbar_enabled").asBoolean().setValue(oldBonusOffline.getPromoInToolbarEnabled());
        bonusOfflineNode.getField("promo_in_toolbar_enabled").setIsSet(newBonusOffline.isPromoInToolbarEnabledSet());

        bonusOfflineNode.getField("promo_button_new_enabled").asBoolean().setValue(oldBonusOffline.getPromoButtonNewEnabled());
        bonusOfflineNode.getField("promo_button_new_enabled").setIsSet(newBonusOffline.isPromoButtonNewEnabledSet());

        bonusOfflineNode.getField("promo_star_in_sidebar_enabled").asBoolean().setValue(oldBonusOffline.getPromoStarInSidebarEnabled());
        bonusOfflineNode.getField("promo_star_in_sidebar_enabled").setIsSet(newBonusOffline.isPromoStarInSidebarEnabledSet());

        bonusOfflineNode.getField("sync_period_in_days").asInt().setValue(oldBonusOffline.getSyncPeriodInDays());
        bonusOfflineNode.getField("sync_period_in_days").setIsSet(newBonusOffline.isSyncPeriodInDaysSet());

        bonusOfflineNode.getField("terms_of_agreement_url").asString().setValue(oldBonusOffline.getTermsOfAgreementUrl());
        bonusOfflineNode.getField("terms_of_agreement_url").setIsSet(newBonusOffline.isTermsOfAgreementUrlSet());

        bonusOfflineNode.getField("feedback_url").asString().setValue(oldBonusOffline.getFeedbackUrl());
        bonusOfflineNode.getField("feedback_url").setIsSet(newBonusOffline.isFeedbackUrlSet());

        // Two-int branch, flagged from newWeb.isSenderKarmaSettingsSet().
        ObjectField senderKarmaSettingsNode = webNode.getField("sender_karma_settings").asObject();
        SenderKarmaSettings oldSenderKarmaSettings = oldWeb.getSenderKarmaSettings();
        SenderKarmaSettings newSenderKarmaSettings = newWeb.getSenderKarmaSettings();

        senderKarmaSettingsNode.setIsSet(newWeb.isSenderKarmaSettingsSet());

        senderKarmaSettingsNode.getField("period").asInt().setValue(oldSenderKarmaSettings.getPeriod());
        senderKarmaSettingsNode.getField("period").setIsSet(newSenderKarmaSettings.isPeriodSet());

        senderKarmaSettingsNode.getField("recognizable_delete_actions_amount").asInt().setValue(oldSenderKarmaSettings.getRecognizableDeleteActionsAmount());
        senderKarmaSettingsNode.getField("recognizable_delete_actions_amount").setIsSet(newSenderKarmaSettings.isRecognizableDeleteActionsAmountSet());

        // Single-boolean branch, flagged from newWeb.isAppUpdateSet().
        ObjectField appUpdateNode = webNode.getField("app_update").asObject();
        AppUpdateSettings oldAppUpdateSettings = oldWeb.getAppUpdate();
        AppUpdateSettings newAppUpdateSettings = newWeb.getAppUpdate();

        appUpdateNode.setIsSet(newWeb.isAppUpdateSet());

        appUpdateNode.getField("enabled").asBoolean().setValue(oldAppUpdateSettings.getEnabled());
        appUpdateNode.getField("enabled").setIsSet(newAppUpdateSettings.isEnabledSet());

        webNode.getField("map_plate_enabled").asBoolean().setValue(oldWeb.getMapPlateEnabled());
        webNode.getField("map_plate_enabled").setIsSet(newWeb.isMapPlateEnabledSet());

        webNode.getField("use_json_ld").asBoolean().setValue(oldWeb.getUseJsonLd());
        webNode.getField("use_json_ld").setIsSet(newWeb.isUseJsonLdSet());

        // Three leaves written back to back; icon_type is a string and the other two are booleans.
        ObjectField welcomeLoginScreen = webNode.getField("welcome_login_screen").asObject();
        WelcomeLoginSettings oldWelcomeLoginScreen = oldWeb.getWelcomeLoginScreen();
        WelcomeLoginSettings newWelcomeLoginScreen = newWeb.getWelcomeLoginScreen();

        welcomeLoginScreen.setIsSet(newWeb.isWelcomeLoginScreenSet());
        welcomeLoginScreen.getField("enabled").asBoolean().setValue(oldWelcomeLoginScreen.getEnabled());
        welcomeLoginScreen.getField("enabled").setIsSet(newWelcomeLoginScreen.isEnabledSet());
        welcomeLoginScreen.getField("enabled_with_check_was_login").asBoolean().setValue(oldWelcomeLoginScreen.getEnabledWithCheckWasLogin());
        welcomeLoginScreen.getField("enabled_with_check_was_login").setIsSet(newWelcomeLoginScreen.isEnabledWithCheckWasLoginSet());
        welcomeLoginScreen.getField("icon_type").asString().setValue(oldWelcomeLoginScreen.getIconType());
        welcomeLoginScreen.getField("icon_type").setIsSet(newWelcomeLoginScreen.isIconTypeSet());

        webNode.getField("third_party_cookies_enabled").asBoolean().setValue(oldWeb.getThirdPartyCookiesEnabled());
        webNode.getField("third_party_cookies_enabled").setIsSet(newWeb.isThirdPartyCookiesEnabledSet());

        // This object node is separate from the leeloo_design_promo boolean set near the top of
        // the config branch; the two keys differ.
        ObjectField leelooDesignNode = webNode.getField("leeloo_design").asObject();
        LeelooDesignSettings oldLeelooDesign = oldWeb.getLeelooDesign();
        LeelooDesignSettings newLeelooDesign = newWeb.getLeelooDesign();

        leelooDesignNode.setIsSet(newWeb.isLeelooDesignSet());
        leelooDesignNode.getField("enabled_by_default").asBoolean().setValue(oldLeelooDesign.getEnabledByDefault());
        leelooDesignNode.getField("enabled_by_default").setIsSet(newLeelooDesign.isEnabledByDefaultSet());
        leelooDesignNode.getField("show_in_settings").asBoolean().setValue(oldLeelooDesign.getShowInSettings());
        leelooDesignNode.getField("show_in_settings").setIsSet(newLeelooDesign.isShowInSettingsSet());

        // The last two leaves are plain booleans on the config node.
        webNode.getField("app_center_enabled").asBoolean().setValue(oldWeb.getAppCenterEnabled());
        webNode.getField("app_center_enabled").setIsSet(newWeb.isAppCenterEnabledSet());

        // This is the final write. The method returns nothing, so the merged result exists only in
        // the tree the caller passed in.
        webNode.getField("hockey_app_enabled").asBoolean().setValue(oldWeb.getHockeyAppEnabled());
        webNode.getField("hockey_app_enabled").setIsSet(newWeb.isHockeyAppEnabledSet());
    }
}
