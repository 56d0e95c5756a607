package ru.pelraro.mailbox.cmd;

/** Told of each command that was executed, with its result (null when it failed). */
public interface CommandObserver {

    <T> void onCommandExecuted(BaseMailCommand<?, T> command, T result);
}
