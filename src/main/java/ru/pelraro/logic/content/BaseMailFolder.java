/*
 * Read-only: nothing in the interface changes a folder.
 */
package ru.pelraro.logic.content;

/** A folder as the folder lists show it. */
public interface BaseMailFolder {

    long getId();

    String getName();

    int getUnreadCount();

    boolean isAccessRestricted();
}
