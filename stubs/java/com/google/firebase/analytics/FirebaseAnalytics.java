// Stand-in for Firebase Analytics: keeps the logged events in memory (latest 500) and writes them to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 500;
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SHARE = "share";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored in this stub, while the real getInstance uses it to reach the app's
     * Firebase setup.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (events) {
            events.add(new Pair<>(name, copy));
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
        // Events only go to memory and the log here, while the real logEvent queues them for
        // upload to Google Analytics.
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    /** The events logged so far, oldest first: (name, parameters). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
