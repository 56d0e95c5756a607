/*
 * Serves a configuration document from a ConfigServer, points the app's host preference at it, and
 * runs the start-up configuration fetch to completion for tests.
 */
package ru.pelraro.config;

import android.content.Context;
import android.preference.PreferenceManager;
import config.server.ConfigServer;
import java.io.IOException;

/** Test help: the configuration server stand-in serving a document, with the app pointed at it. */
public final class ServedConfig {

    private ServedConfig() {
    }

    /** Starts a stand-in that serves the document (single quotes stand for double ones). */
    public static ConfigServer serve(Context context, String document) throws IOException {
        ConfigServer server = new ConfigServer(json(document)).start(0);
        // commit() writes synchronously, so the host is stored before the next fetch reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(ConfigParams.HOST_PREFERENCE, server.getUrl()).commit();
        return server;
    }

    /** Fetches the configuration as the start does and waits until the update is done. */
    public static Object fetch(Context context) throws Exception {
        return ConfigInitializer.from(context).initialize().get();
    }

    public static String json(String document) {
        // Every single quote becomes a double quote, so a document can't hold a literal
        // apostrophe.
        return document.replace('\'', '"');
    }
}
