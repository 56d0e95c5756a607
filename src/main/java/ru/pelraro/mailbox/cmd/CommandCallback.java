/*
 * Subclasses implement only onComplete, and they may still override onDone, onError or onCancelled
 * to tell the outcomes apart.
 */
package ru.pelraro.mailbox.cmd;

/**
 * A callback that only learns that the command completed, done or failed; the caller reads the
 * command's result itself. A cancelled command does not complete.
 */
public abstract class CommandCallback<T> implements Command2.CommandCallback<T> {

    public abstract void onComplete();

    @Override
    public void onDone(T o) {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
        onComplete();
    }

    @Override
    public void onCancelled() {
    }
}
