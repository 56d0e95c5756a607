/*
 * Makes the drawer's option rows and is obtained through from(context). Each method wraps the
 * given action and a label from resources into a SectionItem with a fixed number. getItems returns
 * only the feedback row, as a new list on each call. The other rows go back to the caller one by
 * one, to place where it needs them. setFeedbackAction returns the factory, so it can be chained
 * before getItems.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

/** Makes the option rows of the drawer, each with the action its click runs. */
public class OptionItemInfoFactoryProvider {

    private final Context context;
    private Runnable feedbackAction;

    private OptionItemInfoFactoryProvider(Context context) {
        this.context = context;
    }

    public static OptionItemInfoFactoryProvider from(Context context) {
        return new OptionItemInfoFactoryProvider(context);
    }

    public FolderSectionListAdapter.SectionItem createLogoutItem(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 100, context.getString(R.string.logout));
    }

    public FolderSectionListAdapter.SectionItem createBonusItemInfo(Runnable action) {
        // Each row made here has its own number, in tens: 10 bonus, 20 cloud, 30 feedback, 40
        // settings and on up to 100 for log out, so no two share one.
        return new FolderSectionListAdapter.SectionItem(action, 10, context.getString(R.string.bonus_offline_toolbar_title));
    }

    public FolderSectionListAdapter.SectionItem createCloudItem(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 20, context.getString(R.string.cloud_title));
    }

    public FolderSectionListAdapter.SectionItem settingsInfo(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 40, context.getString(R.string.settings));
    }

    public FolderSectionListAdapter.SectionItem onlineBonusInfo(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 50, context.getString(R.string.option_online_bonus));
    }

    public FolderSectionListAdapter.SectionItem calendarInfo(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 60, context.getString(R.string.option_calendar));
    }

    public FolderSectionListAdapter.SectionItem cleanMasterInfo(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 70, context.getString(R.string.option_clean_master));
    }

    public FolderSectionListAdapter.SectionItem restoreAccessInfo(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 80, context.getString(R.string.option_restore_access));
    }

    public FolderSectionListAdapter.SectionItem fineInfo(Runnable action) {
        return new FolderSectionListAdapter.SectionItem(action, 90, context.getString(R.string.option_fines));
    }

    public OptionItemInfoFactoryProvider setFeedbackAction(Runnable action) {
        feedbackAction = action;
        return this;
    }

    /** The rows of the options section: feedback, once its action is set. */
    public List<FolderSectionListAdapter.SectionItem> getItems() {
        List<FolderSectionListAdapter.SectionItem> items = new ArrayList<>();
        // With no action set, the list is empty, so a section built from it shows no rows.
        if (feedbackAction != null) {
            items.add(new FolderSectionListAdapter.SectionItem(feedbackAction, 30, context.getString(R.string.feedback)));
        }
        return items;
    }
}
