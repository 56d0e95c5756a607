/*
 * Adds only setResultTarget, which stores the target and code exactly as setTarget does, for
 * sendResult to use.
 */
package ru.pelraro.ui.dialogs;

import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/** A dialog that hands its answer to the screen that showed it, under the request code given. */
public abstract class ResultDialogFragment extends BaseDialogFragment {

    public void setResultTarget(Fragment target, RequestCode requestCode) {
        setTarget(target, requestCode);
    }
}
