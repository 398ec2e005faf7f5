/*
 * Sends this provider's pending sessions and views to the platform API as a single JSON object.
 * The object has optional "sessions" and "views" arrays built from each row's toDictionary. The
 * completion callback deletes the batch on success or returns it to pending on error, and any
 * exception while building or sending also reverts it.
 */
package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXAnalyticsAPITask;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;

import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TWXPlatformAnalyticsProvider extends TWXAnalyticsProvider {

    public TWXPlatformAnalyticsProvider(Context context) {
        super(context);
    }

    @Override
    public void dispatch(final Context context) {

        // This won't start a session but will get and set sessionId values on pending items
        final String sessionId = startDispatchSession(context);

        // Get all analytics data
        RealmResults<TWXAnalyticsSession> sessions = sessionsForSessionId(sessionId);
        final RealmResults<TWXAnalyticsView> views = viewsForSessionId(sessionId);

        // Only send if there's anything to dispatch
        if (sessions.size() == 0 && views.size() == 0) {
            // The new session id tags no rows in this case, so there is nothing to clean up or
            // revert.
            return;
        }

        TWXLogger.info("[TwixlAnalytics] Dispatching Analytics: " + views.size() + " views, " + sessions.size() + " sessions");

        try {
            // Keys are added only for non-empty parts; two views and no sessions, for example,
            // yield {"views":[...]} only.
            JSONObject data = new JSONObject();

            if (sessions.size() > 0) {
                JSONArray sessionsData = new JSONArray();
                for (TWXAnalyticsSession session : sessions) {
                    sessionsData.put(session.toDictionary(context));
                }
                data.put("sessions", sessionsData);
            }

            if (views.size() > 0) {
                JSONArray viewsData = new JSONArray();
                for (TWXAnalyticsView view : views) {
                    viewsData.put(view.toDictionary(context));
                }
                data.put("views", viewsData);
            }

            // toString(4) pretty-prints with a four-space indent and can throw a JSONException,
            // which the catch below turns into a revert.
            TWXLogger.debug("[TwixlAnalytics] Sending data: " + data.toString(4));

            // Actually send the data to the Platform API endpoint
            TWXAnalyticsAPITask.sendData(data, context, new TWXCallbackCompletion() {

                // Completion callback
                @Override
                public void complete(String error) {
                    // A non-null error string marks a failed send.
                    if (error != null) {
                        TWXLogger.error("[TwixlAnalytics] " + error);
                        revertDispatchSession(context, sessionId);
                    } else {
                        TWXLogger.debug("[TwixlAnalytics] Sent data");
                        cleanupDispatchSession(context, sessionId);
                    }
                }

            });

        } catch (Exception e) {
            // Preparing or sending the data failed, revert the pending events
            TWXLogger.error(e);
            // Runs for failures while building the payload and for exceptions thrown synchronously
            // by sendData.
            revertDispatchSession(context, sessionId);
        }
    }
}
