/*
 * onExecute reads the host from ConfigParams on each run and posts a JSON object with the settings
 * and config strings to host/config/settings on the NETWORK executor. It returns true only when
 * the server answers 200. A failure to connect, to write the body or to read the status is thrown
 * from onExecute rather than turned into false.
 */
package ru.pelraro.config;

import android.net.Uri;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import ru.pelraro.mailapp.AppComponent;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;

/**
 * Uploads settings to the configuration server, with the configuration document they apply to:
 * POST {host}/config/settings. The result is whether the server took them.
 */
public class ConfigUploadCommand extends BaseMailCommand<ConfigUploadCommand.Params, Boolean> {

    private static final int TIMEOUT_MS = 10_000;

    public ConfigUploadCommand(String settingContent, String configContent) {
        super(new Params(settingContent, configContent));
    }

    @Override
    protected Boolean onExecute(Command selector) throws Exception {
        // Read at execution time, so a changed host preference applies to the next upload.
        String host = ConfigParams.from(AppComponent.getContext()).getHost();
        URL url = new URL(Uri.parse(host).buildUpon().appendPath("config").appendPath("settings").build().toString());
        // Both contents go as JSON strings, not nested objects: a document {"a":1} is sent as the
        // string "{\"a\":1}".
        byte[] body = new JSONObject()
                .put("settings", getParams().settingContent)
                .put("config", getParams().configContent)
                .toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // With output on and no method set, HttpURLConnection sends the request as a POST
            // carrying the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The stream is closed before getResponseCode, which finishes the request and reads
            // the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Other success codes such as 201 or 204 also give false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected CodeExecutor selectCodeExecutor(Command selector) {
        return selector.getExecutor("NETWORK");
    }

    static class Params {
        final String settingContent;
        final String configContent;

        Params(String settingContent, String configContent) {
            this.settingContent = settingContent;
            this.configContent = configContent;
        }
    }
}
