/*
 * Decides each time it is created whether to show a rate-the-app prompt, using counters kept in
 * default SharedPreferences. The counters are a launch count, a reference time in elapsedRealtime
 * units, and flags for seen, after-update and manual launch. Yes opens the store page, No starts
 * the feedback action, and Later does nothing. The view and the yes or no answers are logged.
 * resetLaunchState rearms the automatic prompt.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.uikit.dialog.AlertDialogHelper.AlertDialogBuilder;
import ru.pelraro.utils.safeutils.SafePackageManager;

public class RateAppDialog extends DialogFragment {

    public static RateAppDialog newInstance(boolean manualLaunch) {
        RateAppDialog dialog = new RateAppDialog();
        Bundle args = createArguments(manualLaunch);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The message and title are passed as string resource ids and read back with getInt in
     * onCreateDialog.
     */
    protected static Bundle createArguments(boolean manualLaunch) {
        Bundle args = new Bundle();
        args.putInt("extra_message", R.string.rate_dialog_message);
        args.putInt("extra_title", R.string.rate_dialog_title);
        args.putBoolean("extra_manual_launch", manualLaunch);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // Each creation counts as a launch, whether or not the dialog ends up showing.
        long launchCount = prefs.getLong("launch_count", 0L) + 1;
        editor.putLong("launch_count", launchCount);

        long dateFirstLaunch = prefs.getLong("platform_independent_date_firstlaunch", 0L);

        // elapsedRealtime restarts from zero at boot, so a stored time can be later than now. When
        // it is, the stored time is replaced by the difference: stored 5000 with now at 2000
        // becomes 3000.
        if (dateFirstLaunch > SystemClock.elapsedRealtime()) {
            dateFirstLaunch = dateFirstLaunch - SystemClock.elapsedRealtime();
            editor.putLong("platform_independent_date_firstlaunch", dateFirstLaunch);
        }

        // Zero means nothing was stored yet, so the current time becomes the reference point.
        if (dateFirstLaunch == 0L) {
            dateFirstLaunch = SystemClock.elapsedRealtime();
            editor.putLong("platform_independent_date_firstlaunch", dateFirstLaunch);
        }

        // On a show, the reference time resets to now, so the 180-day window counts from this
        // showing. The manual_launch key keeps its trailing space here, as it does in
        // isManualLaunch and resetLaunchState; all three must match exactly.
        if (shouldShowRateDialog(prefs, dateFirstLaunch, launchCount)) {
            setShowsDialog(true);
            editor.putLong("platform_independent_date_firstlaunch", SystemClock.elapsedRealtime());
            editor.putBoolean("saw_rate_dialog", true);
            editor.putBoolean("show_dialog_after_update", false);
            editor.putBoolean("manual_launch ", getArguments().getBoolean("extra_manual_launch"));
        } else {
            setShowsDialog(false);
            // When the dialog is not wanted, the fragment removes itself without showing anything.
            dismissAllowingStateLoss();
        }
        editor.apply();
    }

    @Analytics
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialogBuilder(getActivity())
                .setMessage(getArguments().getInt("extra_message"))
                .setTitle(getArguments().getInt("extra_title"))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Analytics
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                        ContextWrapper activity;
                        if (isAdded()) {
                            activity = getActivity();
                        } else {
                            activity = new AnalyticsAware();
                        }
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("Result", String.valueOf("yes"));
                        if (!(activity instanceof AnalyticsAware)) {
                            AnalyticsTracker.from(activity).logEvent("RateApp_Result", map);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Analytics
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFeedback();
                        ContextWrapper activity;
                        if (isAdded()) {
                            activity = getActivity();
                        } else {
                            activity = new AnalyticsAware();
                        }
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("Result", String.valueOf("No"));
                        if (!(activity instanceof AnalyticsAware)) {
                            AnalyticsTracker.from(activity).logEvent("RateApp_Result", map);
                        }
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing to do
                    }
                })
                .create()
                .getDialog();
        ContextWrapper activity;
        if (isAdded()) {
            activity = getActivity();
        } else {
            activity = new AnalyticsAware();
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!(activity instanceof AnalyticsAware)) {
            // RateApp_View is logged with an empty map each time the dialog is built.
            AnalyticsTracker.from(activity).logEvent("RateApp_View", map);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    private void sendFeedback() {
        startActivity(new Intent(getString(R.string.action_feedback)).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Checks run in order. A manual launch always shows. A stored manual flag blocks automatic
     * shows until resetLaunchState clears it. Fewer than 30 launches blocks. For example, with the
     * dialog already seen and 10 days since the reference time, it stays hidden unless the
     * after-update flag is set and the after-update interval has also passed. A dialog never seen,
     * with 30 launches, shows.
     */
    private boolean shouldShowRateDialog(SharedPreferences prefs, long dateFirstLaunch, long launchCount) {
        if (getArguments().getBoolean("extra_manual_launch")) {
            return true;
        }

        if (isManualLaunch(prefs)) {
            return false;
        }
        if (launchCount < 30L) {
            return false;
        }
        boolean hasSeenRateDialog = hasSeenRateDialog(prefs);
        boolean showDialogAfterUpdate = isShowDialogAfterUpdate(prefs);
        // 15552000000 ms is 180 days
        if (hasSeenRateDialog && SystemClock.elapsedRealtime() < dateFirstLaunch + 15552000000L
                && (!showDialogAfterUpdate || SystemClock.elapsedRealtime() < dateFirstLaunch
                + BaseSettingsActivity.getRateAfterUpdateInterval(getActivity().getApplicationContext()))) {
            return false;
        }
        return true;
    }

    private boolean hasSeenRateDialog(SharedPreferences prefs) {
        return prefs.getBoolean("saw_rate_dialog", false);
    }

    private boolean isShowDialogAfterUpdate(SharedPreferences prefs) {
        return prefs.getBoolean("show_dialog_after_update", false);
    }

    private boolean isManualLaunch(SharedPreferences prefs) {
        return prefs.getBoolean("manual_launch ", false);
    }

    private void openStore() {
        String packageName = getString(R.string.package_name);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // An empty list is given as the default result, so when nothing handles the market URI the
        // web fallback is used.
        List<ResolveInfo> activities = SafePackageManager.from(getActivity()).queryIntentActivities(marketIntent, 0).withDefault(Collections.<ResolveInfo>emptyList()).execute();
        if (activities.size() > 0) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } else {
            // Without a store handler, the https page is opened through a chooser limited to
            // browsable activities.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addCategory(Intent.CATEGORY_BROWSABLE), "Choose"));
        }
    }

    /**
     * Sets the count back to 0 so another 30 launches are needed, enables the after-update check,
     * and clears the manual flag that would otherwise block automatic shows.
     */
    public static void resetLaunchState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("launch_count", 0L);
        editor.putBoolean("show_dialog_after_update", true);
        editor.putBoolean("manual_launch ", false);
        editor.apply();
    }
}
