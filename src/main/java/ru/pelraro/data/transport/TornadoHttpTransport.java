/*
 * The Tornado server API transport. It builds the Tornado commands for folders, folder login and
 * logout, message search, people search, suggestions, batch status, account logout, move, spam,
 * no-spam and clearing folders. It inherits the shared commands from BaseHttpTransport. Three
 * batch methods build identical BatchSmartStatusCommand params around a single container and
 * differ only in the command class they create. HttpTransportComposite calls two of them directly
 * in place of messages and thread status when threads are enabled. Logout is the one method that
 * reads stored account data, the refresh token.
 */
package ru.pelraro.data.transport;

import android.accounts.Account;
import android.content.Context;

import java.util.Collections;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.BatchThreadMessagesStatusCommand;
import ru.pelraro.data.cmd.server.BatchThreadsStatusCommand;
import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.GetSuggestionsCommand;
import ru.pelraro.data.cmd.server.MessagesSearchCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.TornadoBaseMoveMessage;
import ru.pelraro.data.cmd.server.TornadoCleanFolder;
import ru.pelraro.data.cmd.server.TornadoFoldersCommand;
import ru.pelraro.data.cmd.server.TornadoFoldersLogoutCommand;
import ru.pelraro.data.cmd.server.TornadoLogoutRequestCommand;
import ru.pelraro.data.cmd.server.TornadoMoveMessage;
import ru.pelraro.data.cmd.server.TornadoMoveMessageCommand;
import ru.pelraro.data.cmd.server.TornadoNoSpamCommand;
import ru.pelraro.data.cmd.server.TornadoSpamCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.PeopleSearchCommand;
import ru.pelraro.logic.cmd.SuggestionsCommandGroup;
import ru.pelraro.logic.content.FolderLoginParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.ScreenInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Tornado server http api transport wrapper
 */
@LogConfig(logLevel = Level.D, logTag = "TornadoHttpTransport")
public class TornadoHttpTransport extends BaseHttpTransport {

    private static final Log LOG = Log.getLog(TornadoHttpTransport.class);

