package ads;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import mailserver.MailApiServer;

/**
 * Stand-in for the ad network (the myTarget app walls and the folders' banners), served by the mail
 * API stand-in: the partner apps of each slot ({"banners": [{"title", "link"}]} at api/v1/ads/appwall)
 * and the banner providers of the folders' lists (an array of providers at api/v1/ads/banners), as
 * they are added here.
 */
public final class AdNetwork {

    private final List<String[]> partnerApps = new CopyOnWriteArrayList<>();
    private final List<String> banners = new CopyOnWriteArrayList<>();

    public AdNetwork(MailApiServer server) {
        server.route("/api/v1/ads/appwall", request -> {
            StringBuilder json = new StringBuilder();
            for (String[] app : partnerApps) {
                if (app[0].equals(request.params.get("slot"))) {
                    json.append(json.length() > 0 ? "," : "").append("{\"title\":\"").append(app[1]).append("\",\"link\":\"").append(app[2]).append("\"}");
                }
            }
            return new MailApiServer.Answer(200, "{\"banners\":[" + json + "]}");
        });
        server.route("/api/v1/ads/banners", request -> new MailApiServer.Answer(200, "[" + String.join(",", banners) + "]"));
    }

    /** A partner app of the slot's app wall. */
    public AdNetwork partnerApp(int slot, String title, String link) {
        partnerApps.add(new String[]{String.valueOf(slot), title, link});
        return this;
    }

    /** A banner of the lists, shown by the app itself: its title, text and link. */
    public AdNetwork banner(String title, String description, String link) {
        banners.add("{\"name\":\"rb_server\",\"timeout\":0,\"extras\":{\"title\":\"" + title + "\",\"description\":\"" + description
                + "\",\"trackingLink\":\"" + link + "\"}}");
        return this;
    }
}
