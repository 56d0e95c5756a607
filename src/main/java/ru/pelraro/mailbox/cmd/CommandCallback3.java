/*
 * Generic progress listener, where P is whatever unit the command reports.
 */
package ru.pelraro.mailbox.cmd;

/** Told of a running command's progress (an upload or a download). */
public interface CommandCallback3<P> {
    void onProgress(P progress);
}
