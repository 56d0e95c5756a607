package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;

/** Gives the text of the undo offer of an edit; the screen that started the edit keeps it. */
public interface UndoStringProvider extends Serializable {
}
