// Stand-in for the mail HTTP API, which can't be had here: a small server on 127.0.0.1 that keeps
// its state in memory and answers the app's requests from it. The app reaches it through the
// "mail_api_url" preference (MailApiHostProvider). The accounts' mailboxes and the requests about
// them (both generations of the API) are in Mailbox. It also plays the geocoder of addresses and the
// bonus program's rewards API.
package mailserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

public class MailApiServer {

    /** A request as the server got it: its path and query parameters. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    /** An answer: HTTP status and body. */
    public static final class Answer {
        final int status;
        final byte[] body;
        String contentType = "application/json; charset=utf-8";

        public Answer(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        public Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Route {
        Answer answer(Request request);
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private int betaBuild = -1;
    private long betaExpiredDate = -1;
    private final Map<String, List<String>> oauthClients = new LinkedHashMap<>();
    private final Map<String, String> pushAuth = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    private final Map<String, String> authCodes = new LinkedHashMap<>();

    public MailApiServer() throws IOException {
        this(0);
    }

    /** A server on the port (0: any free one). */
    public MailApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        route("/api/v1/stat/app_start", request -> new Answer(200, "{}"));
        route("/api/v1/beta/state", request -> betaBuild < 0
                ? new Answer(404, "{}")
                : new Answer(200, "{\"build\":" + betaBuild + ",\"expired_date\":" + betaExpiredDate + "}"));
        route("/api/v1/oauth/client", request -> {
            List<String> certificates = oauthClients.get(request.params.get("client_id"));
            return certificates == null ? new Answer(404, "{}")
                    : new Answer(200, "{\"certificates\":" + jsonStrings(certificates) + "}");
        });
        route("/api/v1/oauth/code", request -> {
            String login = request.params.get("login");
            if (!oauthClients.containsKey(request.params.get("client_id"))) {
                return new Answer(400, "{}");
            }
            if (login == null || !login.equals(login(request.params.get("access_token")))) {
                return new Answer(401, "{}");
            }
            String code = UUID.randomUUID().toString();
            authCodes.put(code, request.params.get("client_id") + " " + login);
            return new Answer(200, "{\"code\":\"" + code + "\"}");
        });
        route("/api/v1/auth/push/info", request -> {
            String info = pushAuth.get(request.params.get("login"));
            return info == null ? new Answer(404, "{}") : new Answer(200, info);
        });
        signInRoutes();
        addPlaceAndOfferRoutes();
        addPaymentPage();
        route("/api/v1/user/avatar", request -> {
            byte[] avatar = avatars.get(request.params.get("email"));
            return avatar == null ? new Answer(404, "{}") : new Answer(200, avatar);
        });
    }

    private final Map<String, byte[]> avatars = new LinkedHashMap<>();

    /** The picture of an address (PNG), which the server gives as its avatar. */
    public synchronized void avatar(String email, byte[] png) {
        avatars.put(email, png);
    }

    private final Map<String, String> places = new LinkedHashMap<>();
    private final List<String> bonusOffers = new ArrayList<>();

    /** A place the geocoder knows: an address in a city and its coordinates. */
    public synchronized void place(String city, String address, String latitude, String longitude) {
        places.put(placeKey(city, address), "{\"latitude\":\"" + latitude + "\",\"longitude\":\"" + longitude + "\"}");
    }

    /** An offer of the bonus program, a JSON object as the rewards API gives it. */
    public synchronized void bonusOffer(String offer) {
        bonusOffers.add(offer);
    }

    private static String placeKey(String city, String address) {
        return (city + "|" + address).toLowerCase(Locale.ROOT);
    }

    /**
     * The geocoder of the new API (the coordinates of an address in a city; 404 for one it doesn't
     * know), the bonus program's offers (its rewards API, {"data": [offers]}) and the barcode of a
     * promo code (a Code 128 PNG that ZXing draws).
     */
    private void addPlaceAndOfferRoutes() {
        route("/api/v1/geocode", request -> {
            String place = places.get(placeKey(request.params.get("city"), request.params.get("address")));
            return new Answer(200, place == null ? "{\"status\":404,\"body\":null}" : "{\"status\":200,\"body\":" + place + "}");
        });
        route("/api/offline/promos.main", request -> new Answer(200, "{\"data\":[" + String.join(",", bonusOffers) + "]}"));
        route("/api/offline/barcode", request -> new Answer(200, barcode(request.params.get("code"))));
    }

    private static byte[] barcode(String code) {
        try {
            BitMatrix matrix = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 300, 100);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException | WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The payment provider's page of an order, as the app's payment screens open it: paying tells
     * the app the payment is complete, and the paid order's receipt can be asked for, both by the
     * links the app takes over.
     */
    private void addPaymentPage() {
        route("/payment", request -> {
            Answer page = new Answer(200, "<html><body><h1>Order " + request.params.get("order") + "</h1>"
                    + "<p><a href=\"mailapp://payment/complete\">Pay</a></p>"
                    + "<p><a href=\"mailapp://payment/order\">Receipt</a></p></body></html>");
            page.contentType = "text/html; charset=utf-8";
            return page;
        });
    }

    public MailApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private final Map<String, Mailbox> mailboxes = new LinkedHashMap<>();

    /** A new mailbox for the account, open to requests that carry its login and this token. */
    public synchronized Mailbox mailbox(String login, String token) {
        if (mailboxes.isEmpty()) {
            Mailbox.addRoutes(this, mailboxes);
        }
        Mailbox mailbox = new Mailbox(this, token);
        mailboxes.put(login, mailbox);
        return mailbox;
    }

    /** The address to give the app, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The beta build the server announces and when it expires, in seconds. */
    public synchronized void setBetaState(int build, long expiredDate) {
        betaBuild = build;
        betaExpiredDate = expiredDate;
    }

    /** Registers an SDK client: its id and the SHA-256 (lowercase hex) of its certificates. */
    public synchronized void registerOAuthClient(String clientId, String... certificates) {
        oauthClients.put(clientId, Arrays.asList(certificates));
    }

    /** Push sign-in for an account: whether it is offered, whether it is on, "password" or "sms". */
    public synchronized void setPushAuth(String login, boolean available, boolean enabled, String authType) {
        pushAuth.put(login, "{\"available\":" + available + ",\"enabled\":" + enabled
                + ",\"auth_type\":\"" + authType + "\"}");
    }

    /** An OAuth access token the server issued for an account. */
    public synchronized void issueAccessToken(String login, String token) {
        accessTokens.put(login, token);
    }

    /** The SDK client and account an authorization code was issued for ("client login"), or null. */
    public synchronized String authCodeOwner(String code) {
        return authCodes.get(code);
    }

    // Sign-in: the passwords of the mailboxes, which sign-in opens with a new token; the
    // registrations waiting for the code texted to their phone.
    private final Map<String, String> mailboxPasswords = new LinkedHashMap<>();
    private final Map<String, String> mailboxPhones = new LinkedHashMap<>();
    private final Map<String, String[]> signups = new LinkedHashMap<>();
    private final Map<String, String> sentCodes = new LinkedHashMap<>();
    private final Random codes = new Random();

    private void signInRoutes() {
        // a wrong login or password is refused as unauthorized
        route("/api/v1/auth/login", request -> {
            String login = request.params.get("login");
            String password = mailboxPasswords.get(login);
            if (password == null || !password.equals(request.params.get("password"))) {
                return new Answer(401, "{\"error\":\"invalid_credentials\"}");
            }
            String token = UUID.randomUUID().toString();
            mailboxes.get(login).token = token;
            return new Answer(200, "{\"token\":\"" + token + "\"}");
        });
        // a mailbox with a phone may sign in by a code texted to it
        route("/api/v1/auth/code/available", request ->
                new Answer(200, "{\"available\":" + mailboxPhones.containsKey(request.params.get("login")) + "}"));
        route("/api/v1/signup/check", request ->
                new Answer(200, "{\"exists\":" + mailboxPasswords.containsKey(request.params.get("email")) + "}"));
        // this server texts the code itself, so the app needs no verification library
        route("/api/v1/signup", request -> {
            String login = request.params.get("login");
            String phone = request.params.get("phone");
            if (login == null || phone == null || mailboxPasswords.containsKey(login)) {
                return new Answer(400, "{\"error\":\"exists\"}");
            }
            String code = String.format("%06d", codes.nextInt(1000000));
            signups.put(login, new String[] {request.params.get("password"), phone, code});
            sentCodes.put(phone, code);
            return new Answer(200, "{\"need_libverify\":false}");
        });
        // the right code creates the mailbox, with its inbox, open to the token it answers
        route("/api/v1/signup/confirm", request -> {
            String login = request.params.get("login");
            String[] signup = signups.get(login);
            if (signup == null || !signup[2].equals(request.params.get("code"))) {
                return new Answer(400, "{\"error\":\"wrong_code\"}");
            }
            signups.remove(login);
            mailboxPasswords.put(login, signup[0]);
            mailboxPhones.put(login, signup[1]);
            String token = UUID.randomUUID().toString();
            mailbox(login, token).folder(Mailbox.INBOX, "Inbox");
            return new Answer(200, "{\"token\":\"" + token + "\"}");
        });
    }

    /** A mailbox the server has, with its password; it is closed to requests until signed in to. */
    public synchronized Mailbox addMailbox(String login, String password) {
        mailboxPasswords.put(login, password);
        return mailboxes.containsKey(login) ? mailboxes.get(login) : mailbox(login, null);
    }

    public synchronized boolean hasMailbox(String login) {
        return mailboxes.containsKey(login);
    }

    /** The token the mailbox is open to, or null. */
    public synchronized String mailboxToken(String login) {
        return mailboxes.containsKey(login) ? mailboxes.get(login).token : null;
    }

    /** The last code texted to the phone, or null. */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(read(exchange.getRequestBody())));
        }
        Request request = new Request(exchange.getRequestURI().getPath(), params);
        Answer answer;
        synchronized (this) {
            requests.add(request);
            Route route = routes.get(request.path);
            answer = route == null ? new Answer(404, "{}") : route.answer(request);
        }
        byte[] body = answer.body;
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String login(String accessToken) {
        for (Map.Entry<String, String> token : accessTokens.entrySet()) {
            if (token.getValue().equals(accessToken)) {
                return token.getKey();
            }
        }
        return null;
    }

    private static String jsonStrings(List<String> values) {
        StringBuilder json = new StringBuilder("[");
        for (String value : values) {
            json.append(json.length() > 1 ? "," : "").append('"').append(value).append('"');
        }
        return json.append(']').toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode(key), decode(value));
        }
        return result;
    }
}
