/*
 * Base of every command: it holds the params, the result and a cancel flag. The result and the
 * flag are volatile because the command runs on an executor thread while other threads read them.
 * execute asks the subclass for a CodeExecutor, which wraps the command in a PendingCommand and
 * later calls run, and run stores what onExecute returns.
 */
package ru.pelraro.mailbox.cmd;

/**
 * A command with parameters P and result R. {@link #execute(Command)} runs {@link #onExecute(Command)}
 * on the executor that {@link #selectCodeExecutor(Command)} picks, and returns the pending result.
 */
public abstract class BaseMailCommand<P, R> {

    private final P params;
    private volatile R result;
    private volatile boolean cancelled;

    protected BaseMailCommand(P params) {
        this.params = params;
    }

    public P getParams() {
        return params;
    }

    public R getResult() {
        return result;
    }

    /**
     * The cast is unchecked, so a value of the wrong type is not caught here but only where a
     * caller of getResult uses it.
     */
    @SuppressWarnings("unchecked")
    public void setResult(Object result) {
        this.result = (R) result;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag and does not interrupt onExecute, so a running command has to check
     * isCancelled itself.
     */
    public void cancel() {
        cancelled = true;
    }

    public Command2<R> execute(Command selector) {
        return selectCodeExecutor(selector).execute(this, selector);
    }

    /** Runs the command on the calling thread and keeps what it returns as its result. */
    R run(Command selector) throws Exception {
        setResult(onExecute(selector));
        return result;
    }

    protected abstract Object onExecute(Command selector) throws Exception;

    protected abstract CodeExecutor selectCodeExecutor(Command selector);
}
