/*
 * Picks a row type for each item of a mixed mail list, so that letters, threads and meta threads
 * are shown in their own rows.
 */
package ru.pelraro.logic.folders;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.ContentItem;

/** The kind of row each item of a mixed mail list is shown in. */
public class DefaultItemsProvider {

    public static final int MESSAGE = 0;
    public static final int THREAD = 1;
    public static final int META_THREAD = 2;

    public int getViewType(ContentItem<?> item) {
        // Threads are tested first. Anything that is neither a thread nor a meta thread is shown
        // as a letter, and that includes null, since instanceof is false for null.
        if (item instanceof MailThreadRepresentation) {
            return THREAD;
        }
        return item instanceof MetaThread ? META_THREAD : MESSAGE;
    }
}
