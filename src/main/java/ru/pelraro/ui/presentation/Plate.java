/*
 * Describes a plate shown in the message list. It gives the key, type and location, texts either
 * as resource ids or resolved with a Context, rule items, optional custom info, advertising
 * statistics, its handler, linked emails and up to three pending actions. Callers can also check
 * whether the plate is interactive, dismissible or a newsletter, and can call dismiss.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.PlateRule;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;

public interface Plate extends EventsAcceptor {
    @NonNull
    String getKey();

    @DrawableRes
    int getIconResId();

    @NonNull
    Location getLocation();

    @StringRes
    int getTitleResId();

    @StringRes
    int getActionResId();

    @NonNull
    String getTitle(Context context);

    @Nullable
    String getLabel();
    void setItems(Collection<? extends PlateRule> items);

    @Nullable
    String getDescription();

    @Nullable
    String getFooter();

    @NonNull
    List<PlateRule> getItems();

    @Nullable
    String getAction();

    @Nullable
    CustomPlateInfo getCustomInfo();

    @NonNull
    String getSubtitle(Context context);

    @NonNull
    PlateType getType();

    @NonNull
    List<AdsStatistic> getAdsStatistics();

    @NonNull
    PlateHandler getPresenter();

    boolean isInteractive();

    @NonNull
    String getActionText(Context context);

    @NonNull
    String getLinkText();

    @NonNull
    List<String> getEmails();

    PlatePendingAction getPrimaryItem();

    PlatePendingAction getSecondaryItem();

    PlatePendingAction getTertiaryItem();

    boolean isDismissible();

    boolean isNewsletter();

    void dismiss();

    /**
     * The two places in the message list where a plate can appear: as a popup or as a header.
     */
    enum Location {
        MESSAGE_LIST_POPUP,
        MESSAGE_LIST_HEADER
    }

    /**
     * Callback for a chosen action; it receives the plate together with the pending action that
     * was picked.
     */
    interface PlateListener {
        void onPlateAction(Plate plate, PlatePendingAction pendingAction);
    }
}
