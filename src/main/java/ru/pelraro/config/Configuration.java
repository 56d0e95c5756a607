/*
 * Configuration is a mutable holder of the remote settings: every field starts with a default, and
 * the setters replace values once a document is read, as ConfigCommand does through
 * ConfigurationConverter and setSettings. Some fields are final and keep their defaults for good.
 * Several getters (karma, smart replies, clicker, block-quote limit, edit-mode tutorial) build a
 * new object from the settings snapshot on each call instead of storing one. Setters keep what
 * they are given without copying it, and the nested classes are immutable value holders.
 */
package ru.pelraro.config;

import android.util.Pair;
import android.util.SparseArray;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.dto.ConfigSection;
import ru.pelraro.config.dto.ConfigurationType;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.PayFromLetterPlate;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.plates.ConstantRule;
import ru.pelraro.logic.plates.PlateRule;
import ru.pelraro.mailapp.ConfigSnapshot;
import ru.pelraro.mailapp.DefaultSettingsSection;
import ru.pelraro.ui.auth.welcome.IconType;
import ru.pelraro.ui.presentation.Plate;

/**
 * The remote configuration of the app, as the configuration server last gave it; defaults until then.
 */
public class Configuration {

    /**
     * Zero until setOAuth runs; it and oAuthEnabled change only together, there.
     */
    private long oAuthEnableTimestamp;
    private boolean oAuthEnabled;
    /**
     * Like the other list defaults, an immutable empty list from Collections: it can be read, but
     * adding to it before a setter runs throws UnsupportedOperationException.
     */
    private List<PackageCheckerItem> packagesToCheckInstalledApp = Collections.emptyList();
    /**
     * Null until setImapConfig, unlike most fields here, which start non-null.
     */
    private String imapConfig;
    private boolean betaStateEnabled;
    private Collection<String> tornadoStrategies = Collections.emptyList();
    /**
     * Smart replies are not asked for with letters until setMailMessageConfig.
     */
    private MailMessageConfig mailMessageConfig = new MailMessageConfig(false);
    /**
     * Never reassigned in this class, so isAttachFeatureEnabled always returns true.
     */
    private boolean attachFeatureEnabled = true;
    private List<AccountSettingsItem> accountSettings = Collections.emptyList();
    private List<AppendingQueryParamsRule> appendingQueryParamsRules = Collections.emptyList();
    private List<ConfigPair> configPairs = Collections.emptyList();
    private List<PayFromLetterPlateConfig> promotedByPulsarPlates = Collections.emptyList();
    private List<PromoFeatureConfig> promoFeatureConfigs = Collections.emptyList();
    private List<PushMessageTypeConfig> pushTypes = Collections.emptyList();
    /**
     * Defaults in constructor order: zero delay, no time points, disabled, not forced and a show
     * limit of 0.
     */
    private ServiceChooserConfig serviceChooserConfig =
            new ServiceChooserConfig(0, Collections.<Integer>emptyList(), false, false, 0);
    private List<TaxiPlateConfig> taxiPlateConfigs = Collections.emptyList();
    /**
     * The taxi plate and the two meta-thread options below all start off.
     */
    private boolean taxiPlateEnabled;
    private boolean unreadSendersHighlightEnabled;
    private boolean metaThreadSubjectsEnabled;
    /**
     * An empty SparseArray, so every id maps to NO_CATEGORIES until setTransactionCategories.
     */
    private TransactionCategories transactionCategories =
            new TransactionCategories(new SparseArray<MailItemTransactionCategory>());
    /**
     * Defaults in constructor order: two-step sign-in off, domain chooser not skipped, login
     * button at the bottom, both code options off, provider info unused and no login URL.
     */
    private TwoStepAuth twoStepAuth =
            new TwoStepAuth(false, false, TwoStepAuth.LoginButtonPosition.BOTTOM, false, false, false, null);
    private Collection<String> adsProviders = Collections.emptyList();
    /**
     * The snapshot that getKarmaConfig, getClickerConfig, getEditModeTutorial and the other
     * read-through getters use until setSettings replaces it.
     */
    private ConfigSnapshot settingsSection = new DefaultSettingsSection();
    /**
     * Empty until setSettings; ConfigCommand sets a single SETTINGS pair.
     */
    private List<Pair<ConfigurationType, ConfigSection>> configSections = Collections.emptyList();
    /**
     * Paged loading and thread prefetch start off, with no extra folders to prefetch.
     */
    private boolean pagedLoadingEnabled;
    private boolean prefetchThreadsEnabled;
    private List<Long> prefetchIds = Collections.emptyList();
    /**
     * A value of 1 for every step, so each runs on every round of the sync.
     */
    private SyncIntervals syncIntervals = new SyncIntervals(1, 1, 1, 1);
    /**
     * Four design features start on; unlike the other defaults this EnumSet is mutable, and
     * setEnabledFeatures swaps in whatever collection it is given.
     */
    private Collection<ContentFeature> enabledFeatures = java.util.EnumSet.of(ContentFeature.LEELOO_DESIGN, ContentFeature.NEW_TOOLBAR,
            ContentFeature.DRAWER_REDESIGN, ContentFeature.BOTTOM_APP_BAR);
    /**
     * This and the fields down to agreementUrl are final, so their getters always give these
     * values: the MAIL icon, no domains, empty pattern maps, code sign-in and the new account flow
     * off, and a null agreement URL.
     */
    private final WelcomeLoginConfig welcomeLoginConfig = new WelcomeLoginConfig(IconType.MAIL);
    private final List<String> domains = Collections.emptyList();
    private final Map<Authenticator.Type, Pattern> accountPattern = Collections.emptyMap();
    private final Map<Authenticator.Type, Pattern> externalAccountPattern = Collections.emptyMap();
    private final boolean codeAuthEnabled = false;
    private final boolean newAccountFlowEnabled = false;
    private final String agreementUrl = null;
    /**
     * The same default toolbars for folders, special folders and other lists, and no special
     * folder ids.
     */
    private MassOperationsSettings massOperations = new MassOperationsSettings();
    /**
     * Degrees from the horizontal; 30 until setDrawerSwipeAngle.
     */
    private int drawerSwipeAngle = 30;
    /** 14 days, in seconds. */
    private long outdatedMailPeriod = 1209600;
    /**
     * Empty until setRestoreByCodeUrl.
     */
    private String restoreByCodeUrl = "";
    /**
     * Both pages empty until setBonusOfflineSettings.
     */
    private BonusOfflineSettings bonusOfflineSettings = new BonusOfflineSettings("", "");
    /**
     * No acceptance check, version 0 and an empty page until setPrivacyAgreement.
     */
    private PrivacyAgreement privacyAgreement = new PrivacyAgreement(false, 0, "");
    /**
     * In-place updates stay off until setInAppUpdateConfig.
     */
    private InAppUpdateConfig inAppUpdateConfig = new InAppUpdateConfig(false);
    /**
     * Final: several accounts allowed and the chosen account kept.
     */
    private final AccountSelectionOptions accountSelectionOptions = new AccountSelectionOptions(true, true);
    /**
     * Final: the toolbar shows both the flag and the other actions.
     */
    private final ThreadViewActionMode threadViewActionMode = ThreadViewActionMode.ALL;

