/*
 * Links a response to a NetworkCommand delegate: process asks the delegate for the numeric status,
 * and processResponse picks the delegate callback that turns it into a CommandStatus.
 */
package ru.pelraro.serverapi;

import java.net.HttpURLConnection;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

/**
 * Reads the status the mail server's answer reports: 200 is success, 401 refused credentials,
 * anything else an error, each as the command's delegate makes it.
 */
public class ServerResponseProcessor extends ResponseProcessor {

    private final NetworkCommand.Response response;
    private final NetworkCommand<?, ?>.Delegate delegate;

    public ServerResponseProcessor(NetworkCommand.Response response, NetworkCommand<?, ?>.Delegate delegate) {
        this.response = response;
        this.delegate = delegate;
    }

    @Override
    public CommandStatus<?> process() {
        return processResponse(delegate.getResponseStatus(response));
    }

    /**
     * Public so that a status obtained elsewhere can be mapped too; for example, 404 goes to
     * onError, which ServerDelegate turns into NOT_EXIST.
     */
    public CommandStatus<?> processResponse(int responseStatus) {
        switch (responseStatus) {
            case HttpURLConnection.HTTP_OK:
                return delegate.onSuccess(response);
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // A 401 is reported as refused "user" credentials, which is one of the two values
                // AuthorizedCommandImpl checks for before it drops the batch and invalidates the
                // token.
                return delegate.onUnauthorized("user");
            default:
                return delegate.onError(response);
        }
    }
}
