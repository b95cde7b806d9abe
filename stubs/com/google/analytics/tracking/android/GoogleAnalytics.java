/*
 * Stand-in for Google Analytics v2 (stubs/): trackers record what they would send, in this
 * process, and send nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    /** Each hit as "trackingId view|event ...", oldest first. */
    public static final List<String> hits = new ArrayList<>();
    private static final GoogleAnalytics instance = new GoogleAnalytics();
    private final Map<String, Tracker> trackers = new HashMap<>();
    private Tracker defaultTracker;

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public Tracker getDefaultTracker() {
        return defaultTracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }
}
