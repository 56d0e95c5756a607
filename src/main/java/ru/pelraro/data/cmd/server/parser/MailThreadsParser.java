/*
 * Splits a JSON array of mailbox entries into messages, meta threads and threads, collected in a
 * ThreadsResult that also keeps every item in array order in one mixed list. Each entry is routed
 * by a fixed check order: a "base_message" key means a wrapped message, otherwise
 * metaThreadParser.isValid picks a meta thread, and anything else goes to threadParser. parse
 * creates a new result each call, and parseEntry writes into it.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.ContentItem;

public class MailThreadsParser {

    private final WrappedMessageParser messageParser;
    private final MetaThreadParser metaThreadParser;
    private final ThreadParser threadParser;

    /**
     * Set by parse before any parseEntry call; parseEntry depends on it being non-null.
     */
    private ThreadsResult result;

    public MailThreadsParser(String accountName, int accountId) {
        messageParser = new WrappedMessageParser(accountName, accountId);
        metaThreadParser = new MetaThreadParser(accountName);
        threadParser = new ThreadParser(accountName);
    }

    public ThreadsResult parse(JSONArray jsonArray) throws JSONException {
        result = new ThreadsResult();
        for (int i = 0; i < jsonArray.length(); ++i) {
            parseEntry(jsonArray.getJSONObject(i));
        }
        return result;
    }

    private void parseEntry(JSONObject jsonEntry) throws JSONException {
        // The base_message check runs first, so a wrapped entry is never treated as a meta thread
        // or thread, even if it would pass those checks.
        if (messageParser.hasBaseMessage(jsonEntry)) {
            MailMessage mailMessage = messageParser.parseWrapped(jsonEntry);
            result.addMessage(mailMessage);
        } else if (metaThreadParser.isValid(jsonEntry)) {
            MetaThread metaThread = metaThreadParser.parseMetaThread(jsonEntry);
            result.addMetaThread(metaThread);
        } else {
            // Fallback with no check of its own: every entry that is neither wrapped nor a valid
            // meta thread is parsed as a thread.
            MailThread mailThread = threadParser.parseThread(jsonEntry);
            result.addThread(mailThread);
        }
    }

    /**
     * Parses entries whose message sits under "base_message", keeping the surrounding wrapper
     * object so the snippet can be taken from it.
     */
    private static class WrappedMessageParser extends MessageParser {

        private JSONObject baseMessage;

        private WrappedMessageParser(String accountName, int AccountId) {
            super(accountName, AccountId);
        }

        private boolean hasBaseMessage(JSONObject object) {
            return object.has("base_message");
        }

        @Override
        public MailMessage parseWrapped(JSONObject wrappedMessageJson) throws JSONException {
            // Stored before delegating, so that extractSnippet, when the parent calls it during
            // this parse, reads the current entry's wrapper; the field is overwritten for each
            // entry.
            baseMessage = wrappedMessageJson;
            JSONObject messageObject = wrappedMessageJson.getJSONObject("base_message");
            return super.parseWrapped(messageObject);
        }

        // reads from the whole wrapper object instead of the nested base message
        @Override
        protected String extractSnippet(JSONObject fullJson) throws JSONException {
            return super.extractSnippet(baseMessage);
        }
    }

    /**
     * Each add method appends to one typed list and to items, so items keeps array order across
     * all three kinds.
     */
    public static class ThreadsResult {
        private final List<MailMessage> messages = new ArrayList<>();
        private final List<MailThread> threads = new ArrayList<>();
        private final List<MetaThread> metaThreads = new ArrayList<>();
        private final List<ContentItem<?>> items = new ArrayList<>();

        /**
         * The getters return the internal lists themselves, so any change a caller makes shows up
         * in the result.
         */
        public List<MailMessage> getMessages() {
            return messages;
        }

        public List<MailThread> getThreads() {
            return threads;
        }

        public List<MetaThread> getMetaThreads() {
            return metaThreads;
        }

        public List<ContentItem<?>> getItems() {
            return items;
        }

        private void addMessage(MailMessage mailMessage) {
            items.add(mailMessage);
            messages.add(mailMessage);
        }

        private void addThread(MailThread mailThread) {
            items.add(mailThread);
            threads.add(mailThread);
        }

        private void addMetaThread(MetaThread metaThread) {
            items.add(metaThread);
            metaThreads.add(metaThread);
        }
    }
}