    @Override
    public BaseMailCommand<?, ?> getFoldersCommand(Context context, MailboxContext mailboxContext) {
        // The folder list uses the generic ServerCommandEmailParams, built from the login and
        // profile.
        return new TornadoFoldersCommand(context,
                new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))
        );
    }

    @Override
    public BaseMailCommand<?, ?> getSearchCommand(Context context, MailboxContext mailboxContext,
                                                          int start, int end,
                                                          int folderID, int pagination, MailboxSearch searchParams) {
        // Unlike the legacy transport, start and end go to the command as given instead of being
        // turned into a page number. pagination is passed alongside them.
        final MessagesSearchCommand.Params params = new MessagesSearchCommand.Params(mailboxContext,
                searchParams, start, end, pagination);
        return new MessagesSearchCommand(context, params);
    }

    @Override
    public BaseMailCommand<?, ?> getPeopleSearchCommand(Context context, MailboxContext mailboxContext) {
        // People search takes the whole mailbox context, like the legacy version.
        return new PeopleSearchCommand(context, mailboxContext);
    }

    @Override
    public SuggestionsCommandGroup getSuggestionsCommand(Context context, MailboxContext mailboxContext, String searchValue) {
        // The suggestions params carry the mailbox context itself rather than a split login and
        // profile. The command is then wrapped in a SuggestionsCommandGroup.
        final GetSuggestionsCommand command = new GetSuggestionsCommand(context,
                new GetSuggestionsCommand.Params(mailboxContext, searchValue));
        return new SuggestionsCommandGroup(context, mailboxContext, command);
    }

    @Override
    public BaseMailCommand<?, ?> getBatchStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The load params become one container entry. For example, container 5, offset 0 and limit
        // 50 give a list holding only (5, 0, 50).
        final BatchSmartStatusCommand.Params.ContainerParams containerParam = new BatchSmartStatusCommand.Params.ContainerParams(
                params.getContainerId(), params.getOffset(), params.getLimit());
        BatchSmartStatusCommand.Params batchParams = new BatchSmartStatusCommand.Params(
                params, Collections.singletonList(containerParam), ScreenInfo.from(context).getAvatarSize(), requestInitiator);
        // The batch command gets the original params, the one-element container list, the avatar
        // size from screen info and the initiator.
        return new BatchSmartStatusCommand<>(context, batchParams);
    }

    @Override
    public BaseMailCommand<?, ?> getLogoutCommand(Context context, MailboxProfile profile) {
        // Looks up the stored refresh token for an account named by the profile's login. That
        // token is the only input the logout command receives.
        final String refreshToken = Authenticator.from(context)
                .peekAuthToken(new Account(profile.getLogin(), "com.my.mail"), "ru.pelraro.oauth2.refresh");
        return new TornadoLogoutRequestCommand(context, new TornadoLogoutRequestCommand.Params(refreshToken));
    }

    @Override
    public BaseMailCommand<?, ?> getFolderLoginCommand(Context context, MailboxContext mailboxContext, FolderLoginParams folderLoginParams) {
        // Folder login takes the mailbox context and login params unchanged.
        return new FolderLoginCommandImpl(context, new FolderLoginCommandImpl.Params(mailboxContext, folderLoginParams));
    }

    @Override
    public BaseMailCommand<?, ?> getFoldersLogoutCommand(Context context, MailboxContext mailboxContext) {
        // Folders logout takes the whole mailbox context.
        return new TornadoFoldersLogoutCommand(context, mailboxContext);
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder mailBoxFolder, String[] mailsId) {
        // Only the target folder's id goes into the params, so mailBoxFolder must not be null.
        return new TornadoMoveMessageCommand(context, new TornadoMoveMessage.Params(mailboxContext, mailBoxFolder.getId(), mailsId));
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getSpamCommand(Context context, MailboxContext mailboxContext, String[] id) {
        // Spam and no-spam share the TornadoBaseMoveMessage params type and differ only in the
        // command class.
        return new TornadoSpamCommand(context, new TornadoBaseMoveMessage.Params(mailboxContext, id));
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getNoSpamCommand(Context context, MailboxContext mailboxContext, String[] id) {
        return new TornadoNoSpamCommand(context, new TornadoBaseMoveMessage.Params(mailboxContext, id));
    }

    @Override
    public BaseMailCommand<?, ?> getCleanFolderCommand(Context context, MailboxContext mailboxContext, long folderId) {
        // The single folder id is wrapped in a one-element array, because the Tornado clean
        // command's params take a long array.
        return new TornadoCleanFolder(context, new TornadoCleanFolder.Params(mailboxContext,
                new long[]{folderId}));
    }

    /**
     * Same params as getBatchStatusCommand, but produces a BatchThreadsStatusCommand. The
     * composite calls this from getThreadStatusCommand when threads are enabled.
     */
    public BaseMailCommand<?, ?> getBatchThreadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // This builds the same container and params as getBatchStatusCommand. A change to how the
        // batch params are built has to be made in all three batch methods.
        final BatchSmartStatusCommand.Params.ContainerParams containerParam = new BatchSmartStatusCommand.Params.ContainerParams(
                params.getContainerId(), params.getOffset(), params.getLimit());
        final BatchSmartStatusCommand.Params smartStatusCommandParams = new BatchSmartStatusCommand.Params(params,
                Collections.singletonList(containerParam), ScreenInfo.from(context).getAvatarSize(), requestInitiator);
        // Only the command class differs from the other two batch methods.
        return new BatchThreadsStatusCommand(context, smartStatusCommandParams);
    }

    /**
     * Same params as getBatchStatusCommand, but produces a BatchThreadMessagesStatusCommand. The
     * composite calls this from getMessagesStatusCommand when threads are enabled.
     */
    public BaseMailCommand<?, ?> getBatchMessagesCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The container is built from the same container id, offset and limit as in the other two
        // batch methods.
        final BatchSmartStatusCommand.Params.ContainerParams containerParam = new BatchSmartStatusCommand.Params.ContainerParams(
                params.getContainerId(), params.getOffset(), params.getLimit());
        final BatchSmartStatusCommand.Params smartStatusCommandParams = new BatchSmartStatusCommand.Params(params,
                Collections.singletonList(containerParam), ScreenInfo.from(context).getAvatarSize(), requestInitiator);
        // The result is a BatchThreadMessagesStatusCommand, built from the same params as the
        // other batch commands.
        return new BatchThreadMessagesStatusCommand(context, smartStatusCommandParams);
    }
}
