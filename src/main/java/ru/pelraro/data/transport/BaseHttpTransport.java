/*
 * The base class for both HTTP transports. It builds the commands that do not depend on which
 * server API is used: fetching a mail message, messages and thread status, attachments, the fixed
 * list of mailbox commands, unsubscribe, image previews and sending. Each method gathers inputs
 * from the mailbox context, the configuration, screen info or preferences. It then returns a new
 * command object without running it. LegacyHttpTransport and TornadoHttpTransport extend this
 * class and add their own folder, search, move, spam and logout commands. The only state is the
 * per-instance SendCommandFactory, so one object can serve any number of calls.
 */
package ru.pelraro.data.transport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.cmd.server.MailMessageRequestCommand;
import ru.pelraro.data.cmd.server.MessagesStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ThreadStatusCommand;
import ru.pelraro.data.cmd.server.UnsubscribeMessageCommand;
import ru.pelraro.data.transport.send.SendCommandFactory;
import ru.pelraro.imageloader.PreviewParams;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.ContactsRequest;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MailboxSettingsRequest;
import ru.pelraro.logic.cmd.MarkFlaggedRequest;
import ru.pelraro.logic.cmd.MarkNoSpamRequest;
import ru.pelraro.logic.cmd.MarkReadRequest;
import ru.pelraro.logic.cmd.MarkSpamRequest;
import ru.pelraro.logic.cmd.MarkUnreadRequest;
import ru.pelraro.logic.cmd.karma.BadKarmaSendersCommand;
import ru.pelraro.logic.cmd.status.MailboxStatusCommand;
import ru.pelraro.logic.cmd.status.folders.FolderStatusCommand;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandCallback3;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.ScreenInfo;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.TimeUtils;

public abstract class BaseHttpTransport implements HttpTransport {
    private static final Log LOG = Log.getLog(BaseHttpTransport.class);
    /**
     * Send commands are built by this factory, so every transport object has its own factory
     * instance.
     */
    private final SendCommandFactory sendCommandFactory = new SendCommandFactory();

    @Override
    public BaseMailCommand<?, ?> getMailMessageCommand(Context context, MailboxContext mailboxContext, String mailId, RequestInitiator initiator) {
        // The configuration is looked up on each call. A changed mail-message config therefore
        // reaches the next command created, but not one already built.
        return new MailMessageRequestCommand(context, new MailMessageRequestCommand.Params(mailboxContext, mailId, initiator, getConfiguration(context).getMailMessageConfig()));
    }

    @Override
    public MailboxCommand createSendCommand(@NonNull Context context, @NonNull MailboxContext mailboxContext,
                                            @NonNull SendMessageParams params, @Nullable CommandCallback3<AttachProgress> callback) {
        // The full params are logged through toString on every send command creation, before the
        // factory is asked for the command.
        LOG.d("Create send command with params " + params.toString());
        return sendCommandFactory.createSendCommand(context, mailboxContext, params, callback);
    }

    @Override
    public BaseMailCommand<?, ?> getMessagesStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The avatar size is read from the screen info of the given context on every call. It is
        // passed with the load params and initiator into the command's params.
        return new MessagesStatusCommand(context,
                new MessagesStatusCommand.Params(params, ScreenInfo.from(context).getAvatarSize(), requestInitiator));
    }

    @Override
    public BaseMailCommand<?, ?> getAttachCommand(Context context, MailboxContext mailboxContext, String folderId, String messageId, AttachInformation attachInfo, CommandCallback3<AttachProgress> callback) {
        final AttachRequestCommand.Params params = new AttachRequestCommand.Params(attachInfo,
                folderId, messageId, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext));

        // The attach feature flag is read from ConfigurationRepositoryImpl when the command is
        // built. A command created before a configuration change keeps the old value.
        boolean enabled = ConfigurationRepositoryImpl.from(context).getConfiguration().isAttachFeatureEnabled();

        return new AttachRequestCommand(context, params, callback, enabled);
    }

    @Override
    public List<BaseMailCommand<?, ?>> getMailboxCommands(Context context, MailboxContext context1, boolean showUnreadNumberOnTabs) {
        // The ten mailbox commands come back in this fixed order, in a fixed-size list backed by
        // the array. Callers can reorder entries but cannot add or remove them. The karma command
        // needs the profile's login, so context1 must have a non-null profile.
        return Arrays.asList(new BaseMailCommand<?, ?>[]{
                new BadKarmaSendersCommand(context, context1.getProfile().getLogin(), TimeUtils.Factory.create(context)),
                new MailboxStatusCommand(context, context1),
                new MailboxSettingsRequest(context, context1),
                new FolderStatusCommand(context, context1),
                new MarkReadRequest(context, context1, showUnreadNumberOnTabs),
                new MarkSpamRequest(context, context1, showUnreadNumberOnTabs),
                new MarkNoSpamRequest(context, context1, showUnreadNumberOnTabs),
                new MarkUnreadRequest(context, context1, showUnreadNumberOnTabs),
                new MarkFlaggedRequest(context, context1, showUnreadNumberOnTabs),
                new ContactsRequest(context, context1)
        });
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] mailIds) {
        return new UnsubscribeMessageCommand(context, new UnsubscribeMessageCommand.Params(mailboxContext, mailIds));
    }

    @Override
    public LoadPreviewCommand getLoadPreviewCommand(Context context, MailboxContext mailboxContext, PreviewParams params, OutputStream output) {
        // The URL and size are copied out of PreviewParams next to the login and profile. The
        // load-images setting is sampled now and handed to the command with the output stream it
        // writes to.
        LoadPreviewCommand.Params params1 = new LoadPreviewCommand.Params(params.getUrl(), params.getWidth(), params.getHeight(),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext));
        return new LoadPreviewCommand(output, context, params1, SettingsActivity.isLoadImagesEnabled(context));
    }

    @Override
    public BaseMailCommand<?, ?> getThreadStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // This mirrors getMessagesStatusCommand, with the same avatar-size lookup but building a
        // thread status command.
        return new ThreadStatusCommand(context,
                new ThreadStatusCommand.Params(params, ScreenInfo.from(context).getAvatarSize(), requestInitiator));
    }

    /**
     * Only getMailMessageCommand uses this. getAttachCommand reads its flag through
     * ConfigurationRepositoryImpl instead.
     */
    private Configuration getConfiguration(Context context) {
        return ConfigurationRepository.from(context).getConfiguration();
    }

    @Override
    public boolean isSupported(String login) {
        // This returns true for any login, including null. HttpTransportComposite delegates
        // isSupported to its legacy transport, which inherits this answer.
        return true;
    }

}
