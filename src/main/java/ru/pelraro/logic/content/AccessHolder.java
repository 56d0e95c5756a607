/*
 * A plain pair that the access controller builds from the event's access source and the event
 * itself; the source is null when the owner is not an AccessStateSource.
 */
package ru.pelraro.logic.content;

/**
 * What an access to the mailbox's data is made for: the owner whose access state it follows and
 * the callback told when the access is denied (none for accesses of adapters).
 */
public class AccessHolder {

    private final AccessStateSource source;
    private final AccessCallBack callBack;

    public AccessHolder(AccessStateSource source, AccessCallBack callBack) {
        this.source = source;
        this.callBack = callBack;
    }

    public AccessStateSource getSource() {
        return source;
    }

    public AccessCallBack getCallBack() {
        return callBack;
    }
}
