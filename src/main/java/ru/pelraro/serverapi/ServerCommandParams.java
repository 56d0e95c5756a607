/*
 * Declares no Param fields, so its query map stays empty unless a subclass adds some.
 */
package ru.pelraro.serverapi;

/** The parameters of a request that needs only the account. */
public class ServerCommandParams extends ServerRequestParams {

    public ServerCommandParams(String login, ServerCredentials credentials) {
        super(login, credentials);
    }
}
