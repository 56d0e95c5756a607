/*
 * Completes in the constructor, so get returns at once and observe delivers immediately.
 */
package ru.pelraro.mailbox.cmd;

/** A {@link Command2} that is already done with the given value. */
public class ValueCommand<R> extends PendingCommand<R> {

    public ValueCommand(R value) {
        super(null);
        complete(value, null, false);
    }
}
