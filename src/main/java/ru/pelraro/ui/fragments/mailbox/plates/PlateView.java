/*
 * Declares the contract every mailbox plate implements: a lifecycle (appear, disappear, refresh,
 * release) with state saved to and restored from a Bundle, a PlateControls part handed out by
 * getControls for showing actions and messages, and a PlateData part exposing payment id and
 * metadata.
 */
package ru.pelraro.ui.fragments.mailbox.plates;

import android.os.Bundle;
import android.support.annotation.StringRes;

import ru.pelraro.logic.content.MailPaymentsMeta;

public interface PlateView {

    void release();

    void clear();

    void onAppear();

    void onDisappear();

    String getPlateTitle();

    String getPlateUrl();

    void refresh();

    void onPlateShown();

    void onPlateClosed();

    void hidePlate();

    void update();

    PlateControls getControls();

    void saveState(Bundle bundle);
    void restoreState(Bundle bundle);

    /**
     * The payment metadata comes in as an argument, so the check can run on any meta passed in,
     * not only the plate's own.
     */
    boolean isPaymentAvailable(MailPaymentsMeta paymentsMeta);

    interface PlateControls {
        void showAction();

        void showMessage(String message);
        void showMessageRes(@StringRes int messageId);

        void hideAction();

        void reset();
        boolean isEnabled();
        boolean isVisible();
    }

    interface PlateData {
        String getPaymentId();
        MailPaymentsMeta getPaymentsMeta();
        void onPaymentClick();
    }
}
