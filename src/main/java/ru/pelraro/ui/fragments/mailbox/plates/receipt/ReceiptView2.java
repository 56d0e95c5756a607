/*
 * Extends the plate contract for receipts: ReceiptData adds a receipt id and a payment status
 * update on top of PlateData, and its controls render the receipt, its title, subtitle, info,
 * dialog and error, and handle retry and close.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt;

import android.support.annotation.StringRes;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

public interface ReceiptView2 extends PlateView {

    void onReceiptUpdated();

    void setReceiptVisible(boolean visible);

    interface ReceiptData extends PlateData {

        String getReceiptId();

        void updatePaymentStatus();

    }

    interface ReceiptControls extends PlateControls {

        /**
         * The flag lets the same receipt model be shown with or without its payment section.
         */
        void showReceipt(ReceiptViewModel receiptViewModel, boolean showPaymentBlock);

        void setReceiptEnabled(boolean enabled);

        void showReceiptDialog(String title, String message);

        void showReceiptTitle(String title);

        void showReceiptSubtitle(String subtitle);

        void showReceiptInfo(String title, String subtitle);

        void showReceiptError(String title);

        void onRetryClick();

        void onCloseClick();

        /**
         * The argument is a boxed Integer, so unlike showMessageRes in PlateControls it can be
         * given null.
         */
        void showMessageResId(@StringRes Integer title);
    }
}
