/*
 * Declares the data manager that screens reach through Locator: the current account and folder,
 * reads of letters, threads and folders, and edits that go to the server as commands. Edits and
 * requests answer through the handlers of an AccessCallback. List refreshes travel as
 * resource-change notices to observers registered by type. Several defaults are plain aliases or
 * fixed answers, so an implementation only has to supply the abstract members.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.net.Uri;

import java.util.List;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cache.MailCache;
import ru.pelraro.data.cmd.server.CombinedRequestCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.callbacks.LoadCallback;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.content.ListenerHolder;
import ru.pelraro.logic.ads.AdsManager;
import ru.pelraro.logic.content.FolderLoginParams;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.utils.Locator;

/** The app's data manager: the current account, its mail as the lists read it, and change notices. */
public interface CommonDataManager extends DataManager {

    /**
     * Returns the instance Locator holds for the context; getInstance and the other static entry
     * points go through here.
     */
    static CommonDataManager from(Context context) {
        return Locator.locate(context, CommonDataManager.class);
    }

    /**
     * Same as from, for callers that use the getInstance form.
     */
    static CommonDataManager getInstance(Context context) {
        return from(context);
    }

    /**
     * The mail cache, which getStorage also returns.
     */
    MailCache getCache();

    /** The login of the current account, or null. */
    String getLogin();

    /**
     * In DefaultDataManagerImpl this is built once, on first use, over the database.
     */
    MetaThreadManager getMetaThreadManager();

    /** The folder the user has open. */
    long getCurrentFolderId();

    /**
     * In DefaultDataManagerImpl the folder id goes back to the inbox whenever the current account
     * changes or is logged out, so a value set here doesn't carry over to another account.
     */
    void setCurrentFolderId(long folderId);

    /** Another name of {@link #getLogin()}. */
    default String getActiveLogin() {
        return getLogin();
    }

    /** How many letters of the current account's folder are unread. */
    long getUnreadCount(AccessHolder accessHolder, long folderId) throws AccessibilityException;

    /** A letter of the current account, or null. */
    MailMessage getMessage(AccessHolder accessHolder, String messageId) throws AccessibilityException;

    /** The thread, in the folder, of the letter with the generated id, or null. */
    MailThreadRepresentation getRepresentation(AccessHolder accessHolder, long messageId, long folderId) throws AccessibilityException;

    /** Marks all the letters of the current account's folder read, here and then on the server. */
    void markFolderRead(AccessHolder accessHolder, long folderId) throws AccessibilityException;

    /** Moves all the letters of the current account's folder to the trash; in the trash, deletes them. */
    void deleteFolderMessages(AccessHolder accessHolder, long folderId) throws AccessibilityException;

    /**
     * The stored profile with this login, or null when none is stored.
     */
    MailboxProfile getMailboxProfile(String login);

    /** Removes the account from the app and tells the logout listeners. */
    void logout(MailboxProfile profile);

    /** The letters being sent longer than the configuration's outdated period. */
    Command2<List<SendMessagePersistParamsImpl>> getOutdatedSendingMessages();

    /** The welcome screen of the offline bonuses was shown to the current account. */
    void onBonusWelcomeScreenShown();

    /** The accounts' newsletter settings are to be synced again, under the new agreement. */
    void onPrivacyAgreementChanged();

    /**
     * Newsletter settings are kept per login; DefaultDataManagerImpl supports them for no account
     * and keeps the state only on the device.
     */
    boolean isNewslettersSupported(MailboxProfile profile);

    /**
     * Whether the login's state was synced since onPrivacyAgreementChanged last cleared it; false
     * until it is set.
     */
    boolean isNewslettersStateSynced(String login);

    /**
     * The flag is kept per login, so one account's flag never touches another's.
     */
    void setNewslettersStateSynced(String login, boolean synced);

    /**
     * The stored newsletters state of the login; in DefaultDataManagerImpl it is true until
     * updateNewslettersState stores something else.
     */
    boolean getNewslettersState(String login);

    /**
     * DefaultDataManagerImpl stores the state on the device and reports success to the callback at
     * once, with no server call.
     */
    void updateNewslettersState(AccessHolder holder, String login, boolean state, AccessCallback<Callback> callback);

    /**
     * Whether the account's server offers folder data; DefaultDataManagerImpl answers false for
     * every profile.
     */
    boolean isFolderDataSupported(MailboxProfile profile);

    /**
     * Whether loadFolderData has run for the login; false for a login it never ran for.
     */
    boolean isFolderDataLoaded(String login);

