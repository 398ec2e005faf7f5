// Stand-in for Google Analytics (play-services-analytics is not served): trackers queue their hits
// here, and a dispatch logs them and keeps them in a list a test can read. Nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Map<String, String>> localHits = new ArrayList<>();
    private final List<Map<String, String>> dispatchedHits = new ArrayList<>();
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * In seconds; 0 or less means hits wait for dispatchLocalHits.
     */
    public synchronized void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : localHits) {
            Log.i("GoogleAnalytics", "Dispatched hit: " + hit);
        }
        dispatchedHits.addAll(localHits);
        localHits.clear();
    }

    /**
     * The hits dispatched so far, oldest first.
     */
    public synchronized List<Map<String, String>> getDispatchedHits() {
        return new ArrayList<>(dispatchedHits);
    }

    synchronized void queue(Map<String, String> hit) {
        localHits.add(hit);
        // With a period set, hits go out on their own; here that is at once.
        if (localDispatchPeriod > 0) {
            dispatchLocalHits();
        }
    }
}
