/*
 * The legacy server API transport. It builds the legacy commands for folders, folder login and
 * logout, search, people search, suggestions, move, spam, no-spam, clearing a folder and account
 * logout. It inherits everything else from BaseHttpTransport. Each method only packs the mailbox
 * context, usually split into login and profile through MailboxContextUtil, into a params object
 * and returns a new command. Batch status gets an EmptyStatusCommand built without using the
 * arguments.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import ru.pelraro.data.cmd.server.CleanFolder;
import ru.pelraro.data.cmd.server.DirectoriesListLegacyRequest;
import ru.pelraro.data.cmd.server.EmptyStatusCommand;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.data.cmd.server.FoldersLogoutLegacyCommand;
import ru.pelraro.data.cmd.server.LegacyGetSuggestionsCommand;
import ru.pelraro.data.cmd.server.LegacyLogoutCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.MoveMessageCommand;
import ru.pelraro.data.cmd.server.NoSpam;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.data.cmd.server.SpamAbuse;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LegacyPeopleSearchCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SuggestionsCommandGroup;
import ru.pelraro.logic.content.FolderLoginParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Legacy http api transport wrapper
 */
public class LegacyHttpTransport extends BaseHttpTransport {

    @Override
    public BaseMailCommand<?, ?> getFoldersCommand(Context context, MailboxContext mailboxContext) {
        // The folder list request is built from the login and profile alone.
        return new DirectoriesListLegacyRequest(context, new DirectoriesListLegacyRequest.Params(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)));
    }

    @Override
    public BaseMailCommand<?, ?> getSearchCommand(Context context, MailboxContext mailboxContext, int start, int end, int folderID, int pagination, MailboxSearch searchParams) {

        // The page size is fixed at 100 whatever end holds, so page boundaries fall on multiples
        // of 100. For example, start 99 gives (199)/100 = page 1, and start 100 gives page 2.
        final int numberPerPage = 100;

        // Integer division gives a one-based page number. For example, start 0 gives
        // (0+100)/100 = page 1, and start 150 gives (150+100)/100 = page 2.
        final int pageNum = (start+numberPerPage)/numberPerPage;

        // pagination, the search params, login and profile are passed through unchanged next to
        // the derived page number and size.
        SearchMailsRequestCommand.Params params = new SearchMailsRequestCommand.Params(pageNum, numberPerPage,
                pagination, searchParams, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext));
        return  new SearchMailsRequestCommand(context, params);
    }

    @Override
    public BaseMailCommand<?, ?> getPeopleSearchCommand(Context context, MailboxContext mailboxContext) {
        // People search takes the whole mailbox context rather than a params object.
        return new LegacyPeopleSearchCommand(context, mailboxContext);
    }

    @Override
    public SuggestionsCommandGroup getSuggestionsCommand(Context context, MailboxContext mailboxContext, String searchValue) {
        LegacyGetSuggestionsCommand command = new LegacyGetSuggestionsCommand(context, new LegacyGetSuggestionsCommand.Params(searchValue, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)));
        // The legacy suggestions command is wrapped in a SuggestionsCommandGroup together with the
        // mailbox context, just as the Tornado transport does.
        return new SuggestionsCommandGroup(context, mailboxContext, command);
    }

    @Override
    public BaseMailCommand<?, ?> getBatchStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Returns an EmptyStatusCommand built without any of the arguments.
        return new EmptyStatusCommand();
    }

    @Override
    public BaseMailCommand<?, ?> getLogoutCommand(Context context, MailboxProfile profile) {
        // Logout needs only the context and profile, and no mailbox context.
        return new LegacyLogoutCommand(context, profile);
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder mailBoxFolder, String[] mailsId) {
        // Only the target folder's id goes into the params, so mailBoxFolder must not be null.
        return new MoveMessageCommand(context,
                new MoveMessage.Params(mailboxContext, mailBoxFolder.getId(), mailsId));
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getSpamCommand(Context context, MailboxContext mailboxContext, String[] id) {
        // Spam and no-spam take the same inputs, a mailbox context and the message ids, each with
        // its own params type.
        return new SpamAbuse(context, new SpamAbuse.Params(mailboxContext, id));
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getNoSpamCommand(Context context, MailboxContext mailboxContext, String[] id) {
        return new NoSpam(context, new NoSpam.Params(mailboxContext, id));
    }

    @Override
    public BaseMailCommand<?, ?> getCleanFolderCommand(Context context, MailboxContext mailboxContext, long folderId) {
        // The single folder id is passed as is. The Tornado version wraps it in an array.
        return new CleanFolder(context, new CleanFolder.Params(mailboxContext, folderId));
    }

    @Override
    public BaseMailCommand<?, ?> getFolderLoginCommand(Context context, MailboxContext mailboxContext, FolderLoginParams folderLoginParams) {
        // Folder login takes the mailbox context and the login params as they are.
        return new FolderLoginCommandLegacyImpl(context, new FolderLoginCommandLegacyImpl.Params(mailboxContext, folderLoginParams));
    }

    @Override
    public BaseMailCommand<?, ?> getFoldersLogoutCommand(Context context, MailboxContext mailboxContext) {
        // Folders logout is built from the login and profile, like the folder list.
        return new FoldersLogoutLegacyCommand(context, new FoldersLogoutLegacyCommand.Params(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext)));
    }

}
