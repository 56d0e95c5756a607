package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

/** The app's access to the mail of its accounts. */
public interface DataManager {

    /** The mailbox of the current account, or null while there is no account. */
    MailboxContext getMailboxContext();

    List<MailboxProfile> getMailboxProfiles();

    /** The folder of the profile's account (of the current account when null), or null. */
    MailBoxFolder findFolderById(AccessHolder accessHolder, long folderId, MailboxProfile profile);

    /** Hands the outcome of a request to the callback given to the call. */
    interface Call<T> {
        void call(T callback);
    }

    /** Receives the call that tells the outcome of a request, once the request is done. */
    interface AccessCallback<T> {
        void handle(Call<T> call);
    }

    interface Callback {
        void onSuccess();

        void onError();
    }

    /** The outcome of loading a list from the server. */
    interface LoadResult extends Callback {
    }
}
