/*
 * Receiver is what an activity implements to get dialog answers when a dialog has no target
 * fragment.
 */
package ru.pelraro.ui.dialogs;

import android.content.Intent;

import ru.pelraro.ui.RequestCode;

/** A dialog whose answer goes to a receiver: its activity, or the screen that showed it. */
public interface ResultReceiverDialog {

    interface Receiver {
        void onDialogResult(RequestCode requestCode, int resultCode, Intent data);
    }
}
