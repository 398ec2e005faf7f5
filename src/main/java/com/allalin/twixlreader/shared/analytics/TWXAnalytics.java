/*
 * Records analytics sessions and collection or content-item view events as Realm rows, one copy
 * per provider, and has each provider dispatch its pending copies. A single lazily created
 * instance holds the provider list, the dispatch Handler and the start date and project of the one
 * open session. startSessionForProjectId opens that session when the app enters the foreground. On
 * shutdown, stopSession writes it out and an immediate dispatch follows. Every public instance
 * method first checks isAllowedToSendAnalytics, so nothing is recorded or sent for reviewer apps
 * or when the user preference is off.
 */
package com.allalin.twixlreader.shared.analytics;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import com.allalin.twixlreader.shared.analytics.providers.TWXAnalyticsProvider;
import com.allalin.twixlreader.shared.analytics.providers.TWXGoogleAnalyticsProvider;
import com.allalin.twixlreader.shared.analytics.providers.TWXPlatformAnalyticsProvider;
import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TWXAnalytics {
    /**
     * Created on the first sharedAnalytics call and kept with the Context passed at that time.
     */
    private static TWXAnalytics instance = null;
    /**
     * Holds the self-reposting runnable built in startTimer, so it keeps firing on the Handler
     * once posted.
     */
    private Runnable dispatchTimerRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * timed dispatches run on that thread.
     */
    private Handler dispatchTimer = new Handler();

    private List<TWXAnalyticsProvider> analyticsProviders;

    /**
     * Non-null only while a session is open; start and stop use it as the open flag.
     */
    private Date currentSessionStartDate;
    private String currentSessionProjectId;
    private Context context;


    protected TWXAnalytics(Context context) {
        this.context = context;
        // The list order sets both the dispatch order and the order in which per-provider rows are
        // created for each event.
        analyticsProviders = new ArrayList<TWXAnalyticsProvider>();
        analyticsProviders.add(new TWXGoogleAnalyticsProvider(context));
        analyticsProviders.add(new TWXPlatformAnalyticsProvider(context));
    }

    public static void performStartupTasks(Context context) {
        // Start autodispatch of analytics view events at interval
        TWXAnalytics.sharedAnalytics(context).startAutoDispatch();
    }

    /**
     * The order matters: stopSession commits the session rows first, so the dispatch right after
     * it already includes them.
     */
    public static void performShutdownTasks(Context context) {
        // End current analytics session
        // Resume when user enters foreground, startSessionForProjectId is called automatically with the current project id
        TWXAnalytics.sharedAnalytics(context).stopSession();

        // Dispatch any queued analytics events
        TWXAnalytics.sharedAnalytics(context).dispatchAsync();
    }

    public static void performEnterForegroundTasks(Context context) {
        // When the user enters the app from the background, start a new analytics session for the app project
        String projectId = TWXReaderSettings.applicationId(context);
        // If a session is still open this call does nothing, so the earlier start date and project
        // are kept.
        TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(projectId);
    }

    public static TWXAnalytics sharedAnalytics(Context context) {
        // Once the instance exists, the Context argument of later calls is ignored.
        if (instance == null) {
            instance = new TWXAnalytics(context);
        }

        return instance;
    }

    /**
     * Automatic dispatching
     */
    public void startAutoDispatch() {
        // Only start the timer if analytics are enabled
        if (isAllowedToSendAnalytics()) {
            // The permission is checked only at this point; dispatchAsync checks it again on every
            // tick, so a later opt-out stops sending while the timer keeps running.
            startTimer();
        }
    }

    private void startTimer() {
        TWXLogger.debug("Starting Analytics Dispatch Timer");

        // Debug builds dispatch every 15000 ms (15 s). Otherwise the interval is 10 minutes
        // (600000 ms).
        long interval;
        if (TWXDebugKit.isDebugMode()) {
            interval = 15000;
        } else {
            interval = 10 * DateUtils.MINUTE_IN_MILLIS;
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final long delay = interval;
        dispatchTimerRunnable = new Runnable() {
            @Override
            public void run() {
                dispatchAsync();
                // Reposts this same runnable after each dispatch, giving a fixed gap between runs;
                // the first run also waits one full interval.
                dispatchTimer.postDelayed(this, delay);
            }
        };

        dispatchTimer.postDelayed(dispatchTimerRunnable, delay);
    }

    /**
     * Dispatch collected analytics to all providers
     */
    public void dispatchAsync() {
        // Each provider only picks up the rows tagged with its own name.
        if (isAllowedToSendAnalytics()) {
            for (TWXAnalyticsProvider provider : analyticsProviders) {
                provider.dispatch(context);
            }
        }
    }

    /**
     * Session tracking
     */
    public void startSessionForProjectId(String projectId) {
        if (isAllowedToSendAnalytics()) {
            // A second start while a session is open is ignored, even for a different project id.
            if (currentSessionStartDate == null) {
                currentSessionStartDate = new Date();
                currentSessionProjectId = projectId;

                TWXLogger.info("[TwixlAnalytics] startedSession: " + currentSessionProjectId + " (" + currentSessionStartDate + ")");
            }
        }
    }

    public void stopSession() {
        if (isAllowedToSendAnalytics()) {
            // Start a database session

            if (currentSessionStartDate != null) {
                TWXLogger.info("[TwixlAnalytics] finishedSession: " + currentSessionProjectId);

                // All providers' copies are created in one transaction and committed together.
                Realm realm = TWXContentRepository.getRealm(context);

                realm.beginTransaction();

                // Create a session event for each provider
                for (TWXAnalyticsProvider provider : analyticsProviders) {
                    // One row per provider: with two providers, two TWXAnalyticsSession rows share
                    // the project and start time but get distinct ids and provider names.
                    TWXAnalyticsSession session = realm.createObject(TWXAnalyticsSession.class);
                    session.setId(TWXUUID.UUIDString());
                    session.setProvider(provider.getName());
                    session.setProjectId(currentSessionProjectId);
                    session.setStartTime(currentSessionStartDate);
                    session.setEndTime(new Date());
                }

                realm.commitTransaction();

                // Reset session properties
                currentSessionStartDate = null;
                currentSessionProjectId = null;
            }
        }
    }

    /**
     * Tracking
     */
    public void trackCollectionIdView(String collectionId, String viewMode) {
        if (isAllowedToSendAnalytics()) {
            // Get the TWXCollection data model object
            TWXCollection collection = TWXContentRepository.collectionById(collectionId, context);
            TWXLogger.debug("[TwixlAnalytics] trackCollectionView: " + collection + " " + viewMode);

            // Set up all relevant data
            String projectId = collection.getProjectId();
            // The analytics name depends on the view mode, so the same collection can report
            // different names.
            String analyticsName = collection.getAnalyticsNameForViewMode(viewMode);
            String orientation;
            // The orientation is captured at tracking time, not at dispatch.
            if (TWXDeviceKit.isPortrait(context)) {
                orientation = "portrait";
            } else {
                orientation = "landscape";
            }

            Realm realm = TWXContentRepository.getRealm(context);

            realm.beginTransaction();

            // Create a view event for each provider
            for (TWXAnalyticsProvider provider : analyticsProviders) {
                // sessionId is left unset, which marks the row as pending for the provider's next
                // startDispatchSession.
                TWXAnalyticsView view = realm.createObject(TWXAnalyticsView.class);
                view.setId(TWXUUID.UUIDString());
                view.setViewType("collection");
                view.setViewMode(viewMode);
                view.setCreatedOn(new Date());
                view.setProjectId(projectId);
                view.setCollectionId(collectionId);
                view.setAnalyticsName(analyticsName);
                view.setOrientation(orientation);
                view.setProvider(provider.getName());
            }

            realm.commitTransaction();
        }
    }

    public void trackContentItemIdView(String contentItemId) {
        if (isAllowedToSendAnalytics()) {
            // Get the TWXContentItem data model object
            TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context);
            TWXLogger.debug("[TwixlAnalytics] trackContentItemView: " + contentItem);

            // Set up all relevant data
            String projectId = contentItem.getCollection().getProjectId();
            String collectionId = contentItem.getCollectionId();
            String analyticsName = contentItem.analyticsName();
            String orientation;
            if (TWXDeviceKit.isPortrait(context)) {
                orientation = "portrait";
            } else {
                orientation = "landscape";
            }

            Realm realm = TWXContentRepository.getRealm(context);

            realm.beginTransaction();

            // Create a view event for each provider
            for (TWXAnalyticsProvider provider : analyticsProviders) {
                TWXAnalyticsView view = realm.createObject(TWXAnalyticsView.class);
                view.setId(TWXUUID.UUIDString());
                view.setViewType("collection");
                view.setViewMode("detail");
                view.setCreatedOn(new Date());
                view.setProjectId(projectId);
                view.setCollectionId(collectionId);
                view.setContentItemId(contentItemId);
                view.setAnalyticsName(analyticsName);
                view.setOrientation(orientation);
                view.setProvider(provider.getName());
            }

            realm.commitTransaction();
        }
    }

    // Checks that the app is not a reviewer app && user allows analytics tracking
    private boolean isAllowedToSendAnalytics() {
        // Both conditions are read on every call, so a preference change takes effect on the next
        // tracked event or dispatch.
        return (TWXReaderSettings.appType(context) != TWXReaderSettings.TWXAppType.TWXAppTypeReviewer && TWXPreferences.sendAnalyticsData(context));
    }
}
