/*
 * Is the single entry point through which screens read and change the current account's mail. List
 * queries come back as MailItemsUseCase objects keyed by folder id, thread id or search. One-off
 * requests such as cloud info, payment data, taxi addresses and file copies report through an
 * AccessCallback: it receives a Call, and the Call is then handed the matching callback interface
 * declared here. Feature checks go through isFeatureEnabled, with MailFeature.Features wrapping
 * the web-service ones. Account, logout and mailbox changes reach listeners registered in
 * add/remove pairs.
 */
package ru.pelraro.logic.content;

import org.json.JSONObject;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.MailMessageContent;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.usecase.MailItemsUseCase;
import ru.pelraro.logic.plates.taxi.TaxiResult;

/** The app's access to the mail of its accounts. */
public interface DataManager {

    /** The mailbox of the current account, or null while there is no account. */
    MailboxContext getMailboxContext();

    List<MailboxProfile> getMailboxProfiles();

    /** The folder of the profile's account (of the current account when null), or null. */
    MailBoxFolder findFolderById(AccessHolder accessHolder, long folderId, MailboxProfile profile);

    /*
     * The mail lists of the current account, each read through its data source. Meta threads stand
     * in the inbox's mixed list only, so metaThreadAllowed changes none of these lists.
     */

    MailItemsUseCase<Long, ContentResult<MailMessage>> getMessageListUseCase(AccessHolder accessHolder, long folderId, boolean metaThreadAllowed);

    /**
     * Keyed by folder id, like getMessageListUseCase, but its items are thread representations.
     */
    MailItemsUseCase<Long, ContentResult<MailThreadRepresentation>> getThreadRepresentationListUseCase(AccessHolder accessHolder, long folderId, boolean metaThreadAllowed);

    /**
     * Keyed by a thread id rather than by a folder.
     */
    MailItemsUseCase<String, ContentResult<MailMessage>> getMessageListInThreadUseCase(AccessHolder accessHolder, String threadId, boolean metaThreadAllowed);

    /** With withLocalResult, the letters the database finds show before the server answers. */
    MailItemsUseCase<MailboxSearch, ContentResult<MailMessage>> getSearchMessagesUseCase(AccessHolder accessHolder, MailboxSearch search,
                                                                                       boolean metaThreadAllowed, boolean withLocalResult);

    /** Snoozes the current account's letter until the time: here at once, on the server by the sync queued with it. */
    void setRemindTime(String messageId, long time);

    /** Takes the snooze off the current account's letter: here at once, on the server by the sync queued with it. */
    void removeReminder(String messageId);

    /**
     * Mixes item kinds in one list; callers tell them apart through ContentItem.acceptVisitor.
     */
    MailItemsUseCase<Long, List<ContentItem<?>>> getCommonMailListUseCase(AccessHolder holder, long folderId, boolean metaThreadAllowed);

    /**
     * Each add has a remove for the same listener type; the overloads are picked by the argument's
     * type.
     */
    void addListener(AccountChangeListener listener);

    void removeListener(AccountChangeListener listener);

    void addListener(LogoutListener listener);

    void removeListener(LogoutListener listener);

    /** Whether the configuration turns the feature on. */
    boolean isFeatureEnabled(ContentFeature feature, Context... contexts);

    /** The login of the current account, or null. */
    String getActiveLogin();

    /**
     * By default it gives the same answer as isFeatureEnabled, with the contexts passed on
     * unchanged, including when none are given.
     */
    default boolean isFeatureSupported(ContentFeature feature, Context... contexts) {
        return isFeatureEnabled(feature, contexts);
    }

    /** The app's context. */
    Context getContext();

    /** Whether the mailbox's cloud info is to be asked of the server: none is kept for it yet. */
    boolean needsCloudInfoRefresh(MailboxContext mailboxContext);

    /** Asks the server for the mailbox's cloud info, keeps it and hands it to the callback. */
    void refreshCloudInfo(MailboxContext mailboxContext, AccessCallback<CloudInfoCallHandler> callback);

    /** The mailbox's cloud info kept so far, or null. */
    UserMailCloudInfo getCloudInfo(MailboxContext mailboxContext);

    /** The outcome of a request for the cloud info. */
    interface CloudInfoCallHandler {
        void onCloudInfoLoaded(UserMailCloudInfo value);

        /**
         * Takes no argument, so the cause of the failure does not reach the handler.
         */
        void onLoadFailed();
    }

