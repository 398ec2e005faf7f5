/*
 * Holds the shared bookkeeping that lets a provider dispatch stored analytics rows in batches.
 * startDispatchSession stamps all of this provider's pending rows (those with a null sessionId)
 * with a fresh UUID, and a subclass then sends the rows carrying that id. After that,
 * cleanupDispatchSession deletes them on success, while revertDispatchSession clears the id so
 * they become pending again. Rows are split by the provider field, which holds the runtime class
 * name, so each subclass only touches its own copies.
 */
package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXContentRepository;

import io.realm.Realm;
import io.realm.RealmResults;

public class TWXAnalyticsProvider {

    public Context context;

    public TWXAnalyticsProvider(Context context) {
        this.context = context;
    }

    public String getName() {
        // Returns the fully qualified runtime class name; rows stored under a different name never
        // match this provider's queries.
        return getClass().getName();
    }

    public void dispatch(Context context) {
        // Implemented by the concrete providers
    }

    public RealmResults<TWXAnalyticsSession> sessionsForSessionId(String sessionId) {
        Realm realm = TWXContentRepository.getRealm(context);
        // Passing null matches rows that have no sessionId yet, meaning rows not claimed by any
        // dispatch.
        return realm.where(TWXAnalyticsSession.class).equalTo("sessionId", sessionId).equalTo("provider", getName()).findAll();
    }

    public RealmResults<TWXAnalyticsView> viewsForSessionId(String sessionId) {
        Realm realm = TWXContentRepository.getRealm(context);
        return realm.where(TWXAnalyticsView.class).equalTo("sessionId", sessionId).equalTo("provider", getName()).findAll();
    }


    /**
     * Dispatch tasks
     */

    public String startDispatchSession(Context context) {

        // Generate session, unique per provider
        String sessionId = TWXUUID.UUIDString();

        Realm realm = TWXContentRepository.getRealm(context);
        // The query and the retagging run inside one write transaction, so rows tracked after the
        // commit stay pending for the next dispatch.
        realm.beginTransaction();

        RealmResults<TWXAnalyticsSession> sessions = sessionsForSessionId(null);
        RealmResults<TWXAnalyticsView> views = viewsForSessionId(null);

        // Logs only when there is something to tag.
        if (sessions.size() > 0 || views.size() > 0) {
            TWXLogger.info("Starting dispatch session: " + sessionId);

            for (TWXAnalyticsSession session : sessions) {
                session.setSessionId(sessionId);
            }

            for (TWXAnalyticsView view : views) {
                view.setSessionId(sessionId);
            }
        }

        realm.commitTransaction();

        return sessionId;
    }

    /**
     * Deletes only this provider's rows carrying this session id, leaving pending rows and other
     * providers' rows alone.
     */
    public void cleanupDispatchSession(Context context, String sessionId) {

        Realm realm = TWXContentRepository.getRealm(context);
        realm.beginTransaction();

        RealmResults<TWXAnalyticsSession> sessions = sessionsForSessionId(sessionId);
        RealmResults<TWXAnalyticsView> views = viewsForSessionId(sessionId);

        if (sessions.size() > 0 || views.size() > 0) {
            TWXLogger.info("Cleaning up dispatch session: " + sessionId);

            for (TWXAnalyticsSession session : sessions) {
                session.deleteFromRealm();
            }

            for (TWXAnalyticsView view : views) {
                view.deleteFromRealm();
            }
        }

        realm.commitTransaction();
    }

    /**
     * Resetting the ids to null returns the rows to the pending pool, where the next
     * startDispatchSession picks them up together with newer events.
     */
    public void revertDispatchSession(Context context, String sessionId) {
        Realm realm = TWXContentRepository.getRealm(context);
        realm.beginTransaction();

        RealmResults<TWXAnalyticsSession> sessions = sessionsForSessionId(sessionId);
        RealmResults<TWXAnalyticsView> views = viewsForSessionId(sessionId);

        if (sessions.size() > 0 || views.size() > 0) {
            TWXLogger.info("Starting dispatch session: " + sessionId);

            for (TWXAnalyticsSession session : sessions) {
                session.setSessionId(null);
            }

            for (TWXAnalyticsView view : views) {
                view.setSessionId(null);
            }
        }

        realm.commitTransaction();
    }

}