    public long getOAuthEnableTimestamp() {
        return oAuthEnableTimestamp;
    }

    public boolean isOAuthEnabled() {
        return oAuthEnabled;
    }

    public List<PackageCheckerItem> getPackagesToCheckInstalledApp() {
        return packagesToCheckInstalledApp;
    }

    public String getImapConfig() {
        return imapConfig;
    }

    public boolean isBetaStateEnabled() {
        return betaStateEnabled;
    }

    public List<AccountSettingsItem> getAccountSettings() {
        return accountSettings;
    }

    public List<AppendingQueryParamsRule> getAppendingQueryParamsRules() {
        return appendingQueryParamsRules;
    }

    public List<ConfigPair> getConfigPairs() {
        return configPairs;
    }

    public List<PayFromLetterPlateConfig> getPromotedByPulsarPlates() {
        return promotedByPulsarPlates;
    }

    public List<PromoFeatureConfig> getPromoFeatureConfigs() {
        return promoFeatureConfigs;
    }

    public List<PushMessageTypeConfig> getPushTypes() {
        return pushTypes;
    }

    public ServiceChooserConfig getServiceChooserConfig() {
        return serviceChooserConfig;
    }

    public List<TaxiPlateConfig> getTaxiPlateConfigs() {
        return taxiPlateConfigs;
    }

    public TransactionCategories getTransactionCategories() {
        return transactionCategories;
    }

    public TwoStepAuth getTwoStepAuth() {
        return twoStepAuth;
    }

    public Collection<String> getAdsProviders() {
        return adsProviders;
    }

    /** The settings snapshot of the configuration document. */
    public ConfigSnapshot getSettingsSection() {
        return settingsSection;
    }

    /** When a sender's letters count as deleted too often: the settings' sender_karma_settings. */
    public KarmaConfig getKarmaConfig() {
        // Read from the snapshot on every call, so it follows the latest setSettings; a period of
        // 30 and an amount of 5 give KarmaConfig(30, 5).
        ConfigSnapshot.WebSettings.SenderKarmaSettings karma = settingsSection.getConfig().getSenderKarmaSettings();
        return new KarmaConfig(karma.getPeriod(), karma.getRecognizableDeleteActionsAmount());
    }

    /** The smart replies of new-mail notifications: the settings' notification_smart_replies. */
    public NotificationSmartReplies getNotificationSmartRepliesSettings() {
        // A new object on each call from the snapshot's current flag, so a held result keeps the
        // value of that moment.
        return new NotificationSmartReplies(settingsSection.getConfig().getNotificationSmartReplies().getEnabled());
    }

    /** Where links are wrapped for tracking: the settings' clicker. */
    public ClickerConfig getClickerConfig() {
        // Built on each call from the link address that the snapshot's clicker currently holds.
        return new ClickerConfig(settingsSection.getConfig().getClicker().getLinkUrl());
    }

    public List<Pair<ConfigurationType, ConfigSection>> getConfigSections() {
        return configSections;
    }

    /** The body size (KB) from which the server quotes the answered letter itself. */
    public int getBlockQuoteBodySizeLimitKb() {
        // Read from the snapshot on every call rather than stored, so it follows the latest
        // setSettings.
        return settingsSection.getConfig().getServerQuotationTrashold();
    }

    public WelcomeLoginConfig getWelcomeLoginConfig() {
        return welcomeLoginConfig;
    }

    /** The mail domains the login form suggests after the typed name. */
    public List<String> getDomains() {
        return domains;
    }

    /** The logins of each account type, as the form's own addresses tell them. */
    public Map<Authenticator.Type, Pattern> getAccountPattern() {
        return accountPattern;
    }

    /** Another name of {@link #getAccountPattern()}. */
    public Map<Authenticator.Type, Pattern> getAuthTypeConfig() {
        return accountPattern;
    }

    /** The logins of each account type, as addresses given from outside tell them. */
    public Map<Authenticator.Type, Pattern> getExternalAccountPattern() {
        return externalAccountPattern;
    }

    public boolean isCodeAuthEnabled() {
        return codeAuthEnabled;
    }

    public boolean isNewAccountFlowEnabled() {
        return newAccountFlowEnabled;
    }

    /** The address of the user agreement that registration shows, or null for the app's own. */
    public String getAgreementUrl() {
        return agreementUrl;
    }

    /** Which account an app that signs in with the mail app's accounts is told of. */
    public AccountSelectionOptions getAccountSelectionOptions() {
        return accountSelectionOptions;
    }

