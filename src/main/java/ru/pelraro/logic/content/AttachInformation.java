/*
 * The id and the name together form the file name that attachments are prefetched under.
 */
package ru.pelraro.logic.content;

/** What a file attached to a letter is known by: its name and its part of the letter. */
public interface AttachInformation {

    /** The attachment's id within its letter. */
    String getAttachId();

    String getName();
}
