package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Google Analytics: one instance per application, which keeps every hit its trackers
 * send instead of dispatching it to the analytics service.
 */
public class GoogleAnalytics {

    private static final Map<Context, GoogleAnalytics> INSTANCES = new WeakHashMap<>();

    private final List<Map<String, String>> hits = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        GoogleAnalytics analytics = INSTANCES.get(context.getApplicationContext());
        if (analytics == null) {
            analytics = new GoogleAnalytics();
            INSTANCES.put(context.getApplicationContext(), analytics);
        }
        return analytics;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    synchronized void keep(Map<String, String> hit) {
        hits.add(hit);
    }
}
