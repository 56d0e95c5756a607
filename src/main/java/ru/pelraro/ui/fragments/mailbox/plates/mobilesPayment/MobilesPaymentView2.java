/*
 * Extends the plate contract for mobile payments with an enable switch on the view and controls
 * that render a view model or an error string.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

public interface MobilesPaymentView2 extends PlateView {
    void setPaymentEnabled(boolean enabled);

    public interface MobilesPaymentControls extends PlateControls {

        void showPaymentInfo(MobilesPaymentViewModel mobilesPaymentInfo);

        void showPaymentError(String string);
    }
}
