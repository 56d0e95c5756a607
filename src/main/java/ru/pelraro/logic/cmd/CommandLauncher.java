/*
 * Pairs a command with a callback typed by the same result R. Implementations choose the threads.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.Command2;

/** Runs a command in the background and gives its result to the callback on the main thread. */
public interface CommandLauncher<R> {

    void launch(BaseMailCommand<?, R> command, Command2.CommandCallback<R> callback);
}
