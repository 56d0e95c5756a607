/*
 * Reads a meta-folder item of a list answer into a MetaThread for the given account. isValid tells
 * such items apart by the "meta_folder" key. parseMetaThread requires the folder id and last time
 * and treats the counts, domains and senders as optional.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MetaThread;

/**
 * Reads a folder shown as one item of the inbox: {"meta_folder", "last" (seconds), "unread",
 * "last_message", "last_domains": [domain], "last_senders": [{"name", "subject", "unread"}]}.
 */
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
        // "last" is required and is converted from seconds to milliseconds, so 5 gives 5000.
        metaThread.setLast(json.getLong("last") * 1000);
        // A missing unread count gives 0.
        metaThread.setNewEmailsCount(json.optInt("unread"));
        metaThread.setLastMessageId(json.optString("last_message", null));
        List<String> domains = new ArrayList<>();
        JSONArray domainsJson = json.optJSONArray("last_domains");
        // A missing array gives an empty list, because the null check ends the loop before any
        // element is read.
        for (int i = 0; domainsJson != null && i < domainsJson.length(); i++) {
            domains.add(domainsJson.getString(i));
        }
        metaThread.setLastDomains(domains);
        List<MetaThread.LastSender> senders = new ArrayList<>();
        JSONArray sendersJson = json.optJSONArray("last_senders");
        for (int i = 0; sendersJson != null && i < sendersJson.length(); i++) {
            JSONObject sender = sendersJson.getJSONObject(i);
            // Each sender must have a name; a missing subject gives "" and a missing unread flag
            // gives false.
            senders.add(new MetaThread.LastSender(sender.getString("name"), sender.optString("subject"), sender.optBoolean("unread")));
        }
        metaThread.setLastSenders(senders);
        return metaThread;
    }
}
