/*
 * Adds nothing to CodeExecutor; the type lets Command return the executor that MailboxCommand
 * groups run on.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/** The executor of command groups: each group gets a thread of its own and waits there for its children. */
public class CommandGroupExecutor extends CodeExecutor {

    public CommandGroupExecutor(Executor executor) {
        super(executor);
    }
}
