/*
 * getRequestBody sends the credentials from Params as a form-encoded UTF-8 body, and
 * onPostExecuteRequest pulls the token out of the JSON response as the command's String result.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerRequestMarker;

/**
 * Signs in to a mailbox: posts the login and password and gets the account's auth token,
 * {@code {"token": "..."}}; a wrong password is refused as unauthorized.
 */
@ServerRequestMarker
@UrlPath({"api", "v1", "auth", "login"})
public class LoginRequest extends GetServerRequest<LoginRequest.Params, String> {

    public static class Params {
        private final String login;
        private final String password;

        public Params(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }

    public LoginRequest(Context context, String login, String password) {
        super(context, new Params(login, password));
    }

    @Override
    protected byte[] getRequestBody() {
        // Uri.Builder percent-encodes each value, so login "a b" with password "p&q" gives
        // login=a%20b&password=p%26q, always login first.
        return new Uri.Builder()
                .appendQueryParameter("login", getParams().login)
                .appendQueryParameter("password", getParams().password)
                .build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.Response response)
            throws NetworkCommand.PostExecuteException {
        try {
            // A body without token throws JSONException, turned into PostExecuteException below,
            // so this method never returns null for a missing token.
            return new JSONObject(response.getBody()).getString("token");
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e.getMessage());
        }
    }
}