    /** Which actions the thread screen's toolbar shows. */
    public ThreadViewActionMode getThreadViewActionMode() {
        return threadViewActionMode;
    }

    /** The actions of the thread screen's toolbar: the flag, the others (move, spam, archive, delete), both or none. */
    public enum ThreadViewActionMode {
        /**
         * Each constant gives its two flags in order, the flag first and the other actions second;
         * FUNCTIONS_ONLY, for example, hides the flag but keeps move, spam, archive and delete.
         */
        ALL(true, true), FLAG_ONLY(true, false), FUNCTIONS_ONLY(false, true), NONE(false, false);

        private final boolean flag;
        private final boolean functions;

        ThreadViewActionMode(boolean flag, boolean functions) {
            this.flag = flag;
            this.functions = functions;
        }

        public boolean needShowFlagOnToolbar() {
            return flag;
        }

        public boolean needShowFunctionOnToolbar() {
            return functions;
        }
    }

    /**
     * The only way to change either field; both are replaced in one call.
     */
    public void setOAuth(boolean enabled, long enableTimestamp) {
        this.oAuthEnabled = enabled;
        this.oAuthEnableTimestamp = enableTimestamp;
    }

    public void setPackagesToCheckInstalledApp(List<PackageCheckerItem> packagesToCheckInstalledApp) {
        // Lists are kept as given, not copied: later changes the caller makes to its list show
        // through the getter.
        this.packagesToCheckInstalledApp = packagesToCheckInstalledApp;
    }

    public void setImapConfig(String imapConfig) {
        this.imapConfig = imapConfig;
    }

    public void setBetaStateEnabled(boolean betaStateEnabled) {
        this.betaStateEnabled = betaStateEnabled;
    }

    public void setAccountSettings(List<AccountSettingsItem> accountSettings) {
        this.accountSettings = accountSettings;
    }

    public void setAppendingQueryParamsRules(List<AppendingQueryParamsRule> appendingQueryParamsRules) {
        this.appendingQueryParamsRules = appendingQueryParamsRules;
    }

    public void setConfigPairs(List<ConfigPair> configPairs) {
        this.configPairs = configPairs;
    }

    public void setPromotedByPulsarPlates(List<PayFromLetterPlateConfig> promotedByPulsarPlates) {
        this.promotedByPulsarPlates = promotedByPulsarPlates;
    }

    public void setPromoFeatureConfigs(List<PromoFeatureConfig> promoFeatureConfigs) {
        this.promoFeatureConfigs = promoFeatureConfigs;
    }

    public void setPushTypes(List<PushMessageTypeConfig> pushTypes) {
        this.pushTypes = pushTypes;
    }

    public void setServiceChooserConfig(ServiceChooserConfig serviceChooserConfig) {
        this.serviceChooserConfig = serviceChooserConfig;
    }

    public void setTaxiPlateConfigs(List<TaxiPlateConfig> taxiPlateConfigs) {
        this.taxiPlateConfigs = taxiPlateConfigs;
    }

    /** Whether letters with a taxi ride show the taxi plate. */
    public boolean isTaxiPlateEnabled() {
        return taxiPlateEnabled;
    }

    public void setTaxiPlateEnabled(boolean taxiPlateEnabled) {
        this.taxiPlateEnabled = taxiPlateEnabled;
    }

    /** Whether a meta thread's row shows the domains of senders with unread letters in bold. */
    public boolean isUnreadSendersHighlightEnabled() {
        return unreadSendersHighlightEnabled;
    }

    public void setUnreadSendersHighlightEnabled(boolean unreadSendersHighlightEnabled) {
        this.unreadSendersHighlightEnabled = unreadSendersHighlightEnabled;
    }

    /** Whether a meta thread's row shows its last subjects (of up to three senders) instead of the senders' domains. */
    public boolean isMetaThreadSubjectsEnabled() {
        return metaThreadSubjectsEnabled;
    }

    public void setMetaThreadSubjectsEnabled(boolean metaThreadSubjectsEnabled) {
        this.metaThreadSubjectsEnabled = metaThreadSubjectsEnabled;
    }

    public void setTransactionCategories(TransactionCategories transactionCategories) {
        this.transactionCategories = transactionCategories;
    }

    public void setTwoStepAuth(TwoStepAuth twoStepAuth) {
        this.twoStepAuth = twoStepAuth;
    }

    public void setAdsProviders(Collection<String> adsProviders) {
        this.adsProviders = adsProviders;
    }

    /**
     * Replaces the snapshot and the sections together, so the read-through getters and
     * getConfigSections describe the same document when called as ConfigCommand does.
     */
    public void setSettings(ConfigSnapshot settingsSection, List<Pair<ConfigurationType, ConfigSection>> configSections) {
        this.settingsSection = settingsSection;
        this.configSections = configSections;
    }


    /** How far from the horizontal, in degrees, a swipe may go and still open the drawer. */
    public int getDrawerSwipeAngle() {
        return drawerSwipeAngle;
    }

    /** The page where an account's access is restored by a code. */
    public String getRestoreByCodeUrl() {
        return restoreByCodeUrl;
    }

    /** How long a letter may wait to be sent, in seconds, before the user is asked about it. */
    public long getOutdatedMailPeriod() {
        return outdatedMailPeriod;
    }

    public PrivacyAgreement getPrivacyAgreement() {
        return privacyAgreement;
    }

    public void setPrivacyAgreement(PrivacyAgreement privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }

    public InAppUpdateConfig getInAppUpdateConfig() {
        return inAppUpdateConfig;
    }

    public void setInAppUpdateConfig(InAppUpdateConfig inAppUpdateConfig) {
        this.inAppUpdateConfig = inAppUpdateConfig;
    }

    /** The privacy agreement in force: whether users are asked to accept it, its version and its page. */
    public static class PrivacyAgreement {
        private final boolean checkEnabled;
        private final int version;
        private final String url;

