// Stand-in for the mail HTTP API (with MailApiServer): an account's mailbox kept in memory - folders,
// letters with their threads and attachments, contacts, settings, helpers, security info, the letters it was given
// to send - and the answers of both generations of the API about it, each worked out from the mailbox and the
// request. The legacy API (/cgi-bin/...) tells its status by the HTTP code, the new one (/api/v1/...)
// by the "status" of a {"status", "body"} answer. A request whose login and token don't match a
// mailbox is refused with 401.
package mailserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path is registered by addRoutes, and each request goes through route. Route looks up the
 * mailbox by the "login" parameter and checks the token. It turns a JSONException or
 * RuntimeException from a handler, such as a missing or non-numeric parameter, into a 400.
 * Handlers read and change the public maps and lists directly, so a test fills the mailbox before
 * requests and reads the results back from the same fields. Listings are sorted newest first and
 * cut by page, which clamps the offset and limit to the list's size. Once a folder's password is
 * given it stays open for every later request until a folder logout, and a legacy logout nulls the
 * token so every later request gets 401.
 */
public class Mailbox {

    public static final long INBOX = 0;
    public static final long SPAM = 950;

    public static final class Folder {
        public final long id;
        public final String name;
        public long parent = -1;
        /** Set for a password-protected folder. */
        public String password;
        /** Shown in the inbox's list as one item. */
        public boolean meta;
        boolean open;

        Folder(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Letter {
        public final String id;
        public long folder;
        public final String thread;
        public final String from;
        public String to = "";
        public final String subject;
        public final String body;
        /** Seconds. */
        public final long date;
        public boolean unread = true;
        public boolean flagged;
        public boolean newsletter;
        public boolean unsubscribed;
        /** Seconds; 0: not snoozed. */
        public long snoozeDate;
        public final List<Attachment> attachments = new ArrayList<>();
        public final List<String> smartReplies = new ArrayList<>();
        /** The letter's metas, its payment data among them: a JSON array of objects with an "@type". */
        public String metas = "[]";
        /** What the DKIM check of the sender said ("pass", "fail", "neutral"), or null. */
        public String dkim;

        Letter(String id, long folder, String thread, String from, String subject, String body, long date) {
            this.id = id;
            this.folder = folder;
            this.thread = thread;
            this.from = from;
            this.subject = subject;
            this.body = body;
            this.date = date;
        }

        public Attachment attach(String id, String name, String contentType, byte[] content) {
            Attachment attachment = new Attachment(id, name, contentType, content, "attach");
            attachments.add(attachment);
            return attachment;
        }

        /** A file of the cloud ("cloud") or of its stock ("cloud_stock"), given by link. */
        public Attachment cloudFile(String kind, String id, String name, String contentType, byte[] content) {
            Attachment attachment = new Attachment(id, name, contentType, content, kind);
            attachments.add(attachment);
            return attachment;
        }
    }

    public static final class Attachment {
        public final String id;
        public final String name;
        public final String contentType;
        public final byte[] content;
        final String kind;

        Attachment(String id, String name, String contentType, byte[] content, String kind) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.content = content;
            this.kind = kind;
        }
    }

    private final MailApiServer server;
    String token;
    /** OAuth refresh tokens the account holds. */
    public final List<String> refreshTokens = new ArrayList<>();
    public final Map<Long, Folder> folders = new LinkedHashMap<>();
    public final Map<String, Letter> letters = new LinkedHashMap<>();
    public final List<String> contacts = new ArrayList<>();
    /** The hints the app may show, by index: on or off. */
    public final Map<Integer, Boolean> helpers = new LinkedHashMap<>();
    /** The senders the account unsubscribed from by deleting their letters. */
    public final List<String> unsubscribedSenders = new ArrayList<>();
    public boolean threads;
    /** The account's mail filters, by id. */
    public final Map<String, MailFilter> filters = new LinkedHashMap<>();
    /** The web session the account's pages were last given ("sdcs" cookie), or null. */
    public String webSession;
    /** The account's mail cloud: its files by name, and its quota in bytes (0: the account has no cloud). */
    public final Map<String, byte[]> cloudFiles = new LinkedHashMap<>();
    public long cloudQuota;
    /** The account's security: its other addresses and phones, whether its password must change, two-factor sign-in. */
    public final List<String> extraEmails = new ArrayList<>();
    public final List<String> phones = new ArrayList<>();
    public boolean needPassChange;
    public boolean twoFactor;

    Mailbox(MailApiServer server, String token) {
        this.server = server;
        this.token = token;
    }

    public Folder folder(long id, String name) {
        Folder folder = new Folder(id, name);
        folders.put(id, folder);
        return folder;
    }

    /** A filter the account has: the letters of the senders go to the folder. */
    public MailFilter filter(String id, long folder, boolean read, String... from) {
        MailFilter filter = new MailFilter(id);
        filter.folder = folder;
        filter.read = read;
        filter.from = Arrays.asList(from);
        filters.put(id, filter);
        return filter;
    }

