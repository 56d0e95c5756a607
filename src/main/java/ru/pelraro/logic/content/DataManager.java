package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.usecase.MailItemsUseCase;

/** The app's access to the mail of its accounts. */
public interface DataManager {

    /** The mailbox of the current account, or null while there is no account. */
    MailboxContext getMailboxContext();

    List<MailboxProfile> getMailboxProfiles();

    /** The folder of the profile's account (of the current account when null), or null. */
    MailBoxFolder findFolderById(AccessHolder accessHolder, long folderId, MailboxProfile profile);

    MailItemsUseCase<Long, ContentResult<MailMessage>> getMessageListUseCase(AccessHolder holder, Long folderId, boolean metaThreadAllowed);

    MailItemsUseCase<String, ContentResult<MailMessage>> getMessageListInThreadUseCase(AccessHolder holder, String threadId, boolean metaThreadAllowed);

    MailItemsUseCase<Long, ContentResult<MailThreadRepresentation>> getThreadRepresentationListUseCase(AccessHolder holder, Long folderId, boolean metaThreadAllowed);

    MailItemsUseCase<MailboxSearch, ContentResult<MailMessage>> getSearchMessagesUseCase(AccessHolder holder, MailboxSearch search, boolean metaThreadAllowed, boolean withLocalResult);

    MailItemsUseCase<Long, List<ContentItem<?>>> getCommonMailListUseCase(AccessHolder holder, Long folderId, boolean metaThreadAllowed);

    /** The folder shown of the current account; the inbox (0) until another is chosen. */
    Long getCurrentFolderId();

    void setCurrentFolderId(Long folderId);

    void addListener(AccountChangeListener listener);

    void removeListener(AccountChangeListener listener);

    void addListener(LogoutListener listener);

    void removeListener(LogoutListener listener);

    void addMailboxListener(MailboxListener listener);

    void removeMailboxListener(MailboxListener listener);

    /** Told when another account becomes the current one, or the current one changes. */
    interface AccountChangeListener {
        void onCurrentAccountChanged(MailboxProfile accountProfile);

        void onAccountUpdated(MailboxProfile accountProfile);
    }

    /** Told when an account is logged out. */
    interface LogoutListener {
        void onLogout(MailboxProfile logoutProfile);
    }

    /** Told when the mailbox the app shows changes. */
    interface MailboxListener {
        void onMailboxChanged(MailboxContext context);
    }

    /** Asked to request the permissions a request needs. */
    interface PermissionRequestListener {
        void onPermissionsRequired(List<Permission> permissions);
    }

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
