/*
 * Works like LoginRequest with the code in place of the password: getRequestBody sends login and
 * code as a form-encoded UTF-8 body, and onPostExecuteRequest returns the token that
 * ConfirmationActivity stores with the new account.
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
 * Confirms a registration with the code texted to its phone: the server creates the mailbox and
 * gives its auth token, {@code {"token": "..."}}.
 */
@ServerRequestMarker
@UrlPath({"api", "v1", "signup", "confirm"})
public class SignupConfirmRequest extends GetServerRequest<SignupConfirmRequest.Params, String> {

    public static class Params {
        private final String login;
        private final String code;

        public Params(String login, String code) {
            this.login = login;
            this.code = code;
        }
    }

    public SignupConfirmRequest(Context context, String login, String code) {
        super(context, new Params(login, code));
    }

    @Override
    protected byte[] getRequestBody() {
        // Values are percent-encoded, so login "ann" with code "12 34" gives
        // login=ann&code=12%2034; ConfirmationActivity trims the code before it gets here.
        return new Uri.Builder()
                .appendQueryParameter("login", getParams().login)
                .appendQueryParameter("code", getParams().code)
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
