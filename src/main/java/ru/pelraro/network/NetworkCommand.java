/*
 * Sends one HTTP request through HttpURLConnection and wraps the outcome in a CommandStatus.
 * onExecute builds the URI from the subclass, and send opens the connection, writes an optional
 * form body and reads the whole answer into a Response. The subclass's ResponseProcessor then
 * turns that Response into the final status. An IOException from the transport never reaches the
 * processor and becomes an ERROR holding the exception. The inner Delegate reads a status out of
 * the body and maps success, error and unauthorized answers to statuses.
 */
package ru.pelraro.network;

import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * A command that sends one HTTP request on the "NETWORK" executor and turns the answer into a
 * {@link CommandStatus}: OK with what {@link #onPostExecuteRequest(Response)} made of it, or an
 * error.
 */
public abstract class NetworkCommand<P, R> extends BaseMailCommand<P, CommandStatus<?>> {

    /**
     * Used for both the connect and the read timeout, 15 seconds each; an expiry surfaces as an
     * IOException and so becomes an ERROR.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    protected NetworkCommand(P params) {
        super(params);
    }

    /**
     * Takes Object so that any command result can be tested; null and every non-OK status give
     * false, ERROR_WITH_STATUS_CODE included.
     */
    public static boolean statusOK(Object status) {
        return status instanceof CommandStatus.OK;
    }

    /** The request's URL: host, path and parameters. */
    protected abstract Uri buildUri();

    protected abstract HostProvider getHostProvider();

    /**
     * Turns a successful answer into R; a PostExecuteException thrown here becomes an ERROR
     * holding it, through Delegate.onSuccess.
     */
    protected abstract R onPostExecuteRequest(Response response) throws PostExecuteException;

    /** The body of a POST request; null sends a GET. */
    protected byte[] getRequestBody() {
        return null;
    }

    protected abstract ResponseProcessor createResponseProcessor(Response response);

    @Override
    protected CommandStatus<?> onExecute(Command selector) {
        Uri uri = buildUri();
        Response response;
        try {
            response = send(uri);
        } catch (IOException e) {
            return new CommandStatus.ERROR<Object>(e);
        }
        return createResponseProcessor(response).process();
    }

    private Response send(Uri uri) throws IOException {
        // uri.toString() gives the full URL, with the query parameters that buildUri added.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            String userAgent = getHostProvider().getUserAgent();
            // The header is skipped when the provider returns null, which leaves the platform
            // default in place.
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            byte[] body = getRequestBody();
            if (body != null) {
                // The method and headers must be set before the body is written, because writing
                // to the output stream connects.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(body);
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int code = connection.getResponseCode();
            // For 4xx and 5xx answers HttpURLConnection keeps the body in the error stream, which
            // may be null; a 404 with no body yields an empty byte array.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getContentLength is -1 when the server gives no length, and onProgress passes that
            // on as the total.
            return new Response(code, in == null ? new byte[0] : read(in, connection.getContentLength()));
        } finally {
            // disconnect runs only after the body has been read fully into memory, so the Response
            // no longer depends on the connection.
            connection.disconnect();
        }
    }

    private byte[] read(InputStream in, long total) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at end of stream; out.size() is the running total, so a 12000-byte body read as
        // 8192 and then 3808 bytes reports 8192 and then 12000.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            onProgress(out.size(), total);
        }
        in.close();
        return out.toByteArray();
    }

    /** Told of each part of the answer's body as it comes: bytes so far of the total (-1 when unknown). */
    protected void onProgress(long loaded, long total) {
    }

    @Override
    protected CodeExecutor selectCodeExecutor(Command selector) {
        // Every request runs on the executor that Command registers as "NETWORK".
        return selector.getExecutor("NETWORK");
    }

    /** A request's answer. */
    public static class Response {
        private final int statusCode;
        private final String body;
        private final byte[] bytes;

        public Response(int statusCode, byte[] bytes) {
            this.statusCode = statusCode;
            this.bytes = bytes;
            // The body is decoded as UTF-8 whatever charset the server declared, while getBytes
            // keeps the raw bytes.
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }

        /**
         * Returns the same string as getBody.
         */
        public String getResponseBody() {
            return body;
        }

        /** The body as it came, for answers that are not text (files, pictures). */
        public byte[] getBytes() {
            return bytes;
        }
    }

    /** The answer came but could not be read. */
    public static class PostExecuteException extends Exception {
        public PostExecuteException() {
        }

        public PostExecuteException(String message) {
            super(message);
        }
    }

    /** How the command reads the status of an answer and what each outcome gives. */
    public class Delegate {

        /** The status the answer reports: what {@link #getResponseStatusImpl} reads from the body, else the HTTP code. */
        public int getResponseStatus(Response response) {
            // If getResponseStatusImpl returns "401", the result is 401 even when the HTTP code
            // was 200; a non-number such as "ok" falls back to the HTTP code.
            String status = getResponseStatusImpl(response.getBody());
            if (status != null) {
                try {
                    return Integer.parseInt(status);
                } catch (NumberFormatException ignored) {
                    // not a number: the HTTP code tells
                }
            }
            return response.getStatusCode();
        }

        /**
         * The default finds no status in the body, so getResponseStatus returns the HTTP code;
         * subclasses override this to parse one.
         */
        protected String getResponseStatusImpl(String body) {
            return null;
        }

        public CommandStatus<?> onSuccess(Response response) {
            try {
                // The value from onPostExecuteRequest becomes the OK data, and null is allowed; a
                // PostExecuteException turns the result into an ERROR holding the exception.
                return new CommandStatus.OK<Object>(onPostExecuteRequest(response));
            } catch (PostExecuteException e) {
                return new CommandStatus.ERROR<Object>(e);
            }
        }

        public CommandStatus<?> onError(Response response) {
            // An ERROR without data, whatever the response held.
            return new CommandStatus.ERROR<Object>();
        }

        /** The server refused the credentials of the given kind ("user" or "token"). */
        public CommandStatus<?> onUnauthorized(String kind) {
            // The kind string becomes the ERROR's data, so callers can tell a rejected user from a
            // rejected token.
            return new CommandStatus.ERROR<Object>(kind);
        }
    }
}
