/*
 * Gives every dialog one way to return an answer. setTarget stores the request code's id as the
 * target request code, and sendResult hands the answer to the target fragment's onActivityResult,
 * or else to an activity that implements ResultReceiverDialog.Receiver.
 */
package ru.pelraro.ui.dialogs;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.BaseMailDialogFragment;

/** A dialog of the app that tells its answer to the screen that showed it. */
public class BaseDialogFragment extends BaseMailDialogFragment {

    public void setTarget(Fragment target, RequestCode requestCode) {
        setTargetFragment(target, requestCode.id());
    }

    /** Hands the answer to the target screen, or to the activity when there is none. */
    protected void sendResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        // With neither a target nor a receiving activity, the answer is dropped.
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        } else if (getActivity() instanceof ResultReceiverDialog.Receiver) {
            ((ResultReceiverDialog.Receiver) getActivity()).onDialogResult(RequestCode.from(getTargetRequestCode()), resultCode, data);
        }
    }

    protected void sendResult(int resultCode) {
        sendResult(resultCode, null);
    }

}