        public PrivacyAgreement(boolean checkEnabled, int version, String url) {
            this.checkEnabled = checkEnabled;
            this.version = version;
            this.url = url;
        }

        public boolean isCheckEnabled() {
            return checkEnabled;
        }

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }

    /** Whether the app updates itself in place from the store. */
    public static class InAppUpdateConfig {
        private final boolean enabled;

        public InAppUpdateConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public BonusOfflineSettings getBonusOfflineSettings() {
        return bonusOfflineSettings;
    }

    public void setBonusOfflineSettings(BonusOfflineSettings bonusOfflineSettings) {
        this.bonusOfflineSettings = bonusOfflineSettings;
    }

    /** The pages of the offline bonuses: their terms and the feedback form about them. */
    public static class BonusOfflineSettings {
        private final String agreementURL;
        private final String feedbackUrl;

        public BonusOfflineSettings(String agreementURL, String feedbackUrl) {
            this.agreementURL = agreementURL;
            this.feedbackUrl = feedbackUrl;
        }

        public String getAgreementURL() {
            return agreementURL;
        }

        public String getFeedbackUrl() {
            return feedbackUrl;
        }
    }

    public void setRestoreByCodeUrl(String restoreByCodeUrl) {
        this.restoreByCodeUrl = restoreByCodeUrl;
    }

    public void setDrawerSwipeAngle(int drawerSwipeAngle) {
        this.drawerSwipeAngle = drawerSwipeAngle;
    }

    public void setMassOperations(MassOperationsSettings massOperations) {
        this.massOperations = massOperations;
    }

    /** The folders whose mass operations are the special folders' ones. */
    public Collection<Long> getSpecialFolderIds() {
        // These nine getters read through the current massOperations, so one setMassOperations
        // call changes them all; before it they give the default sets and no special folder ids.
        return massOperations.specialFolderIds;
    }

    public MassOperationsConfig getFolderUnreadMassOperations() {
        return massOperations.folder.unread;
    }

    public MassOperationsConfig getFolderReadMassOperations() {
        return massOperations.folder.read;
    }

    public ToolbarActionsConfig getFolderActions() {
        return massOperations.folder.actions;
    }

    public MassOperationsConfig getSpecialFolderUnreadMassOperations() {
        return massOperations.specialFolder.unread;
    }

    public MassOperationsConfig getSpecialFolderReadMassOperations() {
        return massOperations.specialFolder.read;
    }

    public ToolbarActionsConfig getSpecialFolderActions() {
        return massOperations.specialFolder.actions;
    }

    public MassOperationsConfig getGeneralUnreadMassOperations() {
        return massOperations.general.unread;
    }

    public MassOperationsConfig getGeneralReadMassOperations() {
        return massOperations.general.read;
    }

    public ToolbarActionsConfig getGeneralActions() {
        return massOperations.general.actions;
    }

    /** An operation on all the letters of a list. */
    public enum MassOperation {
        EDIT,
        DELETE_ALL,
        SELECT_ALL,
        MARK_ALL_READ,
        MUTE_NOTIFICATIONS,
        UNMUTE_NOTIFICATIONS,
        MUTE_UNMUTE_NOTIFICATIONS,
        JUST_TEXT
    }

    /** The mass-operations toolbar of a list: its button and its menu. */
    public static class MassOperationsConfig {
        /**
         * One operation for the button and the rest in the menu; the menu list is held as given.
         */
        private final MassOperation actionButtonOperation;
        private final List<MassOperation> menuOperations;

        public MassOperationsConfig(MassOperation actionButtonOperation, List<MassOperation> menuOperations) {
            this.actionButtonOperation = actionButtonOperation;
            this.menuOperations = menuOperations;
        }

        public MassOperation getActionButtonOperation() {
            return actionButtonOperation;
        }

        public List<MassOperation> getMenuOperations() {
            return menuOperations;
        }
    }

    /** The colours of the mass-operations toolbar; null ones are the app's own. */
    public static class ToolbarActionsConfig {
        /**
         * Boxed so that null can mean the app's own colour, as defaultSet uses for all four.
         */
        private final Integer backgroundColor;
        private final Integer mainButtonColor;
        private final Integer unreadTextColor;
        private final Integer overflowIconColor;

        public ToolbarActionsConfig(Integer backgroundColor, Integer mainButtonColor, Integer unreadTextColor, Integer overflowIconColor) {
            this.backgroundColor = backgroundColor;
            this.mainButtonColor = mainButtonColor;
            this.unreadTextColor = unreadTextColor;
            this.overflowIconColor = overflowIconColor;
        }

        public Integer getBackgroundColor() {
            return backgroundColor;
        }

        public Integer getMainButtonColor() {
            return mainButtonColor;
        }

        public Integer getUnreadTextColor() {
            return unreadTextColor;
        }

        public Integer getOverflowIconColor() {
            return overflowIconColor;
        }
    }

    /** The toolbars of a kind of list, with and without unread letters. */
    public static class MassOperationsSet {
        public final MassOperationsConfig unread;
        public final MassOperationsConfig read;
        public final ToolbarActionsConfig actions;

        public MassOperationsSet(MassOperationsConfig unread, MassOperationsConfig read, ToolbarActionsConfig actions) {
            this.unread = unread;
            this.read = read;
            this.actions = actions;
        }
    }

    /** The mass-operations toolbars of folders, of special folders and of other lists. */
    public static class MassOperationsSettings {
        /**
         * Package-private, read only through Configuration's getters.
         */
        final Collection<Long> specialFolderIds;
        final MassOperationsSet folder;
        final MassOperationsSet specialFolder;
        final MassOperationsSet general;

        MassOperationsSettings() {
            // Three separate default sets, one per kind of list, and an empty id list.
            this(Collections.<Long>emptyList(), defaultSet(), defaultSet(), defaultSet());
        }

