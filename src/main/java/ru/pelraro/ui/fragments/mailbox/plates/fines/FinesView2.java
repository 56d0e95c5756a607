/*
 * Extends the plate contract for fines: the view adds update, visibility and loaded notices, and
 * its controls render a view model, an error, photo URLs and retry.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines;

import java.util.List;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

public interface FinesView2 extends PlateView {

    void onFinesUpdated();

    void setFinesVisible(boolean visible);

    void onFinesLoaded();

    interface FinesControls extends PlateControls {

        void showFinesView(FinesViewModel finesViewModel);

        void setFinesEnabled(boolean enabled);

        void showFinesError(String text);

        void setPhotoUrls(List<String> photoUrls);

        /**
         * Takes two separate flags, so paying and declining can each be switched on or off alone.
         */
        void setFinesState(boolean readyToPay, boolean readyToDecline);

        void onRetryClick();
    }
}
