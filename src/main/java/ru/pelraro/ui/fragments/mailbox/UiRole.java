/*
 * Maps each mass-operations toolbar role to a single call on the toolbar's listener, so the
 * toolbar can run a button's action through its role. Each constant overrides the abstract execute
 * with one call and holds no state.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.ui.MassOperationsToolBar;

/** What a button of the mass-operations toolbar does: the toolbar's listener call it makes. */
public enum UiRole {
    ENTER_EDIT_MODE {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            listener.onEditClick();
        }
    },
    EXIT_EDIT_MODE {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            listener.onCancelClick();
        }
    },
    DELETE_ALL {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            listener.onDeleteClick();
        }
    },
    SELECT_ALL {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            listener.onSelectAllClick();
        }
    },
    MARK_ALL_READ {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            listener.onMarkAllReadClick();
        }
    },
    MUTE_NOTIFICATIONS {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            // Both notification roles share onMuteClick, and the flag picks the action: true here
            // mutes, false in UNMUTE_NOTIFICATIONS unmutes.
            listener.onMuteClick(true);
        }
    },
    UNMUTE_NOTIFICATIONS {
        @Override
        public void execute(MassOperationsToolBar.ToolBarListener listener) {
            listener.onMuteClick(false);
        }
    };

    /**
     * Every constant must override this, so a new role will not compile until it names its
     * listener call.
     */
    public abstract void execute(MassOperationsToolBar.ToolBarListener listener);
}
