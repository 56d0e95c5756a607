/*
 * Maps a newly shown fragment and an optional replacing variant to the view id of the toolbar
 * involved in the switch. A search fragment always maps to the search mass-operations toolbar. For
 * any other fragment, the bottom-app-bar feature flag decides whether the variant matters, and the
 * flag is read on every call. For the two known variants, the optional listener is told the
 * variant before the id is returned.
 */
package ru.pelraro.ui.fragments.view.toolbar.bottom;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.my.mail.R;

import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.ReplacingHiddenViewListener;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;

public class HiddenViewsIdProvider {
    private final Context context;

    public HiddenViewsIdProvider(Context context) {
        this.context = context;
    }

    // Returns -1 when the bottom app bar is enabled and no replacing variant is given
    public int getToolbarId(Fragment newFragment, ReplacingHiddenViewListener hiddenViewListener, ReplacingHiddenViewVariant replacingVariant) {
        int toolbarId;
        // This is checked before the feature flag, so search ignores both the flag and the variant
        // and never notifies the listener.
        if (newFragment instanceof SearchMailsFragment) {
            toolbarId = R.id.search_mass_operations_toolbar;
        } else if (isBottomBarEnabled()) {
            if (replacingVariant == ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD) {
                if (hiddenViewListener != null)
                    hiddenViewListener.onReplacingVariant(ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD);
                toolbarId = R.id.meta_threads_toolbar;
            } else if (replacingVariant == ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX) {
                if (hiddenViewListener != null)
                    hiddenViewListener.onReplacingVariant(ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
                toolbarId = R.id.coordinator_bottom_app_bar;
            } else
                toolbarId = -1;
        } else
            toolbarId = R.id.meta_threads_toolbar;
        return toolbarId;
    }

    private boolean isBottomBarEnabled() {
        return CommonDataManager.getInstance(context)
                .isEnabled(ContentFeature.BOTTOM_APP_BAR, context);
    }

    public enum ReplacingHiddenViewVariant {
        FROM_INBOX_TO_META_THREAD, FROM_META_THREAD_TO_INBOX
    }
}