        /**
         * The ids and the three sets are held as given.
         */
        public MassOperationsSettings(Collection<Long> specialFolderIds, MassOperationsSet folder,
                                      MassOperationsSet specialFolder, MassOperationsSet general) {
            this.specialFolderIds = specialFolderIds;
            this.folder = folder;
            this.specialFolder = specialFolder;
            this.general = general;
        }

        /** Unread letters: "mark all read"; none: a text; both with edit and delete-all in the menu. */
        public static MassOperationsSet defaultSet() {
            // One fixed-size list shared by both configs: Arrays.asList allows set but not add or
            // remove, and a change through one config shows in the other.
            List<MassOperation> menu = java.util.Arrays.asList(MassOperation.EDIT, MassOperation.DELETE_ALL);
            return new MassOperationsSet(new MassOperationsConfig(MassOperation.MARK_ALL_READ, menu),
                    new MassOperationsConfig(MassOperation.JUST_TEXT, menu),
                    new ToolbarActionsConfig(null, null, null, null));
        }
    }

    /** The kinds of server requests that go to the new mail API (names of HttpTransportComposite's strategies). */
    public Collection<String> getTornadoStrategies() {
        return tornadoStrategies;
    }

    public void setTornadoStrategies(Collection<String> tornadoStrategies) {
        // Held as given; an empty collection sends no kind of request to the new API.
        this.tornadoStrategies = tornadoStrategies;
    }

    /** Whether the folder lists read the database page by page instead of through the cache. */
    public boolean isPagedLoadingEnabled() {
        return pagedLoadingEnabled;
    }

    /** Whether the prefetch also brings the folders of {@link #getPrefetchIds()} when threads are shown. */
    public boolean isPrefetchThreadsEnabled() {
        return prefetchThreadsEnabled;
    }

    /** The folders whose newest mail the prefetch brings besides the inbox. */
    public List<Long> getPrefetchIds() {
        return prefetchIds;
    }

    public SyncIntervals getSyncIntervals() {
        return syncIntervals;
    }

    /** The features of the mailboxes that the configuration turns on; until it names them, those of the app's current design. */
    public Collection<ContentFeature> getEnabledFeatures() {
        return enabledFeatures;
    }

    public void setEnabledFeatures(Collection<ContentFeature> enabledFeatures) {
        // Replaces the design-feature defaults outright; a collection without one of them leaves
        // it out of getEnabledFeatures.
        this.enabledFeatures = enabledFeatures;
    }

    public MailMessageConfig getMailMessageConfig() {
        return mailMessageConfig;
    }

    public void setMailMessageConfig(MailMessageConfig mailMessageConfig) {
        this.mailMessageConfig = mailMessageConfig;
    }

    /** Whether attachments of letters can be downloaded. */
    public boolean isAttachFeatureEnabled() {
        return attachFeatureEnabled;
    }

    /** An app whose installation is reported, under its name. */
    public static class PackageCheckerItem {
        private final String name;
        private final String packageName;

