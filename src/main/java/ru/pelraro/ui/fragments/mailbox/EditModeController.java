/*
 * Listeners hear only real changes of the mode.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.ArrayList;
import java.util.List;

/** Whether a mail list is in edit mode, where clicks select its items. */
public class EditModeController {

    private final List<Listener> listeners = new ArrayList<>();
    private boolean editMode;

    public boolean isInEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Setting the mode it already has does nothing, so listeners never get the same value
        // twice in a row.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            // Looping over a copy lets a listener add listeners while it is being told without
            // breaking the loop. Listeners added during the loop are told from the next change on.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onEditModeChanged(editMode);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener {
        void onEditModeChanged(boolean editMode);
    }
}
