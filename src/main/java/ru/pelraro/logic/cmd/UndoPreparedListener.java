package ru.pelraro.logic.cmd;

import java.io.Serializable;

/** Told that an edit may be undone; the screen that started the edit keeps it. */
public interface UndoPreparedListener extends Serializable {
}
