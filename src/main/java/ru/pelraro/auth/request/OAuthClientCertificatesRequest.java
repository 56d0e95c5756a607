/*
 * The client id travels in Params, and onPostExecuteRequest turns the certificates array of the
 * JSON body into a List<String> in the server's order.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerRequestMarker;
import ru.pelraro.serverapi.ServerRequestParams;

/**
 * Asks the OAuth server for the certificates an SDK client registered with its client id:
 * {@code {"certificates": ["<SHA-256 of the certificate, lowercase hex>", ...]}}.
 */
@ServerRequestMarker
@UrlPath({"api", "v1", "oauth", "client"})
public class OAuthClientCertificatesRequest
        extends GetServerRequest<OAuthClientCertificatesRequest.Params, List<String>> {

    public static class Params extends ServerRequestParams {
        @Param(name = "client_id")
        private final String clientId;

        public Params(String clientId) {
            // Unlike PushAuthInfoRequest.Params, no login is passed: the request is made for a
            // client id.
            super(null, null);
            this.clientId = clientId;
        }
    }

    public OAuthClientCertificatesRequest(Context context, String clientId) {
        super(context, new Params(clientId));
    }

    @Override
    protected List<String> onPostExecuteRequest(NetworkCommand.Response response)
            throws NetworkCommand.PostExecuteException {
        try {
            // A body without certificates, or where it is not an array, throws JSONException and
            // fails the whole request.
            JSONArray certificates = new JSONObject(response.getBody()).getJSONArray("certificates");
            // An empty array gives an empty list, not an error; duplicate entries are kept.
            List<String> result = new ArrayList<>();
            for (int i = 0; i < certificates.length(); i++) {
                // Each entry is read as text; the values are not checked here.
                result.add(certificates.getString(i));
            }
            return result;
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e.getMessage());
        }
    }
}
