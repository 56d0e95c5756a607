/*
 * The screen drives it through show and hide calls, back presses, and saving and restoring its
 * state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcelable;
import android.support.annotation.NonNull;

/** Shows the letter's content or its placeholder while the content loads, as the screen shows and hides. */
interface ImagePresenter {

    void register();

    /** False when back was not consumed. */
    boolean onBackPressed();

    void onHide();

    void onShow();

    Parcelable onSaveInstanceState();

    void restoreState(@NonNull Parcelable state);
}