    /**
     * DefaultDataManagerImpl only records the mailbox's login as loaded, whatever force is, so
     * isFolderDataLoaded turns true.
     */
    void loadFolderData(FolderDataManager mailboxContext, boolean force);

    /**
     * Makes the profile current; in DefaultDataManagerImpl a profile with the current login
     * changes nothing, and listeners hear only of a real change.
     */
    void setCurrentAccount(MailboxProfile profile);

    /** The letters in all the folders of the account. */
    int getMessagesCount(String login);

    /** The account tied to the account; the app keeps no ties between its accounts, so none. */
    default String getRelatedAccount(String login) {
        // Always null here, unless an implementation overrides it.
        return null;
    }

    /** A folder of the current account, or null. */
    MailBoxFolder getFolder(AccessHolder accessHolder, long folderId);

    /** A thread of the current account, or null. */
    MailThread getThread(AccessHolder accessHolder, String threadId);

    /** The folders of the current account. */
    List<MailBoxFolder> getRealFolders(AccessHolder accessHolder) throws AccessibilityException;

    /** Tells the lists that read the resource at the address that it changed. */
    void notifyResourceChanged(Uri uri);

    /** Tells the lists of the current account's folders that the folder was brought again. */
    void notifyFolderRefreshed(long folderId);

    /** Tells the lists of the current account's letters that the thread was brought again. */
    void notifyThreadRefreshed(String threadId);

    /** Has the observer run on the main thread whenever a resource of one of the types changes. */
    void addResourceObserver(String[] accessKeys, Runnable observer);

    /**
     * In DefaultDataManagerImpl this drops every registration of the observer, whatever types it
     * was added for.
     */
    void removeResourceObserver(Runnable observer);

    /** Runs the command and tells the observer on the main thread how it ended. */
    void runCommand(BaseMailCommand<?, ?> command, CommandObserver observer);

    /** Runs the command like runCommand; the commandObserver is told of each of its commands. */
    void runObservedCommand(CombinedRequestCommand command, CommandObserver observer, CommandObserver commandObserver);

    /** Whether the feature is on for the account: the block quote where the settings let the server quote. */
    default boolean isFeatureSupported(String login, ContentFeature feature, Context context) {
        // The login is not looked at: every other feature gives false, and the block quote follows
        // one configuration switch for all accounts.
        return feature == ContentFeature.BLOCK_QUOTE && ConfigurationRepository.from(context).getConfiguration()
                .getSettingsSection().getConfig().getBackendQuoteEnabled();
    }

    /** Brings the current account's folders, with their counters, from the server in place of those here. */
    void refreshFolders(AccessHolder accessHolder, AccessCallback<Callback> callback) throws AccessibilityException;

    /** Empties the current account's folder on the server, then here. */
    void cleanFolder(AccessHolder accessHolder, long folderId, AccessCallback<CleanFolderCallback> callback) throws AccessibilityException;

    /** The mailbox of the current account, which keeps the passwords entered for its folders; null without an account. */
    FolderDataManager getFolderManager();

    /** Opens the mailbox's password-protected folder on the server with the password. */
    void loginToFolder(AccessHolder accessHolder, FolderDataManager mailbox, FolderLoginParams params, AccessCallback<FolderLoginCallback> callback);

    /** Whether the configuration turns the feature on. */
    default boolean isFeatureEnabled(ContentFeature feature, Context... contexts) {
        // Only contexts[0] is read, so at least one context must be passed or the array access
        // throws.
        return ConfigurationRepository.from(contexts[0]).getConfiguration().getEnabledFeatures().contains(feature);
    }

    /**
     * Answers exactly as isFeatureEnabled does; no account or availability check is made.
     */
    default boolean isEnabled(ContentFeature feature, Context... contexts) {
        return isFeatureEnabled(feature, contexts);
    }

    /**
     * Gives the same answer as isFeatureEnabled, unlike BaseMailboxContext.isFeatureSupported,
     * which also asks isAvailable.
     */
    default boolean isFeatureSupported(ContentFeature feature, Context... contexts) {
        return isFeatureEnabled(feature, contexts);
    }
    /** The profile of the current account, or null. */
    default MailboxProfile getActiveAccount() {
        // Both reads go through getMailboxContext, which in DefaultDataManagerImpl falls back to
        // the first stored account, so the result is null only when no account is stored.
        return getMailboxContext() == null ? null : getMailboxContext().getProfile();
    }

