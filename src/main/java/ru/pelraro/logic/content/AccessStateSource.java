/*
 * getMailState returns the error delegate that receives this owner's access errors.
 */
package ru.pelraro.logic.content;

/** An owner of accesses to the mailbox's data; its screen handles the errors they meet. */
public interface AccessStateSource {

    ErrorDelegate getMailState();
}
