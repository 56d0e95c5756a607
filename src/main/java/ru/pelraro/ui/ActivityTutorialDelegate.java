/*
 * Decides whether to show the edit-mode tutorial, places it over the first row of the mail list
 * and reacts to the user's answer. init checks a configuration flag and a shared preference, then
 * waits for layout passes until the list has a row; showEditModeTutorial works out the avatar's
 * position relative to the content view and adds the tutorial fragment there. Every way of leaving
 * the tutorial goes through closeEditModeTutorial, which marks it done and removes the fragment by
 * tag, and accepting it also turns on edit mode in the mails fragment.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.tutorial.AvatarParams;
import ru.pelraro.ui.fragments.tutorial.AvatarsSize;
import ru.pelraro.ui.fragments.tutorial.controller.TutorialController;
import ru.pelraro.ui.fragments.tutorial.touch.EditModeTutorialFragment;

/**
 * The tutorials of the main screen: the edit-mode tutorial over a letter's avatar in the list, and
 * what the user does with it (the avatar's tap turns the list's edit mode on).
 */
public class ActivityTutorialDelegate implements TutorialDelegate, TutorialController,
        TutorialResolver.EditModeTutorialListener {

    static final String EDIT_MODE_TUTORIAL_TAG = "edit_mode_tutorial";
    private static final String PREF_EDIT_MODE_TUTORIAL_DONE = "edit_mode_tutorial_done";

    private final FragmentActivity activity;

    public ActivityTutorialDelegate(Activity activity) {
        // The cast requires a FragmentActivity, and any other activity fails here with
        // ClassCastException.
        this.activity = (FragmentActivity) activity;
    }

    /**
     * Called once the activity is created: when the configuration enables the edit-mode tutorial and
     * the user has not gone through it yet, it shows over the first row of the letters' list once
     * the list has one.
     */
    public void init() {
        if (!ConfigurationRepository.from(activity).getConfiguration().getEditModeTutorial().isEnabled()
                || PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_EDIT_MODE_TUTORIAL_DONE, false)) {
            return;
        }
        final View window = activity.getWindow().getDecorView();
        // Layout can finish before the list has any rows, so the listener stays registered until a
        // layout pass finds a child, then removes itself, so the tutorial is shown once.
        window.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup list = (ViewGroup) activity.findViewById(R.id.mails_list);
                if (list != null && list.getChildCount() > 0) {
                    window.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    showEditModeTutorial(list.getChildAt(0));
                }
            }
        });
    }

    /** Shows the edit-mode tutorial over the avatar at the start of the given row of the list. */
    public void showEditModeTutorial(View row) {
        int[] rowAt = new int[2];
        int[] contentAt = new int[2];
        row.getLocationInWindow(rowAt);
        activity.findViewById(android.R.id.content).getLocationInWindow(contentAt);
        // Both locations are window coordinates, so subtracting the content view's gives a point
        // inside android.R.id.content, where the fragment is added. For example, a row at (0,
        // 300), content at (0, 80) and padding of 16 left and 8 top give (16, 228).
        Point location = new Point(rowAt[0] - contentAt[0] + row.getPaddingLeft(), rowAt[1] - contentAt[1] + row.getPaddingTop());
        Bundle args = new Bundle();
        args.putParcelable("avatar_params", new AvatarParams(location, AvatarsSize.SMALL));
        Fragment tutorial = new EditModeTutorialFragment();
        tutorial.setArguments(args);
        // commitAllowingStateLoss lets the fragment be added without throwing even after the
        // activity's state has been saved.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tutorial, EDIT_MODE_TUTORIAL_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onTutorialAccepted() {
        closeEditModeTutorial();
        // The mails fragment is looked up by its tag, and if it is not attached, accepting only
        // closes the tutorial.
        MailsFragment mails = (MailsFragment) activity.getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails");
        if (mails != null) {
            mails.onEditClick();
        }
    }

    @Override
    public void onTutorialClosed() {
        closeEditModeTutorial();
    }

    @Override
    public void onTutorialDismissed() {
        closeEditModeTutorial();
    }

    private void closeEditModeTutorial() {
        // Marking the tutorial done before removing it means init never shows it again, however it
        // ended.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREF_EDIT_MODE_TUTORIAL_DONE, true).apply();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment tutorial = manager.findFragmentByTag(EDIT_MODE_TUTORIAL_TAG);
        if (tutorial != null) {
            manager.beginTransaction().remove(tutorial).commitAllowingStateLoss();
        }
    }
}
