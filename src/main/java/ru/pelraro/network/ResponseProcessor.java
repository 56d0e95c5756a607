/*
 * Subclasses keep the response they were given and map it to a status in process.
 */
package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

/** Turns a request's answer into the command's status. */
public abstract class ResponseProcessor {
    public abstract CommandStatus<?> process();
}
