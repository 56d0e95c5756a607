/*
 * Binds each plate kind to a rule provider and up to three actions. Each enum constant creates
 * these once and shares them for the life of the process. Callers get the rule provider to decide
 * whether to show the plate and run the primary, secondary or tertiary action for the matching
 * button.
 */
package ru.pelraro.logic.plates;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction.ButtonPlateAction;
import ru.pelraro.ui.fragments.adapter.PlateShowRuleProvider;

/**
 * The kinds of plates of the message list: what decides that one shows and what its primary,
 * secondary and tertiary actions do. A custom plate takes its buttons from its custom info.
 */
public enum PlateType {
    /**
     * Only CUSTOM passes all four arguments, so it is the only kind with a tertiary action, the
     * close-button action.
     */
    CUSTOM(new PlateShowRuleProvider.CompositeRuleProvider(), ButtonPlateAction.createPrimaryButtonAction(),
            ButtonPlateAction.createSecondaryButtonAction(), ButtonPlateAction.createCloseButtonAction()),
    SHARE(new PlateShowRuleProvider.SocialAppInstalledRuleProvider(), new PlatePendingAction.SharePlateAction()),
    FACEBOOK_INVITE(new PlateShowRuleProvider.SocialAppRuleProvider(), new PlatePendingAction.FacebookInvitePlateAction()),
    GOOGLE_INVITE(new PlateShowRuleProvider.SocialShareRuleProvider(), new PlatePendingAction.AppInvitePlateAction()),
    /**
     * THREADS and BETA share the default rule provider but run different primary actions.
     */
    THREADS(new PlateShowRuleProvider.DefaultRuleProvider(), new PlatePendingAction.ThreadsPlateAction()),
    /**
     * The rule provider and the action both take Permission.READ_CONTACTS, so the show check and
     * the action deal with the same permission.
     */
    CONTACTS_PERMISSION(new PlateShowRuleProvider.PermissionRuleProvider(Permission.READ_CONTACTS),
            new PlatePendingAction.PermissionPlateAction(Permission.READ_CONTACTS)),
    BETA(new PlateShowRuleProvider.DefaultRuleProvider(), new PlatePendingAction.BetaTestingPlateAction()),
    GOOGLE_ACCOUNT(new PlateShowRuleProvider.GoogleAccountRuleProvider(), new PlatePendingAction.AddGoogleAccountPlateAction()),
    FREE_ACCOUNT(new PlateShowRuleProvider.FreeAccountRuleProvider(), new PlatePendingAction.AddFreeAccountPlateAction()),
    SETTINGS(new PlateShowRuleProvider.SettingsRuleProvider(), new PlatePendingAction.SettingsPlateAction()),
    FEEDBACK(new PlateShowRuleProvider.AlwaysShowRuleProvider(), new PlatePendingAction.FeedbackPlateAction());

    private final PlateShowRuleProvider ruleProvider;
    private final PlatePendingAction primaryAction;
    private final PlatePendingAction secondaryAction;
    private final PlatePendingAction tertiaryAction;

    /**
     * Two-argument kinds get a NoOpPlateAction as secondary and null as tertiary. For example,
     * SHARE.getSecondaryAction() does nothing and SHARE.getTertiaryAction() returns null, so
     * callers must check for null.
     */
    PlateType(PlateShowRuleProvider ruleProvider, PlatePendingAction primaryAction) {
        this(ruleProvider, primaryAction, new PlatePendingAction.NoOpPlateAction(), null);
    }

    PlateType(PlateShowRuleProvider ruleProvider, PlatePendingAction primaryAction, PlatePendingAction secondaryAction,
              PlatePendingAction tertiaryAction) {
        this.ruleProvider = ruleProvider;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.tertiaryAction = tertiaryAction;
    }

    public PlateShowRuleProvider getRuleProvider() {
        return ruleProvider;
    }

    public PlatePendingAction getPrimaryAction() {
        return primaryAction;
    }

    public PlatePendingAction getSecondaryAction() {
        return secondaryAction;
    }

    public PlatePendingAction getTertiaryAction() {
        // Null for every kind except CUSTOM.
        return tertiaryAction;
    }
}
