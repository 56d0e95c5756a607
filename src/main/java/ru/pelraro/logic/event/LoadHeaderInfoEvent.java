/*
 * Looks up the header's letter by its message id through the data manager and marks it read when
 * it is unread. It then hands the header and the letter, or null, to the owning fragment and
 * completes the event.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/** Reads the letter of a header from the app's database for the screen that shows it; an unread letter is marked read. */
public class LoadHeaderInfoEvent<T extends AbstractAccessFragment & LoadHeaderInfoEvent.Owner> extends FragmentAccessEvent<T, LoadHeaderInfoEvent.Owner> {

    private static final long serialVersionUID = -2311766440711232404L;

    private final HeaderInfo headerInfo;

    public LoadHeaderInfoEvent(T owner, HeaderInfo headerInfo) {
        super(owner);
        this.headerInfo = headerInfo;
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        MailMessage message = getDataManagerOrThrow().getMessage(holder, headerInfo.getMailMessageId());
        // A missing letter is passed on as null with no marking, and an already read letter is not
        // marked again.
        if (message != null && message.isUnread()) {
            getDataManagerOrThrow().markMessagesRead(holder, new String[]{message.getId()}, true);
        }
        getOwnerOrThrow().onMessageLoaded(headerInfo, message);
        onEventComplete();
    }

    @NonNull
    @Override
    protected Owner getCallHandler(@NonNull T owner) {
        return owner;
    }

    public interface Owner {
        /** The message is null when the database does not hold it. */
        void onMessageLoaded(HeaderInfo headerInfo, MailMessage message);
    }
}
