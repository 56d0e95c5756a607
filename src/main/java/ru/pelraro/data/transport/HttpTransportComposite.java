/*
 * Implements HttpTransport by forwarding each request to one of two lazily created transports,
 * legacy or Tornado. Mail message, attachment, mailbox commands, unsubscribe and preview always go
 * to legacy, while send and batch status always go to Tornado. Messages and thread status follow
 * the per-profile threads setting. Folders, search, suggestions, people search, moving and
 * clearing go through resolveTransport. That method checks whether the remote configuration lists
 * the matching ResolveTransportStrategy name, and otherwise falls back to DEFAULT, which obeys a
 * local preference. Logout uses the OAUTH strategy directly. The two transport fields are the only
 * state; each is created on first use and then reused.
 */
package ru.pelraro.data.transport;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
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
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

/**
 * Chooses between the legacy and the Tornado transport for each kind of command.
 */
public class HttpTransportComposite implements HttpTransport {
    /**
     * Stays null until getLegacyTransport first runs. Read it only through that getter, because a
     * direct read may see null.
     */
    private LegacyHttpTransport legacyTransport;
    /**
     * Like legacyTransport, this is filled on first use by getTornadoTransport.
     */
    private TornadoHttpTransport tornadoTransport;

    /**
     * Creates the legacy transport on the first call and returns that same instance on every later
     * call.
     */
    private LegacyHttpTransport getLegacyTransport() {
        if (legacyTransport == null) {
            legacyTransport = new LegacyHttpTransport();
        }
        return legacyTransport;
    }

    /**
     * Creates the Tornado transport on the first call and returns that same instance afterwards.
     * The enum constants call this through the composite they are given.
     */
    private TornadoHttpTransport getTornadoTransport() {
        if (tornadoTransport == null) {
            tornadoTransport = new TornadoHttpTransport();
        }
        return tornadoTransport;
    }

    @Override
    public boolean isSupported(String login) {
        // Support is decided by the legacy transport. It inherits BaseHttpTransport's isSupported,
        // so every login is accepted.
        return getLegacyTransport().isSupported(login);
    }

