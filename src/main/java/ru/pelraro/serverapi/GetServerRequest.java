/*
 * Base class for mail-server requests built on NetworkCommand. buildUri builds the URL from the
 * host's base, the path of the nearest class carrying UrlPath, the params' query fields, the login
 * and cached token, and the platform parameters, and signs it last. When the answer arrives,
 * createResponseProcessor first tells the optional callback, then passes the response to a
 * ServerResponseProcessor with either the default ServerDelegate or a subclass's custom one. The
 * account and token types are shared with AuthorizedCommandImpl, so both use the same
 * AccountManager entry.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.RequestCallback;
import ru.pelraro.network.ResponseCallback;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.UrlPath;
import ru.pelraro.util.log.Log;

/**
 * A request to the mail server: the host's URL, the {@link UrlPath} of the class, the parameters'
 * {@code @Param} fields and the account's auth parameters.
 */
public abstract class GetServerRequest<P, R> extends NetworkCommand<P, R> {

    private static final Log LOG = Log.getLog(GetServerRequest.class);
    /**
     * Package-visible so that AuthorizedCommandImpl invalidates the same token that
     * appendAuthParams reads.
     */
    static final String ACCOUNT_TYPE = "com.my.mail";
    static final String AUTH_TOKEN_TYPE = "ru.pelraro";

    private final Context context;
    private final RequestCallback callback;

    protected GetServerRequest(Context context, P params) {
        this(context, params, null);
    }

    protected GetServerRequest(Context context, P params, RequestCallback callback) {
        super(params);
        // Only the application context is kept, so a request never holds an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected HostProvider getHostProvider() {
        // A new provider is created on each call, and buildUri calls this once for each URI it
        // builds.
        return new MailApiHostProvider(context);
    }

    @Override
    protected Uri buildUri() {
        HostProvider hostProvider = getHostProvider();
        Uri.Builder builder = hostProvider.getUrlBuilder();
        // Walks from the concrete class upward, and the first class carrying UrlPath wins. For
        // example, a subclass annotated {"a","b"} under a base annotated {"x"} gives the path a/b
        // after the host's path, and x is not added.
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            UrlPath path = type.getAnnotation(UrlPath.class);
            if (path != null) {
                for (String segment : path.value()) {
                    builder.appendPath(segment);
                }
                break;
            }
        }
        // Params that are not ServerRequestParams add no query fields, and through
        // appendAuthParams they add no login or token either.
        if (getParams() instanceof ServerRequestParams) {
            for (Map.Entry<String, String> param : ((ServerRequestParams) getParams()).getQueryParams().entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // Auth and platform parameters come after the request's own parameters, and signing is
        // applied last, once every parameter is already on the builder.
        appendAuthParams(builder);
        hostProvider.getPlatformSpecificParams(builder);
        hostProvider.sign(builder, HostProvider.SignType.DEFAULT);
        Uri uri = builder.build();
        // Only the path is logged, so the query, which holds the login and token, does not appear
        // in the log.
        LOG.d(getLoggerParamName() + ": " + uri.getPath());
        return uri;
    }

    /** The account's login and, where the account has one, its auth token. */
    protected void appendAuthParams(Uri.Builder builder) {
        // With no login, the query carries neither a login nor a token.
        String login = getParams() instanceof ServerRequestParams ? ((ServerRequestParams) getParams()).getLogin() : null;
        if (login == null) {
            return;
        }
        builder.appendQueryParameter("login", login);
        // Only a cached token is used; if none is cached, the request is sent with the login
        // alone.
        String token = AccountManager.get(context).peekAuthToken(new Account(login, ACCOUNT_TYPE), AUTH_TOKEN_TYPE);
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
    }

    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY;
    }

    @Override
    protected ResponseProcessor createResponseProcessor(Response response) {
        // The callback sees the raw response before processing, whatever status it carries.
        if (callback != null) {
            callback.onResponse(response);
        }
        // The default ServerDelegate is used unless a subclass marks the request as custom, in
        // which case getCustomDelegate supplies the delegate.
        return getResponseProcessor(response, callback, isCustomRequest() ? getCustomDelegate() : new ServerDelegate());
    }

    protected ResponseProcessor getResponseProcessor(Response response, ResponseCallback callback, Delegate delegate) {
        return new ServerResponseProcessor(response, delegate);
    }

    protected Delegate getCustomDelegate() {
        return new ServerDelegate();
    }

    /** Whether the request's own host provider and delegate apply. */
    protected boolean isCustomRequest() {
        return false;
    }

    protected String getLoggerParamName() {
        return getClass().getSimpleName();
    }

    /**
     * The mail server's delegate: the status an answer reports is its HTTP code, or for the new
     * API, which answers every request with 200, the "status" of its JSON body. A 404 means that
     * what the request names does not exist.
     */
    public class ServerDelegate extends Delegate {

        @Override
        protected String getResponseStatusImpl(String body) {
            // Only TORNADO bodies are parsed. For LEGACY this returns null without reading any
            // JSON, and for a body such as {"status":404} it returns "404"; a body that is not
            // valid JSON, or has no integer status, also gives null.
            if (getAuthorizationApiType() != MailAuthorizationApiType.TORNADO) {
                return null;
            }
            try {
                return String.valueOf(new JSONObject(body).getInt("status"));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public CommandStatus<?> onError(Response response) {
            // A status of 404 becomes NOT_EXIST, and any other status falls through to the base
            // delegate's error.
            return getResponseStatus(response) == 404 ? new NetworkCommandStatus.NOT_EXIST<Object>() : super.onError(response);
        }
    }
}
