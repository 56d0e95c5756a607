/*
 * Welcome screen shown before sign-in, with an icon and buttons that lead to authorization or
 * registration. A WelcomeContract presenter is built in onCreate, and once the view exists it is
 * asked to update the icon. It calls back into applyIconType with the configured type, and back
 * presses go to the presenter, which calls finishActivity. The host activity is used as an
 * ActionBarController to hide the action bar while the screen is started, and as an AuthNavigator
 * for sign-in. Registration is opened through an intent. Each click and each start also sends an
 * analytics event, but only while the fragment is added.
 */
package ru.pelraro.ui.auth.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.auth.ActionBarController;
import ru.pelraro.auth.AuthIntentUtils;
import ru.pelraro.auth.AuthNavigator;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "MailRuWelcomeLoginFragment")
public class WelcomeLoginFragment extends Fragment implements BaseToolbarActivity.ToolbarCallback, WelcomeContract.WelcomeView {

    private static final Log log = Log.getLog(WelcomeLoginFragment.class);

    /**
     * Assigned in onCreateView. applyIconType dereferences both, so it must not run before the
     * view has been created.
     */
    protected ImageView icon;
    protected FrameLayout iconContainer;
    /**
     * Created in onCreate, before any view callback can use it.
     */
    protected WelcomeContract presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_login_fragment, container, false);
        iconContainer = (FrameLayout) view.findViewById(R.id.icon_container);
        icon = (ImageView) iconContainer.findViewById(R.id.icon);
        // The icon click is only tracked and opens nothing.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackIconClick();
            }
        });
        view.findViewById(R.id.start_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged first, then the host is asked to show sign-in.
                trackStartAuth();
                openAuthorization();
            }
        });
        view.findViewById(R.id.start_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackStartRegistration();
                openRegistration();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has set icon and iconContainer, which the presenter's
        // callback into applyIconType needs.
        presenter.updateIcon();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar is hidden for as long as the screen is started and shown again in onStop,
        // so these two calls must stay paired.
        CastUtils.cast(getActivity(), ActionBarController.class).hideActionBar();
        trackShown();
    }

    @Override
    public void onStop() {
        super.onStop();
        CastUtils.cast(getActivity(), ActionBarController.class).showActionBar();
    }

    @Override
    public boolean onBackPressed() {
        // Back always ends the welcome flow: the presenter asks this view to finish the activity,
        // and true is returned.
        presenter.closeWelcome();
        return true;
    }

    @Override
    public void applyIconType(IconType iconType) {
        Context context = getContext();
        // Without a context the colour resource cannot be resolved, so the icon is left as it is.
        if (context == null) {
            log.e("Context is null");
            return;
        }
        // Types that need a container background get contrast_primary behind the icon and a
        // visible white arc. Other types get a transparent container with the arc set to GONE.
        boolean isNeedContainerIconBg = iconType.isNeedContainerIconBg();
        int color = isNeedContainerIconBg ? ContextCompat.getColor(context, R.color.contrast_primary) : Color.TRANSPARENT;
        iconContainer.setBackgroundColor(color);
        iconContainer.findViewById(R.id.white_arc)
                .setVisibility(isNeedContainerIconBg ? View.VISIBLE : View.GONE);
        icon.setImageResource(iconType.getResId());

    }

    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Subclasses can override this to supply another WelcomeContract. The default one comes from
     * the PresenterFactory that the Locator finds for this context.
     */
    protected WelcomeContract createPresenter() {
        return Locator.from(getContext()).locate(PresenterFactory.class).createWelcomePresenter(this, getContext());
    }

    protected void openRegistration() {
        if (getActivity() == null) {
            log.e("Activity is null");
            return;
        }
        // The registration screen is reached through an intent with a fixed action, limited by
        // setPackage to this app's own package. The proxy_auth_restore_params extra of the
        // activity's intent is handed to copyExtra for the new intent.
        Intent intent = new Intent();
        intent.setAction("ru.pelraro.auth.REGISTRATION");
        AuthIntentUtils.copyExtra(intent, getActivity().getIntent().getExtras(), "proxy_auth_restore_params");
        intent.setPackage(getActivity().getApplicationContext().getPackageName());
        // The request is started from the activity, not from the fragment, so the result with code
        // 3466 goes to the activity's onActivityResult.
        getActivity().startActivityForResult(intent, 3466);
    }

    protected void openAuthorization() {
        if (getActivity() == null) {
            log.e("Activity is null");
            return;
        }
        // Navigation to sign-in is left to the host activity, used as an AuthNavigator.
        CastUtils.cast(getActivity(), AuthNavigator.class).showAuthorization();
    }

    @Analytics
    private void trackIconClick() {
        // While the fragment is added, the activity is the event source. Otherwise an
        // AnalyticsAware instance is chosen, which fails the check below, so a detached fragment
        // sends nothing.
        ContextWrapper analyticsSource = isAdded() ? getActivity() : new AnalyticsAware();
        // The event carries no parameters; the empty map only satisfies trackEvent.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(analyticsSource instanceof AnalyticsAware)) {
            AnalyticsTracker.from(analyticsSource).trackEvent("WelcomeLogin_On_Image_Click_Action", params);
        }
    }

    @Analytics
    private void trackStartAuth() {
        // Uses the same source rule as trackIconClick; only the event name differs.
        ContextWrapper analyticsSource = isAdded() ? getActivity() : new AnalyticsAware();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(analyticsSource instanceof AnalyticsAware)) {
            AnalyticsTracker.from(analyticsSource).trackEvent("WelcomeLogin_Start_Auth_Action", params);
        }
    }

    @Analytics
    private void trackStartRegistration() {
        // Uses the same source rule as trackIconClick; only the event name differs.
        ContextWrapper analyticsSource = isAdded() ? getActivity() : new AnalyticsAware();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(analyticsSource instanceof AnalyticsAware)) {
            AnalyticsTracker.from(analyticsSource).trackEvent("WelcomeLogin_Start_Registration_Action", params);
        }
    }

    @Analytics
    private void trackShown() {
        // Called from onStart, so the view event is sent on every start while the fragment is
        // added.
        ContextWrapper analyticsSource = isAdded() ? getActivity() : new AnalyticsAware();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(analyticsSource instanceof AnalyticsAware)) {
            AnalyticsTracker.from(analyticsSource).trackEvent("WelcomeLogin_Shown_View", params);
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