    /** Asks Android to sync the current account's data of the authority. */
    default void requestSync(String authority) {
        // Without a current account nothing is requested.
        MailboxProfile profile = getActiveAccount();
        if (profile != null) {
            // The Android account is rebuilt from the login and the app's account type, the same
            // pair that logout removes, and it is sent with an empty extras bundle.
            ContentResolver.requestSync(new Account(profile.getLogin(), "com.my.mail"), authority, new Bundle());
        }
    }

    /** Brings the content of the current account's letter from the server. */
    void loadMessageContent(AccessHolder holder, String messageId, AccessCallback<ContentCallback> callback) throws AccessibilityException;

    /**
     * Which of the senders of the letters (and of the threads' letters) the account's address book
     * holds, as the server has it; the progress is told that the check goes to the server.
     */
    void checkSendersInAddressBook(AccessHolder holder, String[] mailsIds, String[] threadsIds, AccessCallback<CheckSendersCallback> callback,
                                   ProgressDetachable<?, GetEmailsInAddressbookCmd.ProgressData> progress) throws AccessibilityException;

    /**
     * Adds the address and name to the account's address book on the server;
     * DefaultDataManagerImpl reports success only when the server answers OK.
     */
    void addContact(AccessHolder holder, String email, String name, AccessCallback<Callback> callback) throws AccessibilityException;

    /** Unsubscribes the account from the mailing of the letter. */
    void unsubscribe(AccessHolder holder, String messageId, AccessCallback<Callback> callback) throws AccessibilityException;

    /** Downloads a picture into the destination folder; the account's credentials go only to the mail server. */
    void loadImage(String url, String account, String destination, AccessCallback<LoadCallback> callback) throws AccessibilityException;

    /** The folders of the current account may be accessed. */
    void checkFoldersAccess(AccessHolder holder, java.util.Collection<Long> folders) throws AccessibilityException;

    /** Moves the letters, and the letters of the threads, to the spam folder: on the server, then here. */
    void markSpam(AccessHolder holder, String[] mailsIds, String[] threadsIds, AccessCallback<EditCallback> callback) throws AccessibilityException;

    /** Marks as spam all the letters of the senders of the letters (their newsletters only, when asked). */
    void edit(String[] mailsIds, String[] threadsIds, boolean newslettersOnly);

    /** How many letters, in how many threads, the senders of the letters have (their newsletters only, when asked). */
    void countMessages(AccessHolder holder, String[] mailsIds, String[] threadsIds, boolean newslettersOnly,
                       AccessCallback<CountCallback> callback) throws AccessibilityException;

    /**
     * Gives the names of the senders of the letters and of the threads' letters, each name once,
     * taken from the stored letters.
     */
    void getSenderNames(AccessHolder holder, String[] mailsIds, String[] threadsIds, AccessCallback<SenderNamesCallback> callback)
            throws AccessibilityException;

    /** Another name of {@link #getCache()}. */
    default MailCache getStorage() {
        // The same cache as getCache.
        return getCache();
    }

    /** Syncs the current account; then the holder's {@link DataManager.OnCompleteListener} is told, on the main thread. */
    void requestSync(ListenerHolder holder);

    /** The ads of the app and the statistics of ads and plates. */
    AdsManager getAdsManager();

    /** The application's context, which the data manager works in. */
    Context getApplicationContext();

    // The selected letters of a list in edit mode.

    /** Marks the current account's letters read or unread: here, then on the server. */
    void markMessagesRead(AccessHolder holder, String[] mailsIds, boolean read) throws AccessibilityException;

    /** Moves the current account's letters to the folder: on the server, then here. */
    void moveMessages(AccessHolder holder, String[] mailsIds, long folderId) throws AccessibilityException;

    // The actions of the thread screen's toolbar (ActionMenuFactory) on the letters of threads in a folder

    /** Whether the current account has an archive folder. */
    boolean isArchiveAvailable();

    /** Flags the threads' letters in the folder, here and then on the server; unflags them here (the server has no mark for it). */
    void flagThreads(AccessHolder holder, long folderId, String[] threadsIds, boolean flagged, AccessCallback<EditCallback> callback)
            throws AccessibilityException;

    /** Moves the threads' letters in the folder to another folder (the spam too, as markSpam does): on the server, then here with the threads. */
    void moveThreads(AccessHolder holder, long fromFolderId, long toFolderId, String[] threadsIds, AccessCallback<EditCallback> callback)
            throws AccessibilityException;
}
