/*
 * Asks the data manager for the thread representation of a letter in a folder and hands it, or
 * null, to the owning fragment, then completes. Params hold the message id as a long and the
 * folder id as a string, which is parsed to a long only when the access runs. Params are
 * serializable so the event can be serialized with them.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/** Reads the thread of a letter in a folder, as the folder's list shows it. */
public class LoadRepresentationEvent<T extends AbstractAccessFragment & LoadRepresentationEvent.Owner> extends FragmentAccessEvent<T, LoadRepresentationEvent.Owner> {

    private static final long serialVersionUID = 8166146153431525478L;

    private final Params params;

    public LoadRepresentationEvent(T owner, Params params) {
        super(owner);
        this.params = params;
    }

    @Override
    public void access(AccessHolder holder) throws AccessibilityException {
        // A folder id that is not a decimal long, such as "inbox", throws NumberFormatException
        // here before the owner is called. A null folder id throws the same exception.
        getOwnerOrThrow().onRepresentationLoaded(getDataManagerOrThrow().getRepresentation(holder, params.messageId, Long.parseLong(params.folderId)));
        onEventComplete();
    }

    @NonNull
    @Override
    protected Owner getCallHandler(@NonNull T owner) {
        return owner;
    }

    public interface Owner {
        /** Null when the letter has no thread in the folder. */
        void onRepresentationLoaded(MailThreadRepresentation representation);
    }

    public static class Params implements Serializable {
        private static final long serialVersionUID = -5373393592302355961L;
        private final long messageId;
        private final String folderId;

        public Params(long messageId, String folderId) {
            this.messageId = messageId;
            this.folderId = folderId;
        }

        /**
         * Params are equal when both ids match, and a null folder id is allowed through
         * Objects.equals. hashCode uses the same two fields, so equal params hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Params)) {
                return false;
            }
            Params params = (Params) o;
            return messageId == params.messageId && Objects.equals(folderId, params.folderId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(messageId, folderId);
        }
    }
}
