/*
 * Declares one factory method per kind of request, each returning a command object rather than a
 * result, built from an Android Context, usually a MailboxContext, and that request's own
 * parameters. Nothing here holds state or fixes an order of calls, and callers decide what to do
 * with the command they get back. Most methods return BaseMailCommand, while previews, sending and
 * suggestions have their own command types.
 */
package ru.pelraro.data.transport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.PreviewParams;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SuggestionsCommandGroup;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.FolderLoginParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandCallback3;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * The commands of the mail server's HTTP API, one factory method per kind of request.
 */
public interface HttpTransport {

    /**
     * Needs only a login string, with no Context or MailboxContext.
     */
    boolean isSupported(String login);

    BaseMailCommand<?, ?> getFoldersCommand(Context context, MailboxContext mailboxContext);

    /**
     * The three status methods below take the same LoadMailsParams keyed by Long plus a
     * RequestInitiator, so one set of arguments fits any of them.
     */
    BaseMailCommand<?, ?> getMessagesStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator);

    BaseMailCommand<?, ?> getThreadStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator);

    BaseMailCommand<?, ?> getBatchStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator);

    BaseMailCommand<?, ?> getMailMessageCommand(Context context, MailboxContext mailboxContext, String mailId, RequestInitiator initiator);

    BaseMailCommand<?, ?> getAttachCommand(Context context, MailboxContext mailboxContext, String folderId, String messageId,
                                           AttachInformation attachInfo, CommandCallback3<AttachProgress> callback);

    /**
     * Unlike the others, returns a LoadPreviewCommand and is handed an OutputStream by the caller.
     */
    LoadPreviewCommand getLoadPreviewCommand(Context context, MailboxContext mailboxContext, PreviewParams params, OutputStream output);

    /**
     * Returns a list of commands rather than one; the boolean flag is its only input beyond the
     * two contexts.
     */
    List<BaseMailCommand<?, ?>> getMailboxCommands(Context context, MailboxContext mailboxContext, boolean showUnreadNumberOnTabs);

    /**
     * The move, spam, no-spam and unsubscribe commands declare a result of some CommandStatus, so
     * a status can be read from any of them the same way; each acts on an array of mail ids.
     */
    BaseMailCommand<?, ? extends CommandStatus<?>> getMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder folder, String[] mailIds);

    BaseMailCommand<?, ? extends CommandStatus<?>> getSpamCommand(Context context, MailboxContext mailboxContext, String[] mailIds);

    BaseMailCommand<?, ? extends CommandStatus<?>> getNoSpamCommand(Context context, MailboxContext mailboxContext, String[] mailIds);

    /**
     * Takes the folder id as a long, while getSearchCommand takes it as an int.
     */
    BaseMailCommand<?, ?> getCleanFolderCommand(Context context, MailboxContext mailboxContext, long folderId);

    BaseMailCommand<?, ? extends CommandStatus<?>> getUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] mailIds);

    /**
     * The only factory with annotated parameters: the context, mailbox context and params must not
     * be null, but the attachment-progress callback may be.
     */
    MailboxCommand createSendCommand(@NonNull Context context, @NonNull MailboxContext mailboxContext,
                                     @NonNull SendMessageParams params, @Nullable CommandCallback3<AttachProgress> callback);

    BaseMailCommand<?, ?> getSearchCommand(Context context, MailboxContext mailboxContext, int start, int end, int folderId, int pagination,
                                           MailboxSearch search);

    BaseMailCommand<?, ?> getPeopleSearchCommand(Context context, MailboxContext mailboxContext);

    SuggestionsCommandGroup getSuggestionsCommand(Context context, MailboxContext mailboxContext, String searchValue);

    BaseMailCommand<?, ?> getLogoutCommand(Context context, MailboxProfile profile);

    BaseMailCommand<?, ?> getFolderLoginCommand(Context context, MailboxContext mailboxContext, FolderLoginParams folderLoginParams);

    BaseMailCommand<?, ?> getFoldersLogoutCommand(Context context, MailboxContext mailboxContext);
}
