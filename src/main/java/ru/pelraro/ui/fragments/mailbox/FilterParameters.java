/*
 * Values are gathered in the Builder and fixed by build. The parameters have no setters
 * afterwards, so they can be passed around and serialized as they are.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What a filter is saved with: its senders, its folder, whether it marks letters read, the folders it is applied to now. */
public class FilterParameters implements Serializable {

    /**
     * Declared as ArrayList rather than List, so the field is always a Serializable type.
     */
    private final ArrayList<String> fromEmails;
    private final long folderId;
    private final boolean markAsRead;
    private final Long[] applyToFolders;

    private FilterParameters(Builder builder) {
        // The senders are copied, so later changes to the list given to the builder do not reach
        // the parameters; a null list throws here.
        fromEmails = new ArrayList<>(builder.fromEmails);
        folderId = builder.folderId;
        markAsRead = builder.markAsRead;
        applyToFolders = builder.applyToFolders;
    }

    public List<String> getFromEmails() {
        return fromEmails;
    }

    public long getFolderId() {
        return folderId;
    }

    public boolean isMarkAsRead() {
        return markAsRead;
    }

    /** Null: the filter takes only the letters to come. */
    public Long[] getApplyToFolders() {
        return applyToFolders;
    }

    public static class Builder {
        /**
         * Unless set, there are no senders, the folder id is 0, letters are not marked read, and
         * applyToFolders is null.
         */
        private List<String> fromEmails = new ArrayList<>();
        private long folderId;
        private boolean markAsRead;
        private Long[] applyToFolders;

        public Builder setFromEmails(List<String> fromEmails) {
            this.fromEmails = fromEmails;
            return this;
        }

        public Builder setFolderId(long folderId) {
            this.folderId = folderId;
            return this;
        }

        public Builder setMarkAsRead(boolean markAsRead) {
            this.markAsRead = markAsRead;
            return this;
        }

        public Builder setApplyToFolders(Long[] applyToFolders) {
            this.applyToFolders = applyToFolders;
            return this;
        }

        public FilterParameters build() {
            return new FilterParameters(this);
        }
    }
}
