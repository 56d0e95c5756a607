package ru.pelraro.logic.content;

/** Runs an access to the mailbox's data and is told when it was denied. */
public interface AccessCallBack {
}
