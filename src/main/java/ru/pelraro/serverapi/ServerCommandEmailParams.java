/*
 * Adds no fields of its own and passes the login and credentials straight through to
 * ServerCommandParams.
 */
package ru.pelraro.serverapi;

/** The parameters of a request about an account's mailbox. */
public class ServerCommandEmailParams extends ServerCommandParams {

    public ServerCommandEmailParams(String login, ServerCredentials credentials) {
        super(login, credentials);
    }
}
