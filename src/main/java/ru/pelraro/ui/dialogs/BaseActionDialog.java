/*
 * Runs its action in onCreate without showing any window. An instance restored with saved state
 * skips the action, so it is not repeated after recreation.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.lifecycle.AccessorHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;

/** A dialog without a window of its own that performs its action once, when it is first added. */
public abstract class BaseActionDialog extends BaseDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        if (savedInstanceState == null) {
            onPerformAction();
        }
    }

    protected abstract void onPerformAction();

    public AccessorHolder getAccessProcessor() {
        return getAccessorDelegate();
    }

    /**
     * Looked up from the current context on each call.
     */
    public CommonDataManager getDataManager() {
        return CommonDataManager.from(getContext());
    }
}
