package ru.pelraro.auth.sdk;

/**
 * What an app that signs in through the mail app's SDK registered with the OAuth server.
 */
public class OAuthParams {

    private final String clientId;

    public OAuthParams(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
