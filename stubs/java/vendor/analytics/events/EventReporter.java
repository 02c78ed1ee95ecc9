// Stand-in for the analytics vendor's event reporter: keeps the latest 500 events in memory and logs them when the configurator enabled logging.
package vendor.analytics.events;

import android.util.Log;

import analytics.agent.core.config.AnalyticsConfigurator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventReporter {
    private static final int MAX_EVENTS = 500;
    private static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    private EventReporter() {
    }

    public static void report(String eventName, Map<String, String> attributes) {
        Map<String, String> copy = attributes == null ? new HashMap<String, String>() : new HashMap<>(attributes);
        synchronized (events) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, copy));
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
        if (AnalyticsConfigurator.isLogEnabled()) {
            Log.d("EventReporter", eventName + " " + copy);
        }
    }

    /** The events reported so far, oldest first: (name, attributes). */
    public static List<Map.Entry<String, Map<String, String>>> getLastEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
