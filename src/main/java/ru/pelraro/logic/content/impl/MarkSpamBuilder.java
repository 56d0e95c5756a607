/*
 * Collects a fragment manager, a target fragment with its request code and an editor factory
 * through the step builder. On execute it runs an edit operation over the common data manager that
 * marks the factory's letters as spam. Success reaches the target through onActivityResult with
 * RESULT_OK from inside the access callback, and an AccessibilityException through
 * RESULT_CANCELED. The undo setters keep nothing.
 */
package ru.pelraro.logic.content.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

/** Marks the letters of an editor factory as spam and tells the target screen, by its request code, when it is done. */
public class MarkSpamBuilder {

    private final FragmentManager fragmentManager;
    private final Fragment target;
    private final EditorFactory editorFactory;
    private final RequestCode requestCode;

    private MarkSpamBuilder(MarkSpamBuilderStep step) {
        fragmentManager = step.fragmentManager;
        target = step.target;
        editorFactory = step.editorFactory;
        requestCode = step.requestCode;
    }

    public void execute() {
        // The target must be attached to an activity here, since getActivity returns null
        // otherwise and this line would throw.
        Context context = target.getActivity().getApplicationContext();
        try {
            // The access holder is built from two nulls, and the callback hands its call a block
            // that reports RESULT_OK.
            new EditOperationFactory(editorFactory).create().execute(CommonDataManager.from(context),
                    call -> call.call(() -> report(Activity.RESULT_OK)), new AccessHolder(null, null));
        } catch (AccessibilityException e) {
            report(Activity.RESULT_CANCELED);
        }
    }

    private void report(int resultCode) {
        // A result is delivered only while the target is still added and its manager not
        // destroyed, so a late report never reaches a detached screen.
        if (target.isAdded() && !fragmentManager.isDestroyed()) {
            target.onActivityResult(requestCode.id(), resultCode, null);
        }
    }

    public static class MarkSpamBuilderStep {
        private FragmentManager fragmentManager;
        private Fragment target;
        private EditorFactory editorFactory;
        private RequestCode requestCode;

        public MarkSpamBuilderStep fragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        /**
         * Also sets the request code; whichever of this and requestCode is called last wins.
         */
        public MarkSpamBuilderStep targetFragment(Fragment target, RequestCode requestCode) {
            this.target = target;
            this.requestCode = requestCode;
            return this;
        }

        public MarkSpamBuilderStep editorFactory(EditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            return this;
        }

        /** The undo offer is the target screen's; it is not made here. */
        public MarkSpamBuilderStep undoStringProvider(UndoStringProvider provider) {
            return this;
        }

        public MarkSpamBuilderStep undoPreparedListener(UndoPreparedListener listener) {
            return this;
        }

        public MarkSpamBuilderStep requestCode(RequestCode requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * No field is checked here, so a missing target or factory only fails once execute uses
         * it.
         */
        public MarkSpamBuilder build() {
            return new MarkSpamBuilder(this);
        }
    }
}
