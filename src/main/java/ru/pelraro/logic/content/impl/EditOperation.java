/*
 * Holds an editor factory and, when executed, asks the common data manager to mark that factory's
 * letters and threads as spam, passing the caller's access callback and holder through as they
 * are. The constructor is package-private, so only code in this package can create one.
 */
package ru.pelraro.logic.content.impl;

import java.io.Serializable;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;

/** Marking the letters of the editor factory as spam. */
public class EditOperation implements Serializable {

    private static final long serialVersionUID = 2201757151779315049L;

    private final EditorFactory editorFactory;

    EditOperation(EditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public EditorFactory getEditorFactory() {
        return editorFactory;
    }

    public void execute(CommonDataManager dataManager, DataManager.AccessCallback<DataManager.EditCallback> callback, AccessHolder holder)
            throws AccessibilityException {
        // Both id lists are read from the editor factory at execution time, not when the operation
        // was created.
        dataManager.markSpam(holder, editorFactory.getMailsIds(), editorFactory.getThreadsIds(), callback);
    }
}
