/*
 * Wraps a batch of mail commands in one MailboxCommand and inspects each child's result as it
 * completes. An ERROR whose data is "user" or "token" stops the batch and becomes the batch's
 * result, and the account's cached token is dropped from AccountManager. The account is found by
 * login under GetServerRequest's account and token types, the same pair that appendAuthParams
 * reads the token from.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Runs an account's requests one after another. When the server refuses the account's credentials,
 * the rest are dropped and the account's token is invalidated, so that the next request asks for a
 * new one; the result is then the refusal.
 */
public class AuthorizedCommandImpl extends MailboxCommand {

    private final Context context;
    private final String login;
    /**
     * Only the application context is kept, so the command never holds an activity.
     */
    private AuthorizedCommandImpl(Context context, String login) {
        this.context = context.getApplicationContext();
        this.login = login;
    }

    /** The credentials are those the requests were made with; the account's token stands for them. */
    public static AuthorizedCommandImpl create(Context context, String login, ServerCredentials credentials,
                                               BaseMailCommand<?, ?>... commands) {
        AuthorizedCommandImpl command = new AuthorizedCommandImpl(context, login);
        for (BaseMailCommand<?, ?> child : commands) {
            command.addCommand(child);
        }
        return command;
    }

    @Override
    protected <T> T onExecuteCommand(BaseMailCommand<?, T> command, Command selector) {
        // The superclass runs the child first, so a refusal is seen only after that child has
        // finished.
        T result = super.onExecuteCommand(command, selector);
        if (isUnauthorized(result)) {
            removeAllCommands();
            AccountManager accountManager = AccountManager.get(context);
            // peekAuthToken reads only the cached token and never prompts the user; if no token is
            // cached, there is nothing to invalidate, which is why the null check is there.
            String token = accountManager.peekAuthToken(new Account(login, GetServerRequest.ACCOUNT_TYPE),
                    GetServerRequest.AUTH_TOKEN_TYPE);
            if (token != null) {
                accountManager.invalidateAuthToken(GetServerRequest.ACCOUNT_TYPE, token);
            }
            // The refusal is stored as the batch's result and is also returned to the caller.
            setResult(result);
        }
        return result;
    }

    /** What {@code NetworkCommand.Delegate.onUnauthorized} answers: an error naming the refused credentials. */
    private static boolean isUnauthorized(Object result) {
        if (!(result instanceof CommandStatus.ERROR)) {
            return false;
        }
        // For example, an ERROR whose data is "token" counts as unauthorized, while an ERROR whose
        // data is null or any other value does not, and neither does a status that is not an
        // error.
        Object kind = ((CommandStatus<?>) result).getData();
        return "user".equals(kind) || "token".equals(kind);
    }
}
