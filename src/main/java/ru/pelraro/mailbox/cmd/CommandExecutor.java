/*
 * A CodeExecutor that Command hands out by name for single commands; it adds no behaviour of its
 * own.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/** An executor that runs one command at a time. */
public class CommandExecutor extends CodeExecutor {

    public CommandExecutor(Executor executor) {
        super(executor);
    }
}
