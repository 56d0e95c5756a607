package ru.pelraro.logic.content;

/** The screen's handler of the errors that accesses to the mailbox's data meet. */
public interface ErrorDelegate {
}