    public Letter letter(String id, long folder, String thread, String from, String subject, String body, long date) {
        Letter letter = new Letter(id, folder, thread, from, subject, body, date);
        letters.put(id, letter);
        return letter;
    }

    /** Whether the session may read the folder: it has no password or the password was given. */
    private boolean isOpen(Folder folder) {
        return folder.password == null || folder.open;
    }

    private List<Letter> lettersOf(long folder) {
        List<Letter> result = new ArrayList<>();
        for (Letter letter : letters.values()) {
            if (letter.folder == folder) {
                result.add(letter);
            }
        }
        result.sort(Comparator.comparingLong((Letter letter) -> letter.date).reversed());
        return result;
    }

    private int unread(long folder) {
        int count = 0;
        for (Letter letter : lettersOf(folder)) {
            count += letter.unread ? 1 : 0;
        }
        return count;
    }

    /** The letters of the ids, or null when one of them is unknown. */
    private List<Letter> letters(String ids) {
        List<Letter> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            Letter letter = letters.get(id);
            if (letter == null) {
                return null;
            }
            result.add(letter);
        }
        return result;
    }

    /** Moves the letters to the folder: 404 for an unknown folder or letter. */
    private int move(String ids, long folder) {
        List<Letter> moved = letters(ids);
        if (moved == null || !folders.containsKey(folder)) {
            return 404;
        }
        for (Letter letter : moved) {
            letter.folder = folder;
        }
        return 200;
    }

    /** Deletes the letters of the folders: 404 for an unknown folder. */
    private int clean(String folderIds) {
        List<Long> ids = new ArrayList<>();
        for (String id : folderIds.split(",")) {
            if (!folders.containsKey(Long.parseLong(id))) {
                return 404;
            }
            ids.add(Long.parseLong(id));
        }
        letters.values().removeIf(letter -> ids.contains(letter.folder));
        return 200;
    }

    /** Opens a password-protected folder: 404 for an unknown folder, 403 for a wrong password. */
    private int folderLogin(Map<String, String> params) {
        Folder folder = folders.get(Long.parseLong(params.get("folder")));
        if (folder == null) {
            return 404;
        }
        if (folder.password != null && !folder.password.equals(params.get("password"))) {
            return 403;
        }
        folder.open = true;
        return 200;
    }

    private void folderLogout() {
        for (Folder folder : folders.values()) {
            folder.open = false;
        }
    }

    private static JSONArray correspondents(String addresses) throws JSONException {
        JSONArray result = new JSONArray();
        for (String address : addresses.split(",")) {
            address = address.trim();
            if (address.isEmpty()) {
                continue;
            }
            int open = address.indexOf('<');
            result.put(open < 0 ? new JSONObject().put("email", address)
                    : new JSONObject().put("name", address.substring(0, open).trim())
                    .put("email", address.substring(open + 1, address.indexOf('>'))));
        }
        return result;
    }

    private static String snippet(Letter letter) {
        return letter.body.length() > 100 ? letter.body.substring(0, 100) : letter.body;
    }

    private static JSONObject message(Letter letter) throws JSONException {
        return new JSONObject()
                .put("id", letter.id)
                .put("folder", letter.folder)
                .put("thread", letter.thread)
                .put("subject", letter.subject)
                .put("snippet", snippet(letter))
                .put("date", letter.date)
                .put("snooze", letter.snoozeDate)
                .put("metas", new JSONArray(letter.metas))
                .put("flags", new JSONObject()
                        .put("unread", letter.unread)
                        .put("flagged", letter.flagged)
                        .put("reply", false)
                        .put("forward", false)
                        .put("attach", !letter.attachments.isEmpty())
                        .put("newsletter", letter.newsletter))
                .put("correspondents", new JSONObject()
                        .put("from", correspondents(letter.from))
                        .put("to", correspondents(letter.to)));
    }

    /** A letter as the new API's lists give it: wrapped, with its snippet beside it. */
    private static JSONObject wrapped(Letter letter) throws JSONException {
        return new JSONObject().put("base_message", message(letter)).put("snippet", snippet(letter));
    }

    /**
     * A thread with a part for each folder that holds its letters; null-thread letters are threads of
     * their own. Its subject is its first letter's.
     */
    private JSONObject thread(String thread) throws JSONException {
        Map<Long, List<Letter>> byFolder = new LinkedHashMap<>();
        Letter first = null;
        for (Letter letter : letters.values()) {
            if (thread.equals(threadOf(letter))) {
                byFolder.computeIfAbsent(letter.folder, this::lettersOf);
                first = first == null || letter.date < first.date ? letter : first;
            }
        }
        JSONArray parts = new JSONArray();
        for (Map.Entry<Long, List<Letter>> folder : byFolder.entrySet()) {
            List<Letter> inThread = new ArrayList<>();
            int unread = 0;
            for (Letter letter : folder.getValue()) {
                if (thread.equals(threadOf(letter))) {
                    inThread.add(letter);
                    unread += letter.unread ? 1 : 0;
                }
            }
            Letter last = inThread.get(0);
            parts.put(new JSONObject().put("folder", folder.getKey()).put("last", last.date).put("count", inThread.size()).put("unread", unread)
                    .put("last_message", last.id).put("newsletter", last.newsletter).put("from", correspondents(last.from)));
        }
        return new JSONObject().put("id", thread).put("subject", first.subject).put("folders", parts);
    }

