/*
 * Activity results reach subclasses through onFragmentResult. The parts of the screen get the
 * processor they hand accesses to from getAccessProcessor.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.view.View;

import ru.pelraro.lifecycle.AccessorHolder;
import ru.pelraro.ui.RequestCode;

/**
 * A mailbox screen whose parts hand it accesses to run (they wait while it is detached), and which
 * gets the answers of the dialogs it shows.
 */
public abstract class BaseMailboxFragment extends AbstractAccessFragment {

    public AccessorHolder getAccessProcessor() {
        // The processor is the pending store that the base class keeps.
        return getPendingStore();
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        // Every request result is passed on as a fragment result, so subclasses need to override
        // only onFragmentResult.
        onFragmentResult(code, resultCode, data);
    }

    /** The answer of a dialog or screen the fragment started for a result. */
    public void onFragmentResult(RequestCode from, int resultCode, Intent data) {
    }

    /** Loads its content again. */
    public void refresh() {
    }

    /** Its view, which it must have by now. */
    public View requireView() {
        View view = getView();
        if (view == null) {
            // Thrown before onCreateView and after onDestroyView, when getView returns null.
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }
}
