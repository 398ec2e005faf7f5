package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends views as Google Analytics screen views. Claimed session rows are never sent by this
 * provider, but they are deleted along with the views.
 */
public final class TWXGoogleAnalyticsProvider extends TWXAnalyticsProvider {

    /**
     * One tracker per analytics key, reused across dispatches. Projects that share a key share a
     * tracker.
     */
    Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    public TWXGoogleAnalyticsProvider(Context context) {
        super(context);

        // Turn off automatic Google Analytics dispatching, hits are dispatched manually
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(0);
    }


    @Override
    public void dispatch(Context context) {

        // This won't start a session but will get and optionally set sessionId values on pending items
        String sessionId = startDispatchSession(context);

        // Get all analytics views of this dispatch session
        RealmResults<TWXAnalyticsView> views = viewsForSessionId(sessionId);

        // Dispatch to Google Analytics
        if (views.size() > 0) {
            TWXLogger.info("[TwixlAnalytics] Dispatching Analytics: " + views.size() + " views");

            // Send a screenview per view event
            // NOTE: Google Analytics are not handled in a session but are handled instantly instead
            for (TWXAnalyticsView view : views) {
                TWXProject project = TWXContentRepository.projectById(view.getProjectId(), context);
                if (project == null) {
                    // The project no longer exists; its view is dropped with the others below
                    continue;
                }

                Tracker tracker = trackerForAnalyticsKey(project.getGoogleAnalyticsKeyAndroid());

                String screenName = view.getAnalyticsName();
                // The screen name is state on the tracker, so it must be set before each send.
                tracker.setScreenName(screenName);
                // Once sent, the hit is held by Google Analytics. The Realm row is deleted at the
                // end of dispatch whether or not the hit was delivered.
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            // Dispatch ALL collected hits, even outside of current session
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        }

        // Clean up the dispatched events
        cleanupDispatchSession(context, sessionId);
    }

    /**
     * Unsynchronized. The map only grows, with one entry per distinct key seen.
     */
    public Tracker trackerForAnalyticsKey(String analyticsKey) {
        if (!trackers.containsKey(analyticsKey)) {
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(analyticsKey);

            trackers.put(analyticsKey, tracker);
        }

        return trackers.get(analyticsKey);
    }

}
