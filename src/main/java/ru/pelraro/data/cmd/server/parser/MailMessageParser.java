/*
 * Base for parsers that fill MailMessage objects, sharing truncation and the reading of flags and
 * correspondents. The int accountId passed to the constructor serves as the truncation limit:
 * snippets are capped at accountId characters and subjects at half of that.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public abstract class MailMessageParser<T> {
    int accountId;

    public MailMessageParser(int accountId) {
        this.accountId = accountId;
    }

    protected String truncateSubject(String subject) {
        // Integer division: with accountId 101, subjects are cut to 50 characters.
        return truncate(subject, accountId / 2);
    }

    protected String truncateSnippet(String snippet) {
        return truncate(snippet, accountId);
    }

    private String truncate(String value, int maxLength) {
        // Null passes through unchanged, and strings already within the limit are returned as they
        // are.
        if (value != null && value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        return value;
    }

    protected void parseFlags(JSONObject json, MailMessage mailMessage) throws JSONException {
        if (json.has("flags")) {
            // A "flags" value that is not an object makes the cast throw ClassCastException.
            JSONObject flagsJson = (JSONObject) json.get("flags");
            // Inside "flags", all keys except "newsletter" are required and throw JSONException
            // when missing; "newsletter" defaults to false.
            mailMessage.setUnread(flagsJson.getBoolean("unread"));
            mailMessage.setFlagged(flagsJson.getBoolean("flagged"));
            mailMessage.setReplied(flagsJson.getBoolean("reply"));
            mailMessage.setForwarded(flagsJson.getBoolean("forward"));
            mailMessage.setHasAttaches(flagsJson.getBoolean("attach"));
            mailMessage.setNewsletter(flagsJson.optBoolean("newsletter"));
        } else {
            // Without "flags", only unread is set, to true; the other flags keep whatever
            // MailMessage starts with.
            mailMessage.setUnread(true);
        }
    }

    protected void parseCorrespondents(JSONObject json, MailMessage mailMessage) throws JSONException {
        if (json.has("correspondents")) {
            // When "correspondents" is present, both its "from" and "to" arrays are required.
            JSONObject correspondentsJson = json.getJSONObject("correspondents");
            mailMessage.setFrom(CorrespondentsParser.parseAddresses(correspondentsJson.getJSONArray("from")));
            mailMessage.setTo(CorrespondentsParser.parseAddresses(correspondentsJson.getJSONArray("to")));
        }
    }
}