        public PackageCheckerItem(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /** A setting of the accounts whose address matches the pattern. */
    public static class AccountSettingsItem {
        /**
         * The pattern picks accounts by address, and the type tells whether value is a signature
         * or a sender name.
         */
        private final Type type;
        private final String value;
        private final Pattern pattern;

        public AccountSettingsItem(Type type, String value, Pattern pattern) {
            this.type = type;
            this.value = value;
            this.pattern = pattern;
        }

        public Pattern getPattern() {
            return pattern;
        }

        public enum Type {
            SIGNATURE,
            SENDER_NAME
        }
    }

    /** Query parameters appended to the links whose URL matches the pattern. */
    public interface AppendingQueryParamsRule extends QueryParamsRule {
    }

    public static class ConfigPair {
        private final String key;
        private final String value;

        public ConfigPair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A payment plate and the merchants it applies to; none listed means every merchant. */
    public static class PayFromLetterPlateConfig {
        private final PayFromLetterPlate plate;
        private final List<String> merchantIds;

        public PayFromLetterPlateConfig(PayFromLetterPlate plate, List<String> merchantIds) {
            this.plate = plate;
            this.merchantIds = merchantIds;
        }

        public PayFromLetterPlate getPlate() {
            return plate;
        }

        public List<String> getMerchantIds() {
            return merchantIds;
        }
    }

    /**
     * No payment plates until setPayFromLetterPlates.
     */
    private Collection<PayFromLetterPlate> payFromLetterPlates = Collections.emptyList();
    /**
     * The extended skin and an empty check-fines page until setGibddPlate, which sets both.
     */
    private GibddPlateSkin gibddPlateSkin = GibddPlateSkin.EXTENDED;
    private String gibddPlateCheckFinesUrl = "";

    /** The payment plates that letters show. */
    public Collection<PayFromLetterPlate> getPayFromLetterPlates() {
        return payFromLetterPlates;
    }

    public void setPayFromLetterPlates(Collection<PayFromLetterPlate> payFromLetterPlates) {
        this.payFromLetterPlates = payFromLetterPlates;
    }

    /** How much of a traffic fine its plate shows. */
    public GibddPlateSkin getGibddPlateSkin() {
        return gibddPlateSkin;
    }

    /** The page that looks for the user's other traffic fines. */
    public String getGibddPlateCheckFinesUrl() {
        return gibddPlateCheckFinesUrl;
    }

    public void setGibddPlate(GibddPlateSkin skin, String checkFinesUrl) {
        this.gibddPlateSkin = skin;
        this.gibddPlateCheckFinesUrl = checkFinesUrl;
    }

    public enum GibddPlateSkin {
        /**
         * COMPACT shows less of the fine than EXTENDED, the default.
         */
        COMPACT, EXTENDED
    }

    /**
     * Several getters share fields: getName and getPromotedViewId both return menuId, getTextKey
     * returns title, and isHighlighted returns needEnable.
     */
    public static class PromoFeatureConfig {
        private final String menuId;
        private final Location location;
        private final String title;
        private final String description;
        private final long exptime;
        private final boolean needEnable;
        private final List<Condition> conditions;

        public PromoFeatureConfig(String menuId, Location location, String title, String description,
                                  long exptime, boolean needEnable, List<Condition> conditions) {
            this.menuId = menuId;
            this.location = location;
            this.title = title;
            this.description = description;
            this.exptime = exptime;
            this.needEnable = needEnable;
            this.conditions = conditions;
        }

        public Location getLocation() {
            return location;
        }

        public List<Condition> getConditions() {
            return conditions;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /** The feature is named by the id of the view it promotes. */
        public String getName() {
            return menuId;
        }

        /** The entry name of the promoted view's id. */
        public String getPromotedViewId() {
            return menuId;
        }

        /** The key of the promo's text among the configuration's resources. */
        public String getTextKey() {
            return title;
        }

        /** The configuration gives no icon. */
        public String getIconUrl() {
            return "";
        }

        /** Whether the promo points at the view with its arrow. */
        public boolean isHighlighted() {
            return needEnable;
        }

        public enum Location {
            /**
             * The only location; findByName maps names onto it.
             */
            MAILVIEW_FRAGMENT;

            /** The location of that name, ignoring case; null for none. */
            public static Location findByName(String name) {
                // A case-blind scan of the values: "mailview_fragment" finds MAILVIEW_FRAGMENT,
                // while null or any other name gives null.
                for (Location location : values()) {
                    if (location.name().equalsIgnoreCase(name)) {
                        return location;
                    }
                }
                return null;
            }
        }
    }

    public static class ServiceChooserConfig {
        private final int minimumDelay;
        private final List<Integer> timePoints;
        private final boolean enabled;
        private final boolean forceServiceChooser;
        private final int maxShowLimit;

        public ServiceChooserConfig(int minimumDelay, List<Integer> timePoints, boolean enabled,
                                    boolean forceServiceChooser, int maxShowLimit) {
            this.minimumDelay = minimumDelay;
            this.timePoints = timePoints;
            this.enabled = enabled;
            this.forceServiceChooser = forceServiceChooser;
            this.maxShowLimit = maxShowLimit;
        }

        public int getMinimumDelay() {
            return minimumDelay;
        }
    }

    /**
     * The getters map onto fields by position: getLocales returns providers, the order template is
     * title with titleParams, the open-market template is subtitle with subtitleParams, and
     * getPackageName returns plateIdPrefix.
     */
    public static class TaxiPlateConfig {
        private final List<String> providers;
        private final String title;
        private final List<TemplateParam> titleParams;
        private final String subtitle;
        private final String plateIdPrefix;
        private final List<TemplateParam> subtitleParams;

        public TaxiPlateConfig(List<String> providers, String title, List<TemplateParam> titleParams,
                               String subtitle, String plateIdPrefix, List<TemplateParam> subtitleParams) {
            this.providers = providers;
            this.title = title;
            this.titleParams = titleParams;
            this.subtitle = subtitle;
            this.plateIdPrefix = plateIdPrefix;
            this.subtitleParams = subtitleParams;
        }

        public List<TemplateParam> getTitleParams() {
            return titleParams;
        }

        public List<TemplateParam> getSubtitleParams() {
            return subtitleParams;
        }

        /** The cities (the letters' localities) the taxi app serves. */
        public List<String> getLocales() {
            return providers;
        }

        /** The link that orders the taxi in the app, filled with the {@link #getTemplateOrderParams()}; empty: the app is opened. */
        public String getTemplateUrlOrderTaxi() {
            return title;
        }

        public List<TemplateParam> getTemplateOrderParams() {
            return titleParams;
        }

        /** The link that opens the app, or its store page, filled with the {@link #getTemplateOpenMarketParams()}. */
        public String getTemplateUrlOpenMarket() {
            return subtitle;
        }

        public List<TemplateParam> getTemplateOpenMarketParams() {
            return subtitleParams;
        }

        public String getPackageName() {
            return plateIdPrefix;
        }

        /**
         * The values the order and open-market templates are filled with: the address and its
         * coordinates.
         */
        public enum TemplateParam {
            ADDRESS,
            LATITUDE,
            LONGITUDE
        }
    }

    /** The transaction category of each mail id. */
    public static class TransactionCategories {
        private final SparseArray<MailItemTransactionCategory> mapping;

        public TransactionCategories(SparseArray<MailItemTransactionCategory> mapping) {
            this.mapping = mapping;
        }

        public MailItemTransactionCategory get(int id) {
            // SparseArray.get with a default, so an id with no entry gives NO_CATEGORIES rather
            // than null; an empty mapping answers NO_CATEGORIES for every id.
            return mapping.get(id, MailItemTransactionCategory.NO_CATEGORIES);
        }
    }

    /**
     * isLeelooDesignEnabled always returns false, whatever the constructor was given.
     */
    public static class TwoStepAuth {
        private final boolean enabled;
        private final boolean skipDomainChooser;
        private final LoginButtonPosition loginButtonPosition;
        private final boolean immediateCodeAuthEnabled;
        private final boolean twoStepCodeAuthEnabled;
        private final boolean useProviderInfo;
        private final String loginUrl;

        public TwoStepAuth(boolean enabled, boolean skipDomainChooser, LoginButtonPosition loginButtonPosition,
                           boolean immediateCodeAuthEnabled, boolean twoStepCodeAuthEnabled,
                           boolean useProviderInfo, String loginUrl) {
            this.enabled = enabled;
            this.skipDomainChooser = skipDomainChooser;
            this.loginButtonPosition = loginButtonPosition;
            this.immediateCodeAuthEnabled = immediateCodeAuthEnabled;
            this.twoStepCodeAuthEnabled = twoStepCodeAuthEnabled;
            this.useProviderInfo = useProviderInfo;
            this.loginUrl = loginUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /** Whether the login form takes the Leeloo design. */
        public boolean isLeelooDesignEnabled() {
            return false;
        }

        public LoginButtonPosition getLoginButtonPosition() {
            return loginButtonPosition;
        }

        public enum LoginButtonPosition {
            TOP,
            BOTTOM
        }
    }

    /** The welcome screen of the sign-in flow. */
    public static class WelcomeLoginConfig {
        private final IconType iconType;

        public WelcomeLoginConfig(IconType iconType) {
            this.iconType = iconType;
        }

        public IconType getIconType() {
            return iconType;
        }
    }

    /** The clicker: the address of its link, which takes the link to follow and who follows it. */
    public static class ClickerConfig {
        private final String url;

        public ClickerConfig(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Whether an app may be told of an account when the device has several, and whether the
     * chosen account is kept rather than the account related to it.
     */
    public static class AccountSelectionOptions {
        private final boolean multipleAccountsAllowed;
        private final boolean originalAccountKept;

        /**
         * Configuration fixes both options to true.
         */
        public AccountSelectionOptions(boolean multipleAccountsAllowed, boolean originalAccountKept) {
            this.multipleAccountsAllowed = multipleAccountsAllowed;
            this.originalAccountKept = originalAccountKept;
        }

        public boolean isMultipleAccountsAllowed() {
            return multipleAccountsAllowed;
        }

        public boolean isOriginalAccountKept() {
            return originalAccountKept;
        }
    }

    /** The days that deletions count for, and the weight of deleted letters that makes a sender irritating. */
    public static class KarmaConfig {
        /**
         * Built by getKarmaConfig from the snapshot; (30, 5) counts deletions over 30 days against
         * a weight of 5.
         */
        private final int periodDays;
        private final int threshold;

        public KarmaConfig(int periodDays, int threshold) {
            this.periodDays = periodDays;
            this.threshold = threshold;
        }

        public int getPeriodDays() {
            return periodDays;
        }

        public int getThreshold() {
            return threshold;
        }
    }

    /** Whether new-mail notifications offer the replies the server suggests. */
    public static class NotificationSmartReplies {
        private final boolean active;

        public NotificationSmartReplies(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    /** What a letter's body is asked for with. */
    public static class MailMessageConfig {
        private final boolean smartRepliesEnabled;

        public MailMessageConfig(boolean smartRepliesEnabled) {
            this.smartRepliesEnabled = smartRepliesEnabled;
        }

        /** Whether the replies the server suggests come with the letter. */
        public boolean isSmartRepliesEnabled() {
            return smartRepliesEnabled;
        }
    }

    /** Every how many rounds of the account sync each of its steps runs. */
    public static class SyncIntervals {
        /**
         * Each is a count of rounds: 1 runs its step every round, 3 every third round.
         */
        private final int metaThreadsInterval;
        private final int helpersInterval;
        private final int mailboxInterval;
        private final int profileInterval;

        public SyncIntervals(int metaThreadsInterval, int helpersInterval, int mailboxInterval, int profileInterval) {
            this.metaThreadsInterval = metaThreadsInterval;
            this.helpersInterval = helpersInterval;
            this.mailboxInterval = mailboxInterval;
            this.profileInterval = profileInterval;
        }

        public int getMetaThreadsInterval() {
            return metaThreadsInterval;
        }

        public int getHelpersInterval() {
            return helpersInterval;
        }

        public int getMailboxInterval() {
            return mailboxInterval;
        }

        public int getProfileInterval() {
            return profileInterval;
        }
    }

    /**
     * Fixed here with no setters: page event reports and mixed content are off, and the cleaning
     * service's page is set in its initializer.
     */
    private final WebViewEventsConfig webViewEventsConfig = new WebViewEventsConfig(false);
    private final boolean mixedContentAllowed = false;
    private final String cleanMasterUrl = "https://cleanmaster.mail.example/";

    /** Whether the app's web pages may report their events. */
    public WebViewEventsConfig getWebViewEventsConfig() {
        return webViewEventsConfig;
    }

    /** Whether the app's web pages may load http content into https pages. */
    public boolean getMixedContentAllowed() {
        return mixedContentAllowed;
    }

    /** The page of the paid service that cleans the mailbox of mailings. */
    public String getCleanMasterUrl() {
        return cleanMasterUrl;
    }

    /**
     * Fixed pages, final like the web-view options above.
     */
    private final String onlineBonusUrl = "https://bonus.mail.example/online";
    private final String calendarUrl = "https://calendar.mail.example/";

    /** The account's page of the bonus program. */
    public String getOnlineBonusUrl() {
        return onlineBonusUrl;
    }

    /** The account's calendar page. */
    public String getCalendarUrl() {
        return calendarUrl;
    }

    /**
     * FAIL_ONLY and an empty info page until setDkimWarning, which sets both.
     */
    private DKIMWarning dkimWarning = DKIMWarning.FAIL_ONLY;
    private String dkimMoreInfoUrl = "";

    /** Which results of the sender's DKIM check warn the reader of a letter. */
    public DKIMWarning getDkimWarning() {
        return dkimWarning;
    }

    /** The page that tells more of unverified senders; empty for none. */
    public String getDkimMoreInfoUrl() {
        return dkimMoreInfoUrl;
    }

    public void setDkimWarning(DKIMWarning dkimWarning, String moreInfoUrl) {
        this.dkimWarning = dkimWarning;
        this.dkimMoreInfoUrl = moreInfoUrl;
    }

    public enum DKIMWarning {
        NONE, FAIL_ONLY, NOT_PASS
    }

    /**
     * Newsletters-only by default, so getMarkSpamCompleteDialogVariant gives NEWSLETTERS until the
     * config is set.
     */
    private MarkSpamCompleteDialogConfig markSpamCompleteDialogConfig = new MarkSpamCompleteDialogConfig(true);

    /** The dialog that offers, once letters are marked as spam, to mark all the letters of their senders. */
    public MarkSpamCompleteDialogConfig getMarkSpamCompleteDialogConfig() {
        return markSpamCompleteDialogConfig;
    }

    /** Which letters of the senders the dialog offers to mark. */
    public MarkSpamCompleteDialogConfig.Variant getMarkSpamCompleteDialogVariant() {
        // true gives NEWSLETTERS and false gives ALL, read from the config held at the time of the
        // call.
        return markSpamCompleteDialogConfig.isNewslettersOnly() ? MarkSpamCompleteDialogConfig.Variant.NEWSLETTERS
                : MarkSpamCompleteDialogConfig.Variant.ALL;
    }

    public void setMarkSpamCompleteDialogConfig(MarkSpamCompleteDialogConfig config) {
        this.markSpamCompleteDialogConfig = config;
    }

    public static class MarkSpamCompleteDialogConfig implements java.io.Serializable {
        private final boolean newslettersOnly;

        public MarkSpamCompleteDialogConfig(boolean newslettersOnly) {
            this.newslettersOnly = newslettersOnly;
        }

        public boolean isNewslettersOnly() {
            return newslettersOnly;
        }

        public enum Variant {
            ALL, NEWSLETTERS
        }
    }


    // The plates of the message list and the plate that offers to mute notifications.
    private List<Plate> plates = Collections.emptyList();
    /**
     * Until set, a ConstantRule built with false, with the promo and mute-plate flags off.
     */
    private PlateRule notificationPromoRule = new ConstantRule(false);
    private boolean notificationPromoEnabled;
    private boolean muteNotificationPlateEnabled;

    public List<Plate> getPlates() {
        return plates;
    }

    public void setPlates(List<Plate> plates) {
        this.plates = plates;
    }

    public PlateRule getNotificationPromoRule() {
        return notificationPromoRule;
    }

    /**
     * Replaces only the rule; the promo and mute-plate flags have their own setters.
     */
    public void setNotificationPromoRule(PlateRule notificationPromoRule) {
        this.notificationPromoRule = notificationPromoRule;
    }

    public boolean isNotificationPromoEnabled() {
        return notificationPromoEnabled;
    }

    public void setNotificationPromoEnabled(boolean notificationPromoEnabled) {
        this.notificationPromoEnabled = notificationPromoEnabled;
    }

    public boolean isMuteNotificationPlateEnabled() {
        return muteNotificationPlateEnabled;
    }

    public void setMuteNotificationPlateEnabled(boolean muteNotificationPlateEnabled) {
        this.muteNotificationPlateEnabled = muteNotificationPlateEnabled;
    }

    /** The edit-mode tutorial: the settings' edit_mode_tutorial. */
    public EditModeTutorial getEditModeTutorial() {
        // A new EditModeTutorial on each call over the snapshot's current tutorial settings; it
        // keeps those settings, so a later setSettings does not change an object already returned.
        return new EditModeTutorial(settingsSection.getConfig().getEditModeTutorial());
    }

    public static class EditModeTutorial {
        private final ConfigSnapshot.WebSettings.EditModeTutorialSettings settings;

        public EditModeTutorial(ConfigSnapshot.WebSettings.EditModeTutorialSettings settings) {
            this.settings = settings;
        }

        public boolean isEnabled() {
            return settings.getEnabled();
        }

        public SlideConfiguration getSlideConfiguration() {
            // A new SlideConfiguration on each call, over the same slide settings object.
            return new SlideConfiguration(settings.getEditModeTutorialSlide());
        }
    }

    /** The tutorial's slide over the list: its close button and its look. */
    public static class SlideConfiguration {
        private final ConfigSnapshot.WebSettings.EditModeTutorialSettings.TutorialSlideSettings slideSettings;

        public SlideConfiguration(ConfigSnapshot.WebSettings.EditModeTutorialSettings.TutorialSlideSettings slideSettings) {
            this.slideSettings = slideSettings;
        }

        public boolean isCloseButtonEnabled() {
            // Read from the slide settings at each call.
            return slideSettings.getAddCloseOnEditModeTutorialSlide();
        }

        public ConfigSnapshot.WebSettings.EditModeTutorialSettings.TutorialSlideSettings getSlideSettings() {
            return slideSettings;
        }
    }

    // The texts the configuration gives by key, and the menu item that wears the "new" badge.
    private ru.pelraro.data.cache.ResourceMemcacheImpl resourceResolver =
            new ru.pelraro.data.cache.ResourceMemcacheImpl(new org.json.JSONObject());
    /**
     * An empty id with no badge until setPromoteItem.
     */
    private PromoteItem promoteItem = new PromoteItem("", false);

    /**
     * Starts over an empty JSONObject until setResourceResolver.
     */
    public ru.pelraro.data.cache.ResourceMemcacheImpl getResourceResolver() {
        return resourceResolver;
    }

    public void setResourceResolver(ru.pelraro.data.cache.ResourceMemcacheImpl resourceResolver) {
        this.resourceResolver = resourceResolver;
    }

    public PromoteItem getPromoteItem() {
        return promoteItem;
    }

    public void setPromoteItem(PromoteItem promoteItem) {
        this.promoteItem = promoteItem;
    }

    public static class PromoteItem {
        private final String xmlId;
        private final boolean badgeEnabled;

        public PromoteItem(String xmlId, boolean badgeEnabled) {
            this.xmlId = xmlId;
            this.badgeEnabled = badgeEnabled;
        }

        /** The entry name of the menu item's id. */
        public String getXmlId() {
            return xmlId;
        }

        public boolean isBadgeEnabled() {
            return badgeEnabled;
        }

        @Override
        public String toString() {
            // The id alone, so printing the item shows which menu entry it names.
            return xmlId;
        }
    }
}
