/*
 * Command group built on a queue: the children sit in a deque guarded by the group's monitor.
 * onExecute runs on the group executor thread, takes the children one by one and blocks on each
 * until its own executor has finished it. Each poll happens only after the previous child is done,
 * so a subclass's onExecuteCommand may add or remove commands while the group runs.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A group of commands run one after another on the group executor. Each child goes through
 * {@link #onExecuteCommand(BaseMailCommand, Command)}, where a subclass may read its result, queue
 * follow-ups or drop the rest; the group's result is what {@link #setResult(Object)} last set, or
 * else the last child's result.
 */
public abstract class MailboxCommand extends BaseMailCommand<Object, Object> {

    private final Deque<BaseMailCommand<?, ?>> commands = new ArrayDeque<>();
    /**
     * Tells onExecute whether a subclass chose the group's result; null is a valid chosen result,
     * which is why a flag is used here and not a null check.
     */
    private boolean resultSet;

    protected MailboxCommand() {
        super(null);
    }

    public synchronized void addCommand(BaseMailCommand<?, ?> command) {
        commands.add(command);
    }

    public synchronized void removeAllCommands() {
        commands.clear();
    }

    public synchronized boolean hasMoreCommands() {
        return !commands.isEmpty();
    }

    @Override
    public void setResult(Object result) {
        super.setResult(result);
        resultSet = true;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this) {
            for (BaseMailCommand<?, ?> command : commands) {
                command.cancel();
            }
        }
    }

    @Override
    protected Object onExecute(Command selector) throws Exception {
        Object last = null;
        BaseMailCommand<?, ?> next;
        // isCancelled is checked before each poll, so a cancel that arrives during a child lets
        // that child finish and then ends the group.
        while (!isCancelled() && (next = poll()) != null) {
            last = onExecuteCommand(next, selector);
        }
        // Children returning A and then B give B, unless a subclass called setResult(X), which
        // gives X.
        return resultSet ? getResult() : last;
    }

    private synchronized BaseMailCommand<?, ?> poll() {
        return commands.poll();
    }

    /** Runs the child on its own executor and waits for its result; a child that fails gives null. */
    protected <T> T onExecuteCommand(BaseMailCommand<?, T> command, Command selector) {
        try {
            // Blocks the group thread in get(); a cancelled child throws CancellationException,
            // which is caught here like any other failure.
            return command.execute(selector).get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected CodeExecutor selectCodeExecutor(Command selector) {
        return selector.getCommandGroupExecutor();
    }
}