    /** The account's web services that the configuration turns on. */
    default MailFeature.Features getFeatures() {
        // Makes a new wrapper on each call; it holds this data manager and keeps no state of its
        // own.
        return new MailFeature.Features(this);
    }

    void addMailboxListener(MailboxListener listener);

    void removeMailboxListener(MailboxListener listener);

    /** Brings the payment data of the current account's letter from the server and stores it in the letter's rows. */
    void requestPaymentsMeta(String messageId, long folderId, String threadId, AccessCallback<CleanFolderCallback> callback);

    /** Lays the fields of the meta over the index-th payment data of the current account's letter, in its rows. */
    void updatePaymentsMeta(String messageId, long folderId, String threadId, int index, JSONObject meta);

    /**
     * The taxi apps of the packages (each with whether its plate config has its own order link) and the
     * coordinates of the letter's taxi destination, kept for the letter once the geocoder found them.
     */
    void loadTaxiAddresses(java.util.LinkedHashMap<String, Boolean> packages, String messageId, MetaTaxi meta,
                           AccessCallback<MetaCallback> callback) throws AccessibilityException;

    /** Told of the taxi apps and the destination of a letter. */
    interface MetaCallback {
        /**
         * Receives the apps and the destination together in one TaxiResult.
         */
        void onResult(TaxiResult result);
    }

    /** Copies the source file to the target file (a photo saved to the device). */
    void copyFile(File target, File source, AccessCallback<FileOperationCallback> callback);

    /** The outcome of saving a file: the file saved, or the failure. */
    interface FileOperationCallback {
        void onFileSaved(File file);

        /**
         * Like onLoadFailed, it reports the failure without a cause.
         */
        void onSaveFailed();
    }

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
        /**
         * Given as a list of Permission values, each of which can be checked with
         * Permission.isGranted.
         */
        void onPermissionsRequired(List<Permission> permissions);
    }

    /** Hands the outcome of a request to the callback given to the call. */
    interface Call<T> {
        /**
         * The Call carries the outcome; call runs it against a callback of type T, such as
         * CleanFolderCallback or MetaCallback.
         */
        void call(T callback);
    }

    /** Receives the call that tells the outcome of a request, once the request is done. */
    interface AccessCallback<T> {
        /**
         * FragmentAccessEvent overrides this handle so that its fragment is reached first, and
         * then passes the Call on.
         */
        void handle(Call<T> call);
    }

    /**
     * Shared base of LoadResult and CleanFolderCallback: one success method and one error method.
     */
    interface Callback {
        void onSuccess();

        void onError();
    }

    /** The outcome of loading a list from the server. */
    interface LoadResult extends Callback {
    }
    /** Told of a letter's content, null when the server gave none. */
    interface ContentCallback {
        void onContentLoaded(MailMessageContent content);
    }

    /** Told which of the senders' emails the address book holds. */
    interface CheckSendersCallback {
        /**
         * Given only the emails that were found, as a Collection, so no order is promised, and an
         * empty one means the address book holds none of them.
         */
        void onSendersChecked(Collection<String> emails);
    }

    /** Told when an edit of letters ended. */
    interface EditCallback {
        void onCompleted();
    }

    /** Told how many letters, and threads, an edit would touch. */
    interface CountCallback {
        void onCountLoaded(int messagesCount, int threadsCount);

        void onFinished();
    }

    /** Told the names of the senders of letters. */
    interface SenderNamesCallback {
        void onSenderNamesLoaded(String[] senderNames);

        void onFinished();
    }

    /** Told that a request is done. */
    interface OnCompleteListener {
        void onCompleted();
    }


    /** The outcome of emptying a folder: a request that didn't reach the server gives onNoConnection. */
    interface CleanFolderCallback extends Callback {
        /**
         * Empty by default, so an implementation that overrides only onSuccess drops errors.
         */
        @Override
        default void onError() {
        }

        /**
         * Falls back on onError, so overriding onError alone covers both kinds of failure;
         * override this method to tell a missing connection apart.
         */
        default void onNoConnection() {
            onError();
        }
    }

    /** The outcome of a login to a password-protected folder. */
    interface FolderLoginCallback {
        void onSuccess();

        void onInvalidPassword();

        void onCancelled();

        void onError();

        /** The server refused the account itself. */
        void onAccessDenied(MailboxProfile profile);
    }
}