    @Override
    public BaseMailCommand<?, ?> getFoldersCommand(Context context, MailboxContext mailboxContext) {
        // The folder list, folder login and folders logout all resolve through FOLDERS. A given
        // configuration therefore sends all three to the same transport.
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).getFoldersCommand(context, mailboxContext);
    }

    @Override
    public BaseMailCommand<?, ?> getMessagesStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // The per-profile threads setting decides this, not the remote configuration. Tornado then
        // builds its batch messages command from the same params.
        if (ThreadPreferenceActivity.isThreadsEnabled(context, params.getMailboxContext().getProfile())) {
            return getTornadoTransport().getBatchMessagesCommand(context, params, requestInitiator);
        }
        return getLegacyTransport().getMessagesStatusCommand(context, params, requestInitiator);
    }

    @Override
    public BaseMailCommand<?, ?> getMailMessageCommand(Context context, MailboxContext mailboxContext, String messageId, RequestInitiator initiator) {
        // Always legacy, whatever the configuration or threads setting.
        return getLegacyTransport().getMailMessageCommand(context, mailboxContext, messageId, initiator);
    }

    @Override
    public BaseMailCommand<?, ?> getAttachCommand(Context context, MailboxContext mailboxContext, String messageId, String attachName, AttachInformation attachInfo, CommandCallback3<AttachProgress> callback) {
        // Attachments always use the legacy transport, and the arguments are passed on in the same
        // order.
        return getLegacyTransport().getAttachCommand(context, mailboxContext, messageId, attachName, attachInfo, callback);
    }

    @Override
    public List<BaseMailCommand<?, ?>> getMailboxCommands(Context context, MailboxContext mailboxContext, boolean showUnreadNumberOnTabs) {
        // The mailbox commands always come from the legacy transport, which means
        // BaseHttpTransport's fixed list of ten.
        return getLegacyTransport().getMailboxCommands(context, mailboxContext, showUnreadNumberOnTabs);
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getMoveMessagesCommand(Context context, MailboxContext mailboxContext, MailBoxFolder mailBoxFolder, String[] strings) {
        // Move, spam and no-spam all share the MOVING_MESSAGES strategy, so one configuration
        // entry switches all three together.
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES).getMoveMessagesCommand(context, mailboxContext, mailBoxFolder, strings);
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getSpamCommand(Context context, MailboxContext mailboxContext, String[] id) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES).getSpamCommand(context, mailboxContext, id);
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getNoSpamCommand(Context context, MailboxContext mailboxContext, String[] id) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES).getNoSpamCommand(context, mailboxContext, id);
    }

    @Override
    public BaseMailCommand<?, ?> getCleanFolderCommand(Context context, MailboxContext mailboxContext, long folderId) {
        // Clearing a folder has its own CLEAR_FOLDER entry, so it can be switched apart from
        // moving messages.
        return resolveTransport(context, ResolveTransportStrategy.CLEAR_FOLDER).getCleanFolderCommand(context, mailboxContext, folderId);
    }

    @Override
    public BaseMailCommand<?, ? extends CommandStatus<?>> getUnsubscribeCommand(Context context, MailboxContext mailboxContext, String[] id) {
        // Unsubscribe is fixed to legacy.
        return getLegacyTransport().getUnsubscribeCommand(context, mailboxContext, id);
    }

    @Override
    public MailboxCommand createSendCommand(@NonNull Context context, @NonNull MailboxContext mailboxContext,
                                                @NonNull SendMessageParams params, @Nullable CommandCallback3<AttachProgress> callback) {
        // Always Tornado. Both transports inherit createSendCommand from BaseHttpTransport, so
        // this only selects which instance's SendCommandFactory builds the command.
        return getTornadoTransport().createSendCommand(context, mailboxContext, params, callback);
    }

    @Override
    public BaseMailCommand<?, ?> getSearchCommand(Context context, MailboxContext mailboxContext, int folderId, int maxCount, int maxLines, int firstLine, MailboxSearch mailboxSearch) {
        // If the configuration lists MESSAGES_SEARCH, Tornado passes the numbers through as given.
        // Otherwise DEFAULT decides, and legacy turns the first number into a page index.
        return resolveTransport(context, ResolveTransportStrategy.MESSAGES_SEARCH).getSearchCommand(context, mailboxContext, folderId, maxCount, maxLines, firstLine, mailboxSearch);
    }

    @Override
    public BaseMailCommand<?, ?> getPeopleSearchCommand(Context context, MailboxContext mailboxContext) {
        // People search is switched by its own PEOPLE_SEARCH entry.
        return resolveTransport(context, ResolveTransportStrategy.PEOPLE_SEARCH).getPeopleSearchCommand(context, mailboxContext);
    }

    @Override
    public SuggestionsCommandGroup getSuggestionsCommand(Context context, MailboxContext mailboxContext, String searchValue) {
        // Both transports wrap their suggestions command in a SuggestionsCommandGroup. The
        // strategy only decides which inner command is used.
        return resolveTransport(context, ResolveTransportStrategy.SUGGESTIONS_SEARCH).getSuggestionsCommand(context, mailboxContext, searchValue);
    }

    @Override
    public BaseMailCommand<?, ?> getFolderLoginCommand(Context context, MailboxContext mailboxContext, FolderLoginParams folderLoginParams) {
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).getFolderLoginCommand(context, mailboxContext, folderLoginParams);
    }

    @Override
    public BaseMailCommand<?, ?> getFoldersLogoutCommand(Context context, MailboxContext mailboxContext) {
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).getFoldersLogoutCommand(context, mailboxContext);
    }

    @Override
    public LoadPreviewCommand getLoadPreviewCommand(Context context, MailboxContext mailboxContext, PreviewParams params, OutputStream output) {
        // Previews are always built by the legacy transport's inherited method.
        return getLegacyTransport().getLoadPreviewCommand(context, mailboxContext, params, output);
    }

    @Override
    public BaseMailCommand<?, ?> getThreadStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Like getMessagesStatusCommand, this follows the per-profile threads setting. Here
        // Tornado builds its batch thread command.
        if (ThreadPreferenceActivity.isThreadsEnabled(context, params.getMailboxContext().getProfile())) {
            return getTornadoTransport().getBatchThreadCommand(context, params, requestInitiator);
        }
        return getLegacyTransport().getThreadStatusCommand(context, params, requestInitiator);
    }

    @Override
    public BaseMailCommand<?, ?> getBatchStatusCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Always Tornado. The legacy transport answers this with an EmptyStatusCommand, which this
        // composite never requests.
        return getTornadoTransport().getBatchStatusCommand(context, params, requestInitiator);
    }

    @Override
    public BaseMailCommand<?, ?> getLogoutCommand(Context context, MailboxProfile profile) {
        // This skips the configuration lookup. The choice depends only on whether
        // AuthenticatorConfig reports OAuth as enabled.
        return ResolveTransportStrategy.OAUTH.resolve(context, this).getLogoutCommand(context, profile);
    }

    /**
     * The configuration is fetched through Locator on every call, so a changed strategy list
     * applies to the next command. For example, a list containing "FOLDERS" sends folder calls to
     * Tornado. With an empty list, DEFAULT sends them to Tornado only when the force preference is
     * set.
     */
    private HttpTransport resolveTransport(Context context, final ResolveTransportStrategy strategy) {
        Configuration config = Locator.from(context).locate(ConfigurationRepository.class).getConfiguration();
        return ResolveTransportStrategy.get(config, strategy).resolve(context, this);
    }

    /**
     * Each constant returns the transport to use. The six search, folder, moving and clearing
     * constants always return Tornado, while OAUTH and DEFAULT decide at call time. Constants are
     * matched by name against the configuration's strategy list, so renaming one changes which
     * configuration entry enables it.
     */
    public enum ResolveTransportStrategy {
        MESSAGES_SEARCH {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        }, PEOPLE_SEARCH {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        }, SUGGESTIONS_SEARCH {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        }, FOLDERS {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        }, MOVING_MESSAGES {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        }, CLEAR_FOLDER {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        }, OAUTH {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                // The OAuth flag is read from the shared AuthenticatorConfig instance on each
                // resolve. Tornado is used only when OAuth is on.
                return AuthenticatorConfig.getInstance().isOAuthEnabled()
                        ? composite.getTornadoTransport()
                        : composite.getLegacyTransport();
            }
        }, DEFAULT {
            @Override
            public BaseHttpTransport resolve(Context context, HttpTransportComposite composite) {
                // DEFAULT is where every strategy lands when the configuration does not list it.
                // It picks Tornado only if the local force preference is true.
                return isTornadoTransportForced(context) ? composite.getTornadoTransport() : composite.getLegacyTransport();
            }
        };

        /**
         * Uses the given strategy only when the configuration lists it, otherwise falls back to DEFAULT.
         */
        static ResolveTransportStrategy get(@Nullable Configuration configuration,
                                            ResolveTransportStrategy strategy) {
            // Without a configuration, no strategy can be enabled, so every request resolves
            // through DEFAULT.
            if (configuration == null) {
                return DEFAULT;
            }
            // The match is an exact string comparison on the enum name. For example, with
            // strategies ["FOLDERS"], get(config, FOLDERS) returns FOLDERS, while get(config,
            // CLEAR_FOLDER) returns DEFAULT.
            return !configuration.getTornadoStrategies().contains(strategy.name()) ? DEFAULT : strategy;
        }

        public abstract BaseHttpTransport resolve(Context context, HttpTransportComposite composite);

        public static boolean isTornadoTransportForced(Context context) {
            // Reads the boolean "force_new_send_api" from the default shared preferences on each
            // call. If the key is missing, it counts as false, which means legacy.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_new_send_api", false);
        }

    }
}
