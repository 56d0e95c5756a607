/*
 * Defines the actions a plate can trigger. Each subclass implements execute(activity, plate) and
 * reads what it needs from the plate, such as its label, action URL, emails, custom buttons or ads
 * statistics. Most actions launch an intent, dialog or account flow from the activity, and
 * CompositePlateAction chains several in order. ButtonPlateAction is the involved one: it picks a
 * custom button and, when the plate has ads statistics, sends them and waits for a sync. It then
 * lets ButtonActionHandler deliver an explicit intent, run a custom action or resolve the button
 * URL through the Navigator.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.my.mail.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.server.ServerRequest;
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.ListenerHolder;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.NavigationObserver;
import ru.pelraro.logic.navigation.NavigationTarget;
import ru.pelraro.logic.navigation.Navigator;
import ru.pelraro.logic.plates.CustomPlateButtonAction;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.SocialShareType;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.RequestFlags;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.utils.UriUtils;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ReportExtra;
import ru.pelraro.util.reporter.Reporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.SafePackageManager;

@LogConfig(logLevel = Level.D, logTag = "PlatePendingAction")
public abstract class PlatePendingAction {

    /**
     * Shared by the nested actions; AddFreeAccountPlateAction logs each step of its account
     * filtering through it.
     */
    public static final Log log = Log.getLog(PlatePendingAction.class);

    public abstract void execute(FragmentActivity activity, Plate plate);

    /**
     * Parent whose execute does nothing; subclasses call super.execute first, so anything added
     * here would run before each of them.
     */
    abstract static class BasePlateAction extends PlatePendingAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
        }
    }

    public static class CompositePlateAction extends BasePlateAction {

        private final List<PlatePendingAction> actions;

        /**
         * Arrays.asList wraps the varargs array, so the list is fixed-size and keeps the order the
         * actions were passed in; with no arguments, execute does nothing.
         */
        public CompositePlateAction(PlatePendingAction... actions) {
            this.actions = Arrays.asList(actions);
        }

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            // There is no exception handling, so an action that throws stops every action after
            // it.
            for (PlatePendingAction action : actions) {
                action.execute(activity, plate);
            }
        }
    }

    /**
     * Inherits the empty execute of EmptyPlateAction, so its only effect is sending the plate's
     * ads statistics.
     */
    public static class ProcessPlateAction extends EmptyPlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // Builds a statistics request from this plate's ads data and sends it without
            // attaching a listener, so nothing here waits for it to finish.
            CommonDataManager.from(activity).getAdsManager().forStatistics(plate.getAdsStatistics()).prepareAll().send();
        }
    }

    public static class AppInvitePlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // The title, message, logo and analytics id all come from string resources; only the
            // deep link below is a fixed URI.
            Intent shareIntent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.google_invite_dlg_title))
                    .setMessage(activity.getString(R.string.google_invite_dlg_msg))
                    .setDeepLink(Uri.parse("ru.pelraro.mailapp.SplashScreenActivity://login"))
                    .setCustomImage(Uri.parse(activity.getString(R.string.google_invite_logo_url)))
                    .setGoogleAnalyticsTrackingId(activity.getString(R.string.ga_trackingId))
                    .build();

            // Started for result, so the outcome reaches the activity's onActivityResult under the
            // GOOGLE_SHARE request code.
            activity.startActivityForResult(shareIntent, RequestCode.GOOGLE_SHARE.id());
        }
    }

    public static class SharePlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);

            // Falls back to the share link resource when the plate has no action; the chosen URL
            // is then formatted into the share message resource.
            final String url = plate.getAction() != null ? plate.getAction() : activity.getString(R.string.intent_share_link_url);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.intent_share_msg_text, url));
            intent.setType("text/plain");
            // Restricts the share to the package mapped from the plate label, so the chooser
            // offers only that app's targets.
            intent.setPackage(SocialShareType.create(plate.getLabel()).getPkg());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.intent_share_button_ok)));
        }
    }

    public static class FacebookInvitePlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // Shows the Facebook app invite dialog with the app link and preview image from
            // resources; the plate itself is not read.
            AppInviteDialog.show(activity, new AppInviteContent.Builder()
                    .setApplinkUrl(activity.getString(R.string.fb_invite_applink))
                    .setPreviewImageUrl(activity.getString(R.string.fb_invite_logo_url))
                    .build());
        }
    }

    /**
     * Extends PlatePendingAction directly rather than BasePlateAction and does nothing at all.
     */
    public static class NoOpPlateAction extends PlatePendingAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            //do nothing
        }
    }

    public static class BetaTestingPlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            openBetaTesting(activity);
        }

        private void openBetaTesting(FragmentActivity activity) {
            // Builds the store testing page address from this app's own package name and opens it
            // through ChromeTabsLauncher.
            String url = "https://play.google.com/apps/testing/" + activity.getPackageName();
            ChromeTabsLauncher.forUrl(url).launch(activity);
        }
    }

    public static class AddGoogleAccountPlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            addGoogleAccount(activity);
        }

        private void addGoogleAccount(FragmentActivity activity) {
            Bundle params = new Bundle();
            // Google accounts on the device that are valid emails and not yet added to the app, as
            // computed by PlateShowRuleProvider.
            Set<String> accounts = PlateShowRuleProvider.getFreeGoogleAccounts(activity);
            // Only a single, unambiguous candidate is prefilled; with zero or several accounts the
            // flow starts without a login.
            if (accounts.size() == 1) {
                params.putString("add_account_login", accounts.iterator().next());
                params.putBoolean("is_login_existing_account", false);
            }
            // Unlike the free-account path, the account type and service keys are set whatever the
            // candidate count. The cast below requires the application object to be a
            // MailApplication.
            params.putString("mailru_accountType", ru.pelraro.auth.Authenticator.Type.OAUTH.toString());
            params.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.GOOGLE.getService());
            ((MailApplication) activity.getApplicationContext()).getAccountManagerWrapper().addAccount("com.my.mail", "ru.pelraro", null, params, activity, null, null);
        }
    }

    public static class AddFreeAccountPlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            addFreeAccount(activity, plate);
        }

        private void addFreeAccount(FragmentActivity activity, Plate plate) {
            // plate.getEmails() supplies domains to match against, and it must not be null because
            // buildAccountBundle reads it for logging.
            Bundle bundle = buildAccountBundle(activity, plate.getEmails());
            ((MailApplication) activity.getApplicationContext()).getAccountManagerWrapper()
                    .addAccount("com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }

        /**
         * Chooses add-account options from how many free accounts match the plate's domains, and
         * returns null when several match.
         */
        private Bundle buildAccountBundle(Context activity, List<String> domains) {
            log.d("domains : " + Arrays.toString(domains.toArray()));
            Set<String> freeEmailAccounts = PlateShowRuleProvider.getFreeEmailAccounts(activity);
            log.d("freeEmailAccounts : " + Arrays.toString(freeEmailAccounts.toArray()));
            // Copies into a new HashSet because CollectionUtils.filter removes non-matching
            // elements in place.
            Set<String> filtered = new HashSet<String>(freeEmailAccounts);
            CollectionUtils.filter(filtered, new DomainFilterPredicate(new HashSet<String>(domains)));
            log.d("filtered : " + Arrays.toString(filtered.toArray()));
            boolean mainCriteria = filtered.size() == 1;
            log.d("main criteria is ok : " + mainCriteria);
            Bundle bundle = null;
            if (mainCriteria) {
                bundle = new Bundle();
                final String login = filtered.iterator().next();
                bundle.putString("add_account_login", login);
                bundle.putBoolean("is_login_existing_account", false);
                // The auth type is derived from the login and the current auth type configuration,
                // and the service is looked up from the login as well.
                bundle.putString("mailru_accountType", Authenticator.getAuthType(login, null, ConfigurationRepository.from(activity).getConfiguration().getAuthTypeConfig()).toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.fromAccount(login).getService());
                log.d("Bundle : " + bundle);
            } else if (filtered.size() == 0) {
                bundle = new Bundle();
                bundle.putBoolean("skip_service_chooser", true);
                bundle.putString("mailru_accountType", ru.pelraro.auth.Authenticator.Type.DEFAULT.toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.OTHER.getService());
                log.d("Bundle : " + bundle);
            } else {
                log.d("Bundle : " + bundle);
            }

            return bundle;
        }

        /**
         * Keeps logins whose domain is in the plate's domain set.
         */
        private static class DomainFilterPredicate implements Predicate {

            private Set<String> domains;

            public DomainFilterPredicate(HashSet<String> domains) {
                this.domains = domains;
            }

            @Override
            public boolean evaluate(Object object) {
                return matchesDomain((String) object);
            }

            public boolean matchesDomain(String login) {
                // Takes the text after the last '@', and a login without '@' is compared whole.
                // The set lookup is case-sensitive, and an empty domain set accepts every login.
                String[] split = login.split("@");
                String domain = split[split.length - 1];
                return (domains.contains(domain) || domains.isEmpty());
            }
        }
    }

    public static class ThreadsPlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // Delegates to ThreadPreferenceActivity.updateThreadSetting with the application
            // context; the plate is not read.
            ThreadPreferenceActivity.updateThreadSetting(activity.getApplicationContext());
        }
    }

    public static class SettingsPlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // Marks the settings action done before launching, so SettingsRuleProvider hides this
            // plate even if startActivity then throws.
            BaseSettingsActivity.markSettingsActionDone(activity);
            String packageName = activity.getString(R.string.package_name);
            // Builds the launch intent for the package named by the package_name resource.
            final Intent intent = new ru.pelraro.logic.content.impl.PackageIntentFactory(activity).createIntent(packageName);
            activity.startActivity(intent);
        }
    }

    /**
     * Does nothing on its own; ProcessPlateAction builds on it.
     */
    public static class EmptyPlateAction extends PlatePendingAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {

        }
    }

    public static class FeedbackPlateAction extends BasePlateAction {

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            super.execute(activity, plate);
            // Implicit intent whose action comes from the action_feedback resource; startActivity
            // throws if no activity matches it.
            final Intent intent = new Intent(activity.getString(R.string.action_feedback));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
        }
    }

    /**
     * Requests the given permission through MailsFragment.PermissionRequester with request code 0,
     * without calling super or reading the plate. PermissionRuleProvider shows such plates while
     * the permission variable reads "false".
     */
    public static class PermissionPlateAction extends PlatePendingAction {
        private final Permission permission;

        public PermissionPlateAction(Permission permission) {
            this.permission = permission;
        }

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            new MailsFragment.PermissionRequester(activity).request(permission, 0);
        }
    }

    public static class ButtonPlateAction extends PlatePendingAction {

        private ButtonSelector selector;

        public ButtonPlateAction(ButtonSelector selector) {
            this.selector = selector;
        }

        @Override
        public void execute(FragmentActivity activity, Plate plate) {
            // Null when the plate has no custom info or no button at the chosen position, and then
            // nothing happens.
            CustomPlateInfo.Button button = selector.selectButton(plate);
            if (button != null) {
                // The plate's dismissible flag is passed as the handler's tracking switch. When it
                // is true, tracking parameters are appended to the button's intent URI or URL.
                ButtonActionHandler handler = new ButtonActionHandler(activity, plate, button, plate.isDismissible());
                // With no ads statistics the handler runs at once through the activity; otherwise
                // the statistics are sent first.
                if (plate.getAdsStatistics().isEmpty()) {
                    handler.setCallback(new NavigationTarget.ActivityHandler(activity));
                    handler.start();
                } else {
                    // A context-based callback is used on this path because the handler runs only
                    // after the statistics request and a later sync have both completed.
                    handler.setCallback(new NavigationTarget.ContextHandler(activity.getApplicationContext()));
                    CommonDataManager.from(activity).getAdsManager()
                            .forStatistics(plate.getAdsStatistics())
                            .withListener(new ButtonCompletionAction(activity.getApplicationContext(), handler))
                            .execute();
                }
            }
        }

        public static ButtonPlateAction createPrimaryButtonAction() {
            // Index 0 picks the first custom button.
            return new ButtonPlateAction(new IndexButtonSelector(0));
        }

        public static ButtonPlateAction createSecondaryButtonAction() {
            // Index 1 picks the second button, or nothing when the plate has only one.
            return new ButtonPlateAction(new IndexButtonSelector(1));
        }

        public static ButtonPlateAction createCloseButtonAction() {
            return new ButtonPlateAction(new CloseButtonSelector());
        }

        /**
         * Returns the plate's dedicated close button, or null when there is no custom info.
         */
        private static class CloseButtonSelector implements ButtonSelector {
            @Override
            public CustomPlateInfo.Button selectButton(Plate plate) {
                CustomPlateInfo customPlateInfo = plate.getCustomInfo();
                if (customPlateInfo != null) {
                    return customPlateInfo.getCloseButton();
                }
                return null;
            }
        }

        private static class IndexButtonSelector implements ButtonSelector {

            private final int index;

            public IndexButtonSelector(int index) {
                this.index = index;
            }

            @Override
            public CustomPlateInfo.Button selectButton(Plate plate) {
                CustomPlateInfo customPlateInfo = plate.getCustomInfo();
                if (customPlateInfo != null) {
                    // Bounds check: with one button and index 1, the test 1 > 1 fails and null is
                    // returned instead of throwing.
                    if (customPlateInfo.getButtons().size() > index) {
                        return customPlateInfo.getButtons().get(index);
                    }
                }
                return null;
            }
        }

        /**
         * Strategy that picks which custom button a ButtonPlateAction acts on; returning null
         * means no button.
         */
        public interface ButtonSelector {

            CustomPlateInfo.Button selectButton(Plate plate);
        }

        /**
         * Completion listener for the ads statistics request. On completion it requests a data
         * sync, and the handler starts only when that sync completes.
         */
        private static class ButtonCompletionAction extends ListenerHolder {

            private final Context context;
            private final ButtonActionHandler handler;

            public ButtonCompletionAction(Context context, ButtonActionHandler handler) {
                this.context = context;
                this.handler = handler;
            }

            @Override
            protected Object createListener() {
                return completionListener();
            }

            protected DataManager.OnCompleteListener completionListener() {
                return new DataManager.OnCompleteListener() {
                    @Override
                    public void onCompleted() {
                        // Uses the stored application context. The nested holder's listener calls
                        // handler.start, so navigation waits for both the statistics and the sync.
                        CommonDataManager.from(context).requestSync(new ListenerHolder() {
                            @Override
                            protected Object createListener() {
                                return completionListener();
                            }

                            protected DataManager.OnCompleteListener completionListener() {
                                return new DataManager.OnCompleteListener() {
                                    @Override
                                    public void onCompleted() {
                                        handler.start();
                                    }
                                };
                            }
                        });
                    }
                };

            }
        }

        /**
         * Turns the selected button's payload into one outcome: an explicit intent, a custom
         * action, or navigation to the payload URL.
         */
        private static class ButtonActionHandler {

            @NonNull
            private final FragmentActivity activity;
            @NonNull
            private final Plate plate;
            @NonNull
            private final CustomPlateInfo.Button button;
            @NonNull
            private final Context context;
            /**
             * When true, tracking query parameters are added to the intent data URI and to the
             * navigation URL.
             */
            private final boolean trackAdvertising;
            @Nullable
            private NavigationTarget.Handler callback;

            ButtonActionHandler(@NonNull FragmentActivity activity, @NonNull Plate plate, @NonNull CustomPlateInfo.Button button, boolean trackAdvertising) {
                this.activity = activity;
                this.plate = plate;
                this.button = button;
                this.trackAdvertising = trackAdvertising;
                this.context = activity.getApplicationContext();
            }

            void setCallback(@Nullable NavigationTarget.Handler callback) {
                this.callback = callback;
            }

            void start() {
                // The order of precedence is intent info, then a custom action, then the payload
                // URL. A payload with both intent info and a URL only delivers the intent.
                Intent intent = buildIntent();
                if (callback != null) {
                    if (intent != null) {
                        deliverIntent(intent);
                    } else {
                        if (hasCustomAction()) {
                            // Custom actions run with the plate and activity and never pass
                            // through the callback.
                            getCustomAction().execute(plate, activity);
                        } else {
                            // Resolves the URL asynchronously on the command scheduler, and
                            // NavigationObserver forwards the result to the callback.
                            Locator.from(context).locate(Navigator.class)
                                    .resolve(getUrlWithTracking())
                                    .observe(CommandContext.defaultScheduler(), new NavigationObserver(callback));
                        }
                    }
                }
            }

            private void deliverIntent(Intent intent) {
                // Intents that no activity can handle are reported under plate_intent with their
                // string form instead of being delivered.
                if (callback != null && canResolveIntent(intent)) {
                    callback.handle(intent);
                } else {
                    Reporter.from(context, "plate_intent").report("Wrong plate intent", ReportExtra.of(intent.toString()));
                }
            }

            private boolean canResolveIntent(Intent intent) {
                // Falls back to an empty list when the query yields nothing, so a failed query
                // counts as unresolvable.
                return !((List<?>) SafePackageManager.from(context).queryIntentActivities(intent, 0).withDefault(Collections.emptyList()).get()).isEmpty();
            }

            private boolean hasCustomAction() {
                return getCustomAction() != null;
            }

            private CustomPlateButtonAction getCustomAction() {
                // Requires the button to have a non-null payload.
                return button.getPayload().getAction();
            }

            private String getUrlWithTracking() {
                Uri uri = Uri.parse(button.getPayload().getUrl());
                return (trackAdvertising ? appendTrackingParams(uri, context) : uri).toString();
            }

            /**
             * Returns null when the payload has no intent info; each optional field is applied
             * only when it is non-empty.
             */
            private Intent buildIntent() {
                Intent intent = null;
                CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = button.getPayload().getIntentInfo();
                if (intentInfo != null) {
                    intent = new Intent(intentInfo.getAction());
                    if (!TextUtils.isEmpty(intentInfo.getUri())) {
                        Uri uri = Uri.parse(intentInfo.getUri());
                        intent.setData(trackAdvertising ? appendTrackingParams(uri, context) : uri);
                    }
                    if (!TextUtils.isEmpty(intentInfo.getCategory())) {
                        intent.addCategory(intentInfo.getCategory());
                    }
                    if (!TextUtils.isEmpty(intentInfo.getType())) {
                        intent.setType(intentInfo.getType());
                    }
                    if (!TextUtils.isEmpty(intentInfo.getComponentClassName())) {
                        // A component class given with an empty package is resolved against the
                        // fixed default package literal.
                        String componentPackage = TextUtils.isEmpty(intentInfo.getComponentPackage()) ? "com.my.mail" : intentInfo.getComponentPackage();
                        intent.setComponent(new ComponentName(componentPackage, intentInfo.getComponentClassName()));
                    }
                    // Every extra is put as a String value.
                    if (intentInfo.getExtras().size() > 0) {
                        for (Map.Entry<String, String> entry : intentInfo.getExtras().entrySet()) {
                            intent.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                }
                return intent;
            }

            private Uri appendTrackingParams(Uri uri, Context context) {
                Uri.Builder builder = new Uri.Builder();
                // Fills the builder with the platform-specific parameters of a track_adv server
                // request, then merges them into the URI through UriUtils.appendParams.
                new ServerRequest(context, "track_adv", new RequestFlags(false, false, true)).getPlatformSpecificParams(builder);
                return UriUtils.appendParams(uri, builder.build());
            }
        }
    }
}