    private static String threadOf(Letter letter) {
        return letter.thread != null ? letter.thread : letter.id;
    }

    /** The threads with letters in the folder, latest first. */
    private List<JSONObject> threadsOf(long folder) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Letter letter : lettersOf(folder)) {
            if (!seen.contains(threadOf(letter))) {
                seen.add(threadOf(letter));
                result.add(thread(threadOf(letter)));
            }
        }
        return result;
    }

    /** The inbox's items for the folders it shows as one item each. */
    private List<JSONObject> metaThreads() throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (Folder folder : folders.values()) {
            List<Letter> inFolder = lettersOf(folder.id);
            if (folder.meta && !inFolder.isEmpty()) {
                // its senders by domain, the latest first, each with the subject of its last letter
                Map<String, JSONObject> senders = new LinkedHashMap<>();
                for (Letter letter : inFolder) {
                    String domain = letter.from.replaceAll("^.*@|>.*$", "");
                    JSONObject sender = senders.computeIfAbsent(domain, name -> new JSONObject());
                    if (!sender.has("name")) {
                        sender.put("name", domain).put("subject", letter.subject);
                    }
                    sender.put("unread", sender.optBoolean("unread") || letter.unread);
                }
                result.add(new JSONObject().put("meta_folder", folder.id).put("last", inFolder.get(0).date)
                        .put("unread", unread(folder.id)).put("last_message", inFolder.get(0).id)
                        .put("last_domains", new JSONArray(senders.keySet())).put("last_senders", new JSONArray(senders.values())));
            }
        }
        return result;
    }

    /** A container's items in the mode of the new API's status request: "smart", "threads" or "messages". */
    private JSONArray container(String mode, long folder, int offset, int limit) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        if (!mode.equals("messages") && folder == INBOX) {
            items.addAll(metaThreads());
        }
        if (mode.equals("threads")) {
            items.addAll(threadsOf(folder));
        } else if (mode.equals("smart") && threads) {
            // an account that shows threads: a thread of several letters here as a thread, a letter alone as a letter
            List<String> seen = new ArrayList<>();
            for (Letter letter : lettersOf(folder)) {
                String thread = threadOf(letter);
                if (!seen.contains(thread)) {
                    seen.add(thread);
                    boolean several = lettersOf(folder).stream().filter(other -> thread.equals(threadOf(other))).count() > 1;
                    items.add(several ? thread(thread) : wrapped(letter));
                }
            }
        } else {
            for (Letter letter : lettersOf(folder)) {
                items.add(wrapped(letter));
            }
        }
        items.sort(Comparator.comparingLong(Mailbox::itemDate).reversed());
        return new JSONArray(page(items, offset, limit));
    }

    private static long itemDate(JSONObject item) {
        JSONObject message = item.optJSONObject("base_message");
        if (message != null) {
            return message.optLong("date");
        }
        JSONArray parts = item.optJSONArray("folders");
        return parts != null ? parts.optJSONObject(0).optLong("last") : item.optLong("last");
    }

    private static <T> List<T> page(List<T> items, int offset, int limit) {
        return items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
    }

    /**
     * The letters that hold the query in their subject, sender or text, newest first; with a range of
     * dates ("date_from", "date_to": seconds, the end not included), only the letters of the range.
     */
    private List<Letter> search(String query, Map<String, String> range) {
        List<Letter> result = new ArrayList<>();
        String lower = query.toLowerCase(Locale.ROOT);
        long from = range.containsKey("date_from") ? Long.parseLong(range.get("date_from")) : Long.MIN_VALUE;
        long to = range.containsKey("date_to") ? Long.parseLong(range.get("date_to")) : Long.MAX_VALUE;
        for (Letter letter : letters.values()) {
            if ((letter.subject + " " + letter.from + " " + letter.body).toLowerCase(Locale.ROOT).contains(lower)
                    && letter.date >= from && letter.date < to) {
                result.add(letter);
            }
        }
        result.sort(Comparator.comparingLong((Letter letter) -> letter.date).reversed());
        return result;
    }

    /** Subjects and senders that hold the start of a query. */
    private JSONArray suggests(String query) {
        List<String> result = new ArrayList<>();
        String lower = query.toLowerCase(Locale.ROOT);
        for (Letter letter : letters.values()) {
            for (String candidate : Arrays.asList(letter.subject, letter.from)) {
                if (candidate.toLowerCase(Locale.ROOT).contains(lower) && !result.contains(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return new JSONArray(result);
    }

    /** The senders of the letters, the most frequent first. */
    private JSONArray people() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Letter letter : letters.values()) {
            counts.merge(letter.from, 1, Integer::sum);
        }
        List<String> people = new ArrayList<>(counts.keySet());
        people.sort(Comparator.comparing(counts::get, Comparator.reverseOrder()));
        return new JSONArray(people);
    }

    /** A page of a thread's letters in the folders the session may read, newest first. */
    private JSONArray threadLetters(String thread, int offset, int limit) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (Letter letter : letters.values()) {
            if (thread.equals(letter.thread) && folderStatus(letter.folder) == 200) {
                items.add(wrapped(letter));
            }
        }
        items.sort(Comparator.comparingLong(Mailbox::itemDate).reversed());
        return new JSONArray(page(items, offset, limit));
    }

    /** The legacy folder list: [unread, letters, newest date, 5 unused, [[id, name, parent, unread, total, restricted]]]. */
    private JSONArray checknew() throws JSONException {
        JSONArray list = new JSONArray();
        int unread = 0;
        long newest = 0;
        for (Folder folder : folders.values()) {
            unread += unread(folder.id);
            list.put(new JSONArray(Arrays.asList(folder.id, folder.name, folder.parent, unread(folder.id),
                    lettersOf(folder.id).size(), folder.password != null ? 1 : 0)));
        }
        for (Letter letter : letters.values()) {
            newest = Math.max(newest, letter.date);
        }
        JSONArray answer = new JSONArray().put(unread).put(letters.size()).put(newest);
        for (int i = 3; i < 8; i++) {
            answer.put(JSONObject.NULL);
        }
        return answer.put(list);
    }

    private JSONArray folderObjects() throws JSONException {
        JSONArray result = new JSONArray();
        for (Folder folder : folders.values()) {
            result.put(new JSONObject().put("id", folder.id).put("name", folder.name).put("parent", folder.parent)
                    .put("unread", unread(folder.id)).put("total", lettersOf(folder.id).size())
                    .put("restricted", folder.password != null));
        }
        return result;
    }

    /** A letter's content; pictures get a preview link, cloud files a download link. */
    private JSONObject content(Letter letter, boolean smartReplies) throws JSONException {
        JSONArray attaches = new JSONArray();
        for (Attachment attachment : letter.attachments) {
            String link = server.url() + "/cgi-bin/" + (attachment.kind.equals("attach") ? "preview" : "getattach")
                    + "?id=" + letter.id + "&attach=" + attachment.id;
            JSONObject json = new JSONObject().put("type", attachment.kind).put("id", attachment.id)
                    .put("name", attachment.name).put("content_type", attachment.contentType)
                    .put("size", attachment.content.length);
            if (!attachment.kind.equals("attach")) {
                json.put("href", new JSONObject().put("download", link));
            } else if (attachment.contentType.startsWith("image/")) {
                json.put("preview", link);
            }
            attaches.put(json);
        }
        JSONObject json = new JSONObject().put("id", letter.id).put("body", letter.body).put("attaches", attaches).put("dkim", letter.dkim).put("from", letter.from)
                .put("date", letter.date).put("metas", new JSONArray(letter.metas));
        return smartReplies ? json.put("smart_replies", new JSONArray(letter.smartReplies)) : json;
    }

    private Attachment attachment(Map<String, String> params) {
        Letter letter = letters.get(params.get("id"));
        if (letter != null) {
            for (Attachment attachment : letter.attachments) {
                if (attachment.id.equals(params.get("attach"))) {
                    return attachment;
                }
            }
        }
        return null;
    }

    /** Applies a mark to the letters: read, unread, flag, spam or nospam. */
    private int mark(String action, String ids) {
        List<Letter> marked = letters(ids);
        if (marked == null) {
            return 404;
        }
        for (Letter letter : marked) {
            switch (action) {
                case "read": letter.unread = false; break;
                case "unread": letter.unread = true; break;
                case "flag": letter.flagged = true; break;
                case "spam": letter.folder = SPAM; break;
                case "nospam": letter.folder = INBOX; break;
                default: return 400;
            }
        }
        return 200;
    }

    private interface Answering {
        MailApiServer.Answer answer(Mailbox mailbox, Map<String, String> params) throws JSONException;
    }

    private static MailApiServer.Answer legacy(int status, Object body) {
        return new MailApiServer.Answer(status, String.valueOf(body));
    }

    private static MailApiServer.Answer tornado(int status, Object body) throws JSONException {
        return new MailApiServer.Answer(200, new JSONObject().put("status", status).put("body", body).toString());
    }

    private static MailApiServer.Answer legacyStatus(int status) {
        return legacy(status, "{}");
    }

    private static MailApiServer.Answer tornadoStatus(int status) throws JSONException {
        return tornado(status, JSONObject.NULL);
    }

    /** The mailbox of the request's login when its token is the mailbox's; else the refusal. */
    private static void route(MailApiServer server, Map<String, Mailbox> mailboxes, String path,
                              Function<Integer, MailApiServer.Answer> refusal, Answering answering) {
        server.route(path, request -> {
            Mailbox mailbox = mailboxes.get(request.params.get("login"));
            try {
                if (mailbox == null || mailbox.token == null || !mailbox.token.equals(request.params.get("token"))) {
                    return refusal.apply(401);
                }
                return answering.answer(mailbox, request.params);
            } catch (JSONException | RuntimeException e) {
                return refusal.apply(400);
            }
        });
    }

    private static void legacyRoute(MailApiServer server, Map<String, Mailbox> mailboxes, String name, Answering answering) {
        route(server, mailboxes, "/cgi-bin/" + name, Mailbox::legacyStatus, answering);
    }

    private static void tornadoRoute(MailApiServer server, Map<String, Mailbox> mailboxes, String path, Answering answering) {
        route(server, mailboxes, "/api/v1/" + path, status -> {
            try {
                return tornadoStatus(status);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }, answering);
    }

    private static int integer(Map<String, String> params, String name) {
        return Integer.parseInt(params.get(name));
    }

    /** The answer of a folder's page, or the folder's refusal: 404 unknown, 403 closed. */
    private int folderStatus(long id) {
        Folder folder = folders.get(id);
        return folder == null ? 404 : isOpen(folder) ? 200 : 403;
    }

    /** A letter's metas (new API). */
    private static void addMetaRoutes(MailApiServer server, Map<String, Mailbox> boxes) {
        tornadoRoute(server, boxes, "messages/meta", (m, p) -> {
            Letter letter = m.letters.get(p.get("id"));
            return letter == null ? tornadoStatus(404) : tornado(200, new JSONArray(letter.metas));
        });
    }

    static void addRoutes(MailApiServer server, Map<String, Mailbox> boxes) {
        addSendRoutes(server, boxes);
        addKarmaAndSnoozeRoutes(server, boxes);
        addMetaRoutes(server, boxes);
        addFilterRoutes(server, boxes);
        // the cookies a web page may be opened with: a new web session, for the page's site only
        tornadoRoute(server, boxes, "cookies/sanitize", (m, p) -> {
            m.webSession = UUID.randomUUID().toString();
            String site = URI.create(p.get("page")).getHost();
            return tornado(200, new JSONObject().put("cookies", new JSONArray()
                    .put("sdcs=" + m.webSession + "; Domain=" + site + "; Path=/; Secure; HttpOnly")));
        });
        // the account's cloud: whether it has one, the bytes its files take and its quota
        tornadoRoute(server, boxes, "cloud/quota", (m, p) -> tornado(200, new JSONObject().put("enabled", m.cloudQuota > 0)
                .put("used", m.cloudFiles.values().stream().mapToLong(f -> f.length).sum()).put("total", m.cloudQuota)));
        legacyRoute(server, boxes, "checknew", (m, p) -> legacy(200, m.checknew()));
        tornadoRoute(server, boxes, "folders", (m, p) -> tornado(200, m.folderObjects()));

        legacyRoute(server, boxes, "movemsg", (m, p) -> legacyStatus(m.move(p.get("ids"), Long.parseLong(p.get("folder")))));
        legacyRoute(server, boxes, "spamabuse", (m, p) -> legacyStatus(m.move(p.get("ids"), SPAM)));
        legacyRoute(server, boxes, "nospam", (m, p) -> legacyStatus(m.move(p.get("ids"), INBOX)));
        legacyRoute(server, boxes, "cleanfolder", (m, p) -> legacyStatus(m.clean(p.get("folder"))));
        tornadoRoute(server, boxes, "messages/move", (m, p) -> tornadoStatus(m.move(p.get("ids"), Long.parseLong(p.get("folder")))));
        tornadoRoute(server, boxes, "messages/spam", (m, p) -> tornadoStatus(m.move(p.get("ids"), SPAM)));
        tornadoRoute(server, boxes, "messages/unspam", (m, p) -> tornadoStatus(m.move(p.get("ids"), INBOX)));
        tornadoRoute(server, boxes, "folders/clear", (m, p) -> tornadoStatus(m.clean(p.get("folders"))));

        legacyRoute(server, boxes, "search", (m, p) -> {
            List<Letter> found = m.search(p.get("q"), p);
            int perPage = integer(p, "per_page");
            JSONArray messages = new JSONArray();
            for (Letter letter : page(found, (integer(p, "page") - 1) * perPage, perPage)) {
                messages.put(message(letter));
            }
            return legacy(200, new JSONObject().put("total", found.size()).put("messages", messages));
        });
        tornadoRoute(server, boxes, "messages/search", (m, p) -> {
            List<Letter> found = m.search(p.get("query"), p);
            JSONArray items = new JSONArray();
            int start = integer(p, "start");
            for (Letter letter : page(found, start, integer(p, "end") - start)) {
                items.put(wrapped(letter));
            }
            return tornado(200, new JSONObject().put("total", found.size()).put("items", items));
        });
        legacyRoute(server, boxes, "suggest", (m, p) -> legacy(200, new JSONObject().put("suggests", m.suggests(p.get("q")))));
        tornadoRoute(server, boxes, "search/suggests", (m, p) -> tornado(200, m.suggests(p.get("query"))));
        legacyRoute(server, boxes, "people", (m, p) -> legacy(200, new JSONObject().put("people", m.people())));
        tornadoRoute(server, boxes, "people", (m, p) -> tornado(200, m.people()));

        legacyRoute(server, boxes, "msglist", (m, p) -> {
            long folder = Long.parseLong(p.get("folder"));
            if (m.folderStatus(folder) != 200) {
                return legacyStatus(m.folderStatus(folder));
            }
            JSONArray messages = new JSONArray();
            for (Letter letter : page(m.lettersOf(folder), integer(p, "offset"), integer(p, "limit"))) {
                messages.put(message(letter));
            }
            return legacy(200, new JSONObject().put("messages", messages));
        });
        legacyRoute(server, boxes, "threadlist", (m, p) -> {
            long folder = Long.parseLong(p.get("folder"));
            if (m.folderStatus(folder) != 200) {
                return legacyStatus(m.folderStatus(folder));
            }
            List<JSONObject> threads = page(m.threadsOf(folder), integer(p, "offset"), integer(p, "limit"));
            return legacy(200, new JSONObject().put("threads", new JSONArray(threads)));
        });
        for (String mode : Arrays.asList("smart", "threads", "messages")) {
            tornadoRoute(server, boxes, "messages/status/" + mode, (m, p) -> {
                JSONArray containers = new JSONArray(p.get("containers"));
                JSONArray answer = new JSONArray();
                for (int i = 0; i < containers.length(); i++) {
                    JSONObject container = containers.getJSONObject(i);
                    if (container.get("id") instanceof String) {
                        answer.put(container.put("items", m.threadLetters(container.getString("id"),
                                container.getInt("offset"), container.getInt("limit"))));
                        continue;
                    }
                    long folder = container.getLong("id");
                    if (m.folderStatus(folder) != 200) {
                        return tornadoStatus(m.folderStatus(folder));
                    }
                    answer.put(new JSONObject().put("id", folder).put("items",
                            m.container(mode, folder, container.getInt("offset"), container.getInt("limit"))));
                }
                return tornado(200, answer);
            });
        }

        legacyRoute(server, boxes, "logout", (m, p) -> {
            m.token = null;
            return legacyStatus(200);
        });
        server.route("/api/v1/oauth/logout", request -> {
            try {
                for (Mailbox mailbox : boxes.values()) {
                    if (mailbox.refreshTokens.remove(request.params.get("refresh_token"))) {
                        return tornadoStatus(200);
                    }
                }
                return tornadoStatus(400);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        legacyRoute(server, boxes, "folderlogin", (m, p) -> legacyStatus(m.folderLogin(p)));
        tornadoRoute(server, boxes, "folders/login", (m, p) -> tornadoStatus(m.folderLogin(p)));
        legacyRoute(server, boxes, "folderlogout", (m, p) -> {
            m.folderLogout();
            return legacyStatus(200);
        });
        tornadoRoute(server, boxes, "folders/logout", (m, p) -> {
            m.folderLogout();
            return tornadoStatus(200);
        });

        legacyRoute(server, boxes, "readmsg", (m, p) -> {
            Letter letter = m.letters.get(p.get("id"));
            return letter == null ? legacyStatus(404) : legacy(200, m.content(letter, "1".equals(p.get("smart_replies"))));
        });
        legacyRoute(server, boxes, "getattach", (m, p) -> {
            Attachment attachment = m.attachment(p);
            return attachment == null ? legacyStatus(404) : new MailApiServer.Answer(200, attachment.content);
        });
        legacyRoute(server, boxes, "preview", (m, p) -> {
            Attachment attachment = m.attachment(p);
            return attachment == null || !attachment.contentType.startsWith("image/") ? legacyStatus(404)
                    : new MailApiServer.Answer(200, attachment.content);
        });
        legacyRoute(server, boxes, "unsubscribe", (m, p) -> {
            List<Letter> unsubscribed = m.letters(p.get("ids"));
            if (unsubscribed == null) {
                return legacyStatus(404);
            }
            for (Letter letter : unsubscribed) {
                letter.unsubscribed = true;
            }
            return legacyStatus(200);
        });

        legacyRoute(server, boxes, "email", (m, p) -> legacy(200, new JSONObject().put("email", p.get("login"))));
        legacyRoute(server, boxes, "profile", (m, p) -> legacyStatus(200));
        tornadoRoute(server, boxes, "helpers", (m, p) -> {
            JSONArray helpers = new JSONArray();
            for (Map.Entry<Integer, Boolean> helper : m.helpers.entrySet()) {
                helpers.put(new JSONObject().put("index", helper.getKey()).put("enabled", helper.getValue()));
            }
            return tornado(200, helpers);
        });
        legacyRoute(server, boxes, "settings", (m, p) -> legacy(200, new JSONObject().put("threads", m.threads)));
        tornadoRoute(server, boxes, "user/security", (m, p) -> tornado(200, new JSONObject()
                .put("extra_emails", new JSONArray(m.extraEmails)).put("phones", new JSONArray(m.phones))
                .put("need_pass_change", m.needPassChange).put("2fa_enabled", m.twoFactor).put("has_filters", !m.filters.isEmpty())));
        legacyRoute(server, boxes, "contacts", (m, p) -> legacy(200, new JSONObject().put("contacts", new JSONArray(m.contacts))));
        legacyRoute(server, boxes, "addcontact", (m, p) -> {
            String email = p.get("email");
            String name = p.get("name");
            m.contacts.add(name == null || name.isEmpty() || name.equals(email) ? email : name + " <" + email + ">");
            return legacyStatus(200);
        });
        legacyRoute(server, boxes, "mark", (m, p) -> {
            int status = m.mark(p.get("action"), p.get("ids"));
            if (status != 200 || !"1".equals(p.get("counters"))) {
                return legacyStatus(status);
            }
            JSONArray counters = new JSONArray();
            for (Folder folder : m.folders.values()) {
                counters.put(new JSONObject().put("id", folder.id).put("unread", m.unread(folder.id)));
            }
            return legacy(200, new JSONObject().put("folders", counters));
        });
    }

    // Sending (new API): files uploaded for letters, and the letters that came - sent, scheduled,
    // saved as drafts or redirected - kept in the order they came so that tests read them back.

    /** A letter the server was given to send or keep. */
    public static final class Outgoing {
        public final String id;
        /** "send", "schedule", "draft" or "redirect". */
        public final String kind;
        public final Map<String, String> params;
        /** The HTML body, with the quoted letter's body where the block quote's place was. */
        public final String html;
        public final List<Attachment> attachments = new ArrayList<>();

        Outgoing(String id, String kind, Map<String, String> params, String html) {
            this.id = id;
            this.kind = kind;
            this.params = params;
            this.html = html;
        }
    }

    /** Where a block-quoted letter's HTML leaves the place for the quoted body. */
    static final String QUOTE_PLACE = "__BODY_HTML_PLACEHOLDER__";

    public final List<Outgoing> outgoing = new ArrayList<>();
    private final Map<String, Attachment> uploads = new LinkedHashMap<>();

    private static boolean hasRecipient(Map<String, String> params) {
        for (String field : Arrays.asList("to", "cc", "bcc")) {
            if (params.get(field) != null && !params.get(field).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String nonEmpty(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Takes a letter of the kind: 400 for a letter to go with no recipient, 404 when a letter or
     * file it names is unknown. A forward carries the forwarded letter's files, a block quote puts
     * the quoted letter's body in its place, and a letter made from a draft replaces the draft.
     */
    private MailApiServer.Answer take(String kind, Map<String, String> params) throws JSONException {
        if (!kind.equals("draft") && !hasRecipient(params)) {
            return tornadoStatus(400);
        }
        for (String source : Arrays.asList("reply", "forward")) {
            if (nonEmpty(params, source) != null && !letters.containsKey(params.get(source))) {
                return tornadoStatus(404);
            }
        }
        String html = params.get("body_html");
        if (nonEmpty(params, "block_quote") != null) {
            Letter quoted = letters.get(new JSONObject(params.get("block_quote")).getString("message_id"));
            if (quoted == null) {
                return tornadoStatus(404);
            }
            html = html.replace(QUOTE_PLACE, quoted.body);
        }
        Outgoing letter = new Outgoing("s" + (outgoing.size() + 1), kind, params, html);
        if (nonEmpty(params, "forward") != null) {
            letter.attachments.addAll(letters.get(params.get("forward")).attachments);
        }
        if (nonEmpty(params, "attaches") != null) {
            for (String id : params.get("attaches").split(",")) {
                if (!uploads.containsKey(id)) {
                    return tornadoStatus(404);
                }
                letter.attachments.add(uploads.get(id));
            }
        }
        outgoing.removeIf(draft -> draft.kind.equals("draft") && draft.id.equals(params.get("draft")));
        outgoing.add(letter);
        return tornado(200, new JSONObject().put("id", letter.id));
    }

    private MailApiServer.Answer redirect(Map<String, String> params) throws JSONException {
        Letter letter = letters.get(params.get("redirect"));
        if (letter == null) {
            return tornadoStatus(404);
        }
        if (!hasRecipient(params)) {
            return tornadoStatus(400);
        }
        Outgoing redirected = new Outgoing("s" + (outgoing.size() + 1), "redirect", params, letter.body);
        redirected.attachments.addAll(letter.attachments);
        outgoing.add(redirected);
        return tornado(200, new JSONObject().put("id", redirected.id));
    }

    private MailApiServer.Answer upload(Map<String, String> params) throws JSONException {
        String id = "u" + (uploads.size() + 1);
        uploads.put(id, new Attachment(id, params.get("name"), params.get("content_type"),
                Base64.getDecoder().decode(params.get("data")), "attach"));
        return tornado(200, new JSONObject().put("id", id));
    }

    private static void addSendRoutes(MailApiServer server, Map<String, Mailbox> boxes) {
        for (String kind : Arrays.asList("send", "schedule", "draft")) {
            tornadoRoute(server, boxes, "messages/" + kind, (m, p) -> m.take(kind, p));
        }
        tornadoRoute(server, boxes, "messages/redirect", (m, p) -> m.redirect(p));
        tornadoRoute(server, boxes, "messages/attaches/upload", (m, p) -> m.upload(p));
    }

    /**
     * Unsubscribing from a sender through letters of it deleted, and snoozing letters until a date
     * (seconds) that must be later than now; unknown letters give 404, a date out of range 400.
     */
    static void addKarmaAndSnoozeRoutes(MailApiServer server, Map<String, Mailbox> boxes) {
        tornadoRoute(server, boxes, "karma/unsubscribe", (m, p) -> {
            List<Letter> deleted = m.letters(p.get("ids"));
            if (deleted == null) {
                return tornadoStatus(404);
            }
            m.unsubscribedSenders.add(p.get("sender"));
            for (Letter letter : deleted) {
                letter.unsubscribed = true;
            }
            return tornadoStatus(200);
        });
        tornadoRoute(server, boxes, "messages/snooze", (m, p) -> {
            Letter letter = m.letters.get(p.get("id"));
            long date = Long.parseLong(p.get("date"));
            if (letter == null || date <= System.currentTimeMillis() / 1000) {
                return tornadoStatus(letter == null ? 404 : 400);
            }
            letter.snoozeDate = date;
            return tornadoStatus(200);
        });
        tornadoRoute(server, boxes, "messages/unsnooze", (m, p) -> {
            Letter letter = m.letters.get(p.get("id"));
            if (letter == null) {
                return tornadoStatus(404);
            }
            letter.snoozeDate = 0;
            return tornadoStatus(200);
        });
    }

    /** A mail filter: the letters of its senders go to its folder, marked read when it says so. */
    public static final class MailFilter {
        public final String id;
        public List<String> from;
        public long folder;
        public boolean read;

        MailFilter(String id) {
            this.id = id;
        }
    }

    /**
     * The filters: listed, added and edited (404 for an unknown filter, 400 for one without senders
     * or with an unknown folder); one applied to folders takes their letters of its senders now.
     */
    static void addFilterRoutes(MailApiServer server, Map<String, Mailbox> boxes) {
        tornadoRoute(server, boxes, "filters", (m, p) -> {
            JSONArray filters = new JSONArray();
            for (MailFilter filter : m.filters.values()) {
                filters.put(new JSONObject().put("id", filter.id).put("from", new JSONArray(filter.from))
                        .put("folder", filter.folder).put("read", filter.read));
            }
            return tornado(200, filters);
        });
        tornadoRoute(server, boxes, "filters/add", (m, p) -> m.saveFilter(new MailFilter(UUID.randomUUID().toString()), p));
        tornadoRoute(server, boxes, "filters/edit", (m, p) -> m.filters.containsKey(p.get("id"))
                ? m.saveFilter(m.filters.get(p.get("id")), p) : tornadoStatus(404));
    }

    private MailApiServer.Answer saveFilter(MailFilter filter, Map<String, String> params) throws JSONException {
        long folder = Long.parseLong(params.get("folder"));
        if (params.get("from") == null || params.get("from").isEmpty() || !folders.containsKey(folder)) {
            return tornadoStatus(400);
        }
        filter.from = Arrays.asList(params.get("from").split(","));
        filter.folder = folder;
        filter.read = Boolean.parseBoolean(params.get("read"));
        filters.put(filter.id, filter);
        List<String> applyTo = params.get("apply_to") == null ? new ArrayList<>() : Arrays.asList(params.get("apply_to").split(","));
        for (Letter letter : letters.values()) {
            if (applyTo.contains(String.valueOf(letter.folder)) && filter.from.contains(correspondents(letter.from).getJSONObject(0).getString("email"))) {
                letter.folder = filter.folder;
                letter.unread &= !filter.read;
            }
        }
        return tornado(200, new JSONObject().put("id", filter.id));
    }
}
