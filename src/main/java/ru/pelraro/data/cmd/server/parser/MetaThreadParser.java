package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MetaThread;

/** Reads a folder shown as one item of the inbox: {"meta_folder", "last" (seconds), "unread"}. */
public class MetaThreadParser {

    private final String accountName;

    public MetaThreadParser(String accountName) {
        this.accountName = accountName;
    }

    public boolean isValid(JSONObject json) {
        return json.has("meta_folder");
    }

    public MetaThread parseMetaThread(JSONObject json) throws JSONException {
        MetaThread metaThread = new MetaThread();
        metaThread.setAccount(accountName);
        metaThread.setFolderId(json.getLong("meta_folder"));
        metaThread.setLast(json.getLong("last") * 1000);
        metaThread.setNewEmailsCount(json.optInt("unread"));
        return metaThread;
    }
}
