/*
 * Stand-in for a Google Analytics v2 tracker (stubs/): see GoogleAnalytics.
 */
package com.google.analytics.tracking.android;

/**
 * Hits are appended to GoogleAnalytics.hits under that list's lock, prefixed by tracking ID.
 */
public final class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void sendView(String screen) {
        record("view " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        record("event " + category + " / " + action + " / " + label + " / " + value);
    }

    private void record(String hit) {
        synchronized (GoogleAnalytics.hits) {
            GoogleAnalytics.hits.add(trackingId + " " + hit);
        }
    }
}
