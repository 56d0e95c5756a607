/*
 * Turns one letter of a list answer into a MailMessage for a given account. It relies on the base
 * MailMessageParser to cut the subject and snippet and to read the flags and correspondents.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPaymentsMetaUtils;

/**
 * Reads a letter of the server's lists: {"id", "folder", "thread", "subject", "snippet", "date"
 * (seconds), "snooze" (seconds, 0 or none: not snoozed), "flags", "correspondents", "metas"}, with subject and
 * snippet cut to the snippet length; of the metas, the letter keeps its payment data.
 */
public class MessageParser extends MailMessageParser<JSONObject> {

    private final String accountName;

    public MessageParser(String accountName, int snippetLength) {
        super(snippetLength);
        this.accountName = accountName;
    }

    public MailMessage parseWrapped(JSONObject json) throws JSONException {
        MailMessage mailMessage = new MailMessage();
        mailMessage.setId(json.getString("id"));
        mailMessage.setAccountName(accountName);
        mailMessage.setFolderId(json.getLong("folder"));
        // A missing thread stays null instead of becoming an empty string.
        mailMessage.setMailThreadId(json.optString("thread", null));
        mailMessage.setSubject(truncateSubject(json.optString("subject")));
        mailMessage.setSnippet(truncateSnippet(extractSnippet(json)));
        // The date is required and is converted from seconds to milliseconds, so 60 gives 60000.
        mailMessage.setDate(json.getLong("date") * 1000);
        // A missing snooze gives 0, which marks a letter that is not snoozed.
        mailMessage.setSnoozeDate(json.optLong("snooze") * 1000);
        parseFlags(json, mailMessage);
        parseCorrespondents(json, mailMessage);
        JSONArray metas = json.optJSONArray("metas");
        // An absent metas array is replaced by an empty one, so the filter always gets an array to
        // work on.
        mailMessage.setMailPaymentsMeta(MailPaymentsMetaUtils.INSTANCE.filterKnownMetas(metas != null ? metas : new JSONArray()).toString());
        return mailMessage;
    }

    /**
     * Subclasses can take the snippet from elsewhere in the letter's JSON; here a missing snippet
     * gives "".
     */
    protected String extractSnippet(JSONObject fullJson) throws JSONException {
        return fullJson.optString("snippet");
    }
}
