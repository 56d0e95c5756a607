/*
 * Wraps a java.util.concurrent.Executor so that commands can be submitted to it and then observed
 * through a PendingCommand.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/**
 * Runs a command on its executor and hands back the pending result.
 */
public class CodeExecutor {

    private final Executor executor;

    public CodeExecutor(Executor executor) {
        this.executor = executor;
    }

    public <R> Command2<R> execute(final BaseMailCommand<?, R> command, final Command selector) {
        // The PendingCommand is created and returned before the task runs, so callers can observe
        // it or call get at once; it completes when pending.run finishes on the executor thread.
        final PendingCommand<R> pending = new PendingCommand<>(command);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pending.run(selector);
            }
        });
        return pending;
    }
}
