/*
 * Builds a Request for the login, runs it on the ArbiterContext found through Locator, and
 * observes its status on the main thread. Request turns the server's JSON body into a Boolean.
 * Only an OK status whose data is Boolean.TRUE reaches the listener, so false, a failed parse, an
 * error or a cancellation all stay silent.
 */
package ru.pelraro.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandParams;
import ru.pelraro.serverapi.ServerRequestMarker;
import ru.pelraro.utils.Locator;

/** Asks the mail server whether a login may sign in by a one-time code instead of its password. */
public class CodeAuthRequest {

    /** Told when the login may sign in by code; nothing is told otherwise. */
    public interface CodeAuthListener {
        void onCodeAuthAvailable();
    }

    private final Context context;

    public CodeAuthRequest(Context context) {
        // Only the application context is kept, so a request that outlives the calling screen does
        // not hold that screen.
        this.context = context.getApplicationContext();
    }

    public void checkAvailability(String login, final CodeAuthListener listener) {
        new Request(context, login).execute(Locator.locate(context, ArbiterContext.class))
                .observe(CommandContext.mainThread(), new Command2.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        // Boolean.TRUE.equals also covers null data, which counts as unavailable.
                        if (status instanceof CommandStatus.OK && Boolean.TRUE.equals(status.getData())) {
                            listener.onCodeAuthAvailable();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /** {@code {"available": true|false}} */
    @ServerRequestMarker
    @UrlPath({"api", "v1", "auth", "code", "available"})
    static class Request extends GetServerRequest<ServerCommandParams, Boolean> {

        Request(Context context, String login) {
            super(context, new ServerCommandParams(login, null));
        }

        @Override
        protected Boolean onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
            try {
                // A body without an available key, or with a value that is not a boolean, throws
                // JSONException; getBoolean also accepts the strings "true" and "false".
                return new JSONObject(response.getBody()).getBoolean("available");
            } catch (JSONException e) {
                // Whichever way the command reports this failure, the listener is not called:
                // onDone only calls it for OK with TRUE, and onError does nothing.
                throw new NetworkCommand.PostExecuteException(e.getMessage());
            }
        }
    }
}
