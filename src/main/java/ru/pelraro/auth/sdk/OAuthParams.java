/*
 * An immutable pair of a client id and the address of the client's login page; the one-argument
 * constructor leaves the address null, so only callers that know the page pass it.
 */
package ru.pelraro.auth.sdk;

/**
 * What an app that signs in through the mail app's SDK registered with the OAuth server.
 */
public class OAuthParams {

    private final String clientId;
    private final String authUrl;

    public OAuthParams(String clientId) {
        this(clientId, null);
    }

    /** With the address of the OAuth server's login page for the client. */
    public OAuthParams(String clientId, String authUrl) {
        this.clientId = clientId;
        this.authUrl = authUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}
