/*
 * Wraps one editor factory and returns a new edit operation over it on each create call; every
 * such operation holds this same factory reference.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.EditorFactory;

/** Makes the operation of an edit of the user on the letters of its editor factory. */
public class EditOperationFactory {

    private final EditorFactory editorFactory;

    public EditOperationFactory(EditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public EditOperation create() {
        return new EditOperation(editorFactory);
    }
}
