/*
 * Turns a thread of the legacy list into a MailThread. It holds one MailThreadRepresentation per
 * folder entry, and all of them share the thread's subject; ThreadStatusCommand calls it once for
 * each thread of a page.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

/**
 * Reads a thread: {"id", "subject", "folders": [{"folder", "last" (seconds), "count", "unread",
 * "last_message", "newsletter", "from"}]}, one representation for each folder holding its letters.
 */
public class ThreadParser {

    private final String accountName;

    public ThreadParser(String accountName) {
        this.accountName = accountName;
    }

    public MailThread parseThread(JSONObject json) throws JSONException {
        MailThread thread = new MailThread();
        thread.setId(json.getString("id"));
        thread.setAccountName(accountName);
        // The folders array is required; an empty one gives a thread with no representations.
        JSONArray folders = json.getJSONArray("folders");
        for (int i = 0; i < folders.length(); i++) {
            JSONObject folder = folders.getJSONObject(i);
            MailThreadRepresentation representation = new MailThreadRepresentation();
            representation.setFolderId(folder.getLong("folder"));
            // The subject is stored on the thread, so every folder's representation gets the same
            // value; a missing subject gives "".
            representation.setSubject(json.optString("subject"));
            representation.setLast(folder.getLong("last") * 1000);
            representation.setMessagesCount(folder.optInt("count"));
            representation.setUnreadCount(folder.optInt("unread"));
            // Unlike the counts, which default to 0, last_message and from are required, and
            // either one missing fails the whole thread.
            representation.setLastMessageId(folder.getString("last_message"));
            representation.setNewsletter(folder.optBoolean("newsletter"));
            representation.setFrom(CorrespondentsParser.parseAddresses(folder.getJSONArray("from")));
            thread.addRepresentation(representation);
        }
        return thread;
    }
}
