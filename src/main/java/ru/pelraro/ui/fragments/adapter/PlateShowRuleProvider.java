/*
 * Supplies the visibility rules for plates. getRules returns three rules: a good-or-excellent
 * connection check, a check that the current folder equals "0", and the rule from the subclass's
 * createRule. Subclasses base that last rule on build flags, share settings, stored settings and
 * profile flags, a permission variable, the plate's custom content, or the device's free accounts.
 * The static free-account helpers scan AccountManager accounts and keep valid emails not yet added
 * to the app. PlatePendingAction also uses them to prefill account setup.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.auth.LoginScreenFragment;
import ru.pelraro.auth.util.EmailUtils;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.variable.PermissionVariable;
import ru.pelraro.logic.plates.AndRule;
import ru.pelraro.logic.plates.ConditionsRule;
import ru.pelraro.logic.plates.ConnectionQualityRule;
import ru.pelraro.logic.plates.ConstantRule;
import ru.pelraro.logic.plates.CustomPlate;
import ru.pelraro.logic.plates.CustomPlateContentRule;
import ru.pelraro.logic.plates.LinkTextRule;
import ru.pelraro.logic.plates.OrRule;
import ru.pelraro.logic.plates.PlateRule;
import ru.pelraro.logic.plates.SocialShareType;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.SafePackageManager;

@LogConfig(logLevel = Level.D, logTag = "PlateShowRuleProvider")
public abstract class PlateShowRuleProvider {

    private static final Log log = Log.getLog(PlateShowRuleProvider.class);

    /**
     * True only for builds that are not custom, OEM or carrier builds.
     */
    protected boolean isStandardBuild() {
        return !(AppUtils.isCustomBuild() || AppUtils.isOemBuild() || AppUtils.isCarrierBuild());
    }

    protected boolean isSocialAppAvailable() {
        // Test builds always qualify. Otherwise the Facebook invite dialog must be showable, and
        // share locale, share region or custom build must hold.
        return AppUtils.isTestBuild() || (AppInviteDialog.canShow() && (AppUtils.isShareLocale() || AppUtils.isShareRegion() || AppUtils.isCustomBuild()));
    }

    private static boolean hasAccount(Context context, String accName) {
        // Checks whether the app's own account type already holds this name.
        return LoginScreenFragment.hasAccount(context, accName, "com.my.mail");
    }

    private static boolean canHandleSharePackage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(pkg);
        // resolveActivity falls back to null, so a failed lookup counts as no handler.
        ComponentName resolvedComponent = (ComponentName) SafePackageManager.from(context).resolveActivity(intent).withDefault(null).get();
        return resolvedComponent != null;
    }

    // The first operand is always true, so every domain passes
    private static boolean isAllowedDomain(String login) {
        return "com.my.mail".contains("com.my.mail") || !EmailUtils.getDomain(login).equalsIgnoreCase("provider.example");
    }

    public static Set<String> getFreeEmailAccounts(Context context) {
        // Reads every account on the device, of any type, and keeps the free ones.
        AccountManager am = AccountManager.get(context.getApplicationContext());
        final Account[] unmodifiableAccounts = am.getAccounts();
        log.d("unmodifiableAccounts = " + Arrays.toString(unmodifiableAccounts));
        Set<String> emails = filterFreeAccounts(context, unmodifiableAccounts);
        log.d("getFreeEmailAccounts = " + emails);
        return emails;
    }

    public static Set<String> getFreeGoogleAccounts(Context context) {
        AccountManager am = AccountManager.get(context.getApplicationContext());
        // Restricts the scan to accounts of the com.google type.
        final Account[] unmodifiableAccounts = am.getAccountsByType("com.google");
        Set<String> emails = filterFreeAccounts(context, unmodifiableAccounts);
        log.d("getFreeGoogleAccounts = " + emails);
        return emails;
    }

    @NonNull
    private static Set<String> filterFreeAccounts(Context context, Account[] unmodifiableAccounts) {
        // Copies into an ArrayList because the Arrays.asList view is fixed-size and
        // CollectionUtils.filter removes elements in place.
        List<Account> googleAccounts = new ArrayList<Account>(Arrays.asList(unmodifiableAccounts));
        CollectionUtils.filter(googleAccounts, new FreeAccountPredicate(context));
        // Maps accounts to their names; the HashSet then collapses equal names, so the same
        // address under two account types counts once.
        Collection<String> emails = CollectionUtils.collect(googleAccounts, new AccountToEmailTransformer());
        return new HashSet<String>(emails);
    }

    /**
     * Returns a fixed-size list built fresh on each call, so createRule runs every time.
     */
    public final Collection<PlateRule> getRules(Plate plate) {
        return Arrays.<PlateRule>asList(new OrRule(new ConnectionQualityRule(ConnectionQuality.GOOD), new ConnectionQualityRule(ConnectionQuality.EXCELLENT)),
                new ConditionsRule(Collections.singletonList(new Condition("/folders/current_folder", Condition.Clause.EQUAL, "0"))),
                createRule(plate));
    }

    /**
     * Subclass hook that produces the plate-specific third rule.
     */
    protected abstract PlateRule createRule(Plate plate);

    private static class AccountToEmailTransformer implements Transformer {

        @Override
        public Object transform(Object input) {
            return getAccountName((Account) input);
        }

        public String getAccountName(Account a) {
            return a.name;
        }
    }

    private static class FreeAccountPredicate implements Predicate {
        private final Context context;

        public FreeAccountPredicate(Context context) {
            this.context = context;
        }

        @Override
        public boolean evaluate(Object object) {
            return isFreeAccount((Account) object);
        }

        /**
         * An account is free when it is a valid email, is not already an account of the app, and
         * passes isAllowedDomain.
         */
        public boolean isFreeAccount(Account acc) {
            String accName = acc.name;
            boolean validEmail = LoginScreenFragment.isValidEmail(accName);
            boolean hasAccount = hasAccount(context, accName);
            log.d("acc = " + acc + " accName = " + accName);
            log.d("acc = " + acc + " validEmail = " + validEmail);
            log.d("acc = " + acc + " hasAccount = " + hasAccount);
            return validEmail && !hasAccount && isAllowedDomain(accName);
        }
    }

    public static class SocialShareRuleProvider extends PlateShowRuleProvider{

        @Override
        public PlateRule createRule(Plate plate) {
            // ConstantRule receives a boolean computed here, so later locale or region changes do
            // not affect this rule instance.
            return new ConstantRule(AppUtils.isShareLocale() || AppUtils.isShareRegion() || AppUtils.isCustomBuild());
        }

    }

    public static class SocialAppInstalledRuleProvider extends PlateShowRuleProvider {

        @Override
        public PlateRule createRule(final Plate plate) {
            return new PlateRule() {
                @Override
                public boolean isVisible(Context context) {
                    // Unlike the constant rules, this is evaluated on every isVisible call. It
                    // requires share locale or region, plus an app in the label's package that
                    // handles plain-text ACTION_SEND.
                    return (AppUtils.isShareLocale() || AppUtils.isShareRegion())
                            && PlateShowRuleProvider.canHandleSharePackage(context, SocialShareType.create(plate.getLabel()).getPkg());
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    public static class SocialAppRuleProvider extends PlateShowRuleProvider {

        @Override
        public PlateRule createRule(Plate plate) {
            // Fixed at rule creation from isSocialAppAvailable.
            return new ConstantRule(isSocialAppAvailable());
        }
    }

    public static class SettingsRuleProvider extends PlateShowRuleProvider {

        @Override
        public PlateRule createRule(final Plate plate) {
            return new PlateRule() {
                @Override
                public boolean isVisible(Context context) {
                    // Hidden once SettingsPlateAction has marked the settings action done.
                    return !BaseSettingsActivity.isSettingsActionDone(context);
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    public static class ProfileRuleProvider extends PlateShowRuleProvider {

        @Override
        public PlateRule createRule(final Plate plate) {
            return new PlateRule() {
                @Override
                public boolean isVisible(Context context) {
                    // Hidden once the profile action is marked done.
                    return !BaseSettingsActivity.isProfileActionDone(context);
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    public static class GoogleAccountRuleProvider extends PlateShowRuleProvider {

        @Override
        public PlateRule createRule(final Plate plate) {
            return new PlateRule() {
                @Override
                public boolean isVisible(Context context) {
                    // Visible while at least one Google account has not yet been added; the device
                    // accounts are re-read on every call.
                    return !getFreeGoogleAccounts(context.getApplicationContext()).isEmpty();
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    public static class FreeAccountRuleProvider extends PlateShowRuleProvider {

        @Override
        public PlateRule createRule(final Plate plate) {
            return new PlateRule() {
                @Override
                public boolean isVisible(Context context) {
                    // Uses accounts of every type, the same set that AddFreeAccountPlateAction
                    // later filters by domain.
                    return !getFreeEmailAccounts(context).isEmpty();
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    public static class DefaultRuleProvider extends PlateShowRuleProvider {

        @Override
        protected PlateRule createRule(Plate plate) {
            // Shown only on standard builds, with the value fixed when the rule is created.
            return new ConstantRule(isStandardBuild());
        }
    }

    public static class PermissionRuleProvider extends PlateShowRuleProvider {
        private Permission permission;

        public PermissionRuleProvider(Permission permission) {
            this.permission = permission;
        }

        @Override
        public PlateRule createRule(Plate plate) {
            // Visible while the permission variable at this path equals the string "false".
            return new ConditionsRule(Collections.singletonList(new Condition(PermissionVariable.pathFor(permission), Condition.Clause.EQUAL, "false")));
        }
    }

    public static class CompositeRuleProvider extends PlateShowRuleProvider {

        @Override
        protected PlateRule createRule(Plate plate) {
            // Combines rules over the plate's custom info, its content and its link text in an
            // AndRule.
            return new AndRule(new CustomPlate(plate.getCustomInfo()),
                    new CustomPlateContentRule(plate.getCustomInfo()),
                    new LinkTextRule(plate.getLinkText()));
        }
    }

    /**
     * Its plate-specific rule always reports visible and ignores events.
     */
    public static class AlwaysShowRuleProvider extends PlateShowRuleProvider {

        @Override
        protected PlateRule createRule(Plate plate) {
            return new PlateRule() {
                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }

                @Override
                public boolean isVisible(Context context) {
                    return true;
                }
            };
        }
    }
}
