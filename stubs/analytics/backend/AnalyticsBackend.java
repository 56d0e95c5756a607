// Stand-in for the analytics service that the app reports its events to: it keeps the events
// it is given, in order, so that a run can show them. Nothing is sent anywhere.
package analytics.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AnalyticsBackend {

    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    private AnalyticsBackend() {
    }

    public static synchronized void report(String name, Map<String, String> params) {
        EVENTS.add(new Event(name, params));
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(EVENTS);
    }
}
