/*
 * Adds Back routing and null-safe action bar toggling to the sign-in activities.
 */
package ru.pelraro.auth;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

/**
 * An activity of the sign-in flow with an action bar that its screens may hide; Back goes first to
 * the screen shown, when it is a {@link ToolbarCallback}.
 */
public class BaseToolbarActivity extends AppCompatActivity implements ActionBarController {

    /** A screen that handles Back itself. */
    public interface ToolbarCallback {

        /** True when the screen handled Back. */
        boolean onBackPressed();

        boolean isSwipeBackEnabled();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are checked from last to first, and only the first visible ToolbarCallback is
        // asked. With [A visible callback, B visible plain], B is skipped and A decides; if A
        // returns false, the loop stops and default Back runs.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible() && fragment instanceof ToolbarCallback) {
                if (((ToolbarCallback) fragment).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme provides no action bar, and hiding or showing
        // then does nothing.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
