/*
 * Each platform API task is run through its static entry point, then the test checks what reached
 * the server and what was left in the local store and the user session. call turns a task's
 * asynchronous completion callback into a blocking call that returns the error string, where null
 * means success. sync and store are public and static so other test classes can fill the store the
 * way the app does. requests filters the server's recorded requests by exact API path, so a test
 * that inspects a later call either clears the record first or indexes past the earlier entries.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.analytics.providers.TWXPlatformAnalyticsProvider;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.shared.model.TWXUserSession;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import io.realm.Realm;
import platformstub.PlatformServer.ReceivedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The platform API tasks against the platform stand-in: login, project and project list sync,
 * problem report, analytics upload and test device registration.
 */
public class TWXPlatformTasksTest extends TWXTestCase
{
    /**
     * Marks a callback that has not answered yet. call compares against it by reference, so a null
     * error, which means success, also ends the wait.
     */
    private static final String PENDING = "pending";

    /** Runs an API task and returns the error its callback got (null on success). */
    public static String call( Consumer<com.allalin.twixlreader.callbacks.TWXCallbackCompletion> task )
    {
        // Starts at PENDING rather than null, because null is the success result and so cannot
        // also mean "no answer yet".
        AtomicReference<String> result = new AtomicReference<>( PENDING );
        // result::set is the completion callback. Whichever thread runs it stores the error in the
        // AtomicReference, which makes the write visible to the waiting test thread.
        task.accept( result::set );
        // Polls until the callback has replaced the sentinel.
        waitFor( () -> result.get() != PENDING );
        return result.get();
    }

    /** Syncs a project the way the screens do; returns the callback's error. */
    public static String sync( String projectId, Context context )
    {
        // Wraps reloadProject so a test gets its error synchronously, for example null for
        // "demo-magazine" and "Not Found" for an unknown id.
        return call( callback -> TWXApplicationAPITask.reloadProject( projectId, context, callback ) );
    }

    /** Stores JSON objects as the app's sync does, in one transaction. */
    public static void store( Context context, Class<? extends io.realm.RealmModel> type, String... json ) throws Exception
    {
        // createOrUpdateObjectFromJson inserts a row, or updates the existing row with the same
        // primary key, so a JSON object holding only an id and one field changes just that field.
        Realm realm = TWXContentRepository.getRealm( context );
        realm.beginTransaction();
        for( String object : json )
        {
            realm.createOrUpdateObjectFromJson( type, new JSONObject( object ) );
        }
        // After the commit, the rows can be seen by the repository's queries in the same way as
        // synced rows.
        realm.commitTransaction();
    }

    private List<ReceivedRequest> requests( String path )
    {
        List<ReceivedRequest> found = new ArrayList<>();
        for( ReceivedRequest request : server.getRequests() )
        {
            // The path must match exactly under /api/2/, so "login" does not match
            // "login/demo-magazine/device-1".
            if( request.path.equals( "/api/2/" + path ) )
            {
                found.add( request );
            }
        }
        return found;
    }

    @Test
    public void loginIsAcceptedAndRefused()
    {
        TWXUser user = new TWXUser( "demo@reader.example", "DEMO_PASSWORD" );
        // On success the session keeps the very user object that was passed in, plus the name,
        // admin key and user type from the server's reply.
        assertNull( call( callback -> TWXLoginAPITask.loginWithUser( user, context, callback ) ) );
        assertSame( user, TWXUserSession.user );
        assertEquals( "Demo Reviewer", TWXUserSession.fullName );
        assertEquals( "api-key-demo", TWXUserSession.adminApiKey );
        assertEquals( 1, TWXUserSession.userType );
        // The password travels as a plain request parameter named password.
        assertEquals( "DEMO_PASSWORD", requests( "login" ).get( 0 ).params.get( "password" ) );

        TWXUser wrong = new TWXUser( "demo@reader.example", "wrong" );
        // A refused login also clears the admin key left by the previous successful login, so no
        // key from an earlier user survives into a logged-out session.
        assertEquals( "Unauthorized", call( callback -> TWXLoginAPITask.loginWithUser( wrong, context, callback ) ) );
        assertFalse( TWXUserSession.isLoggedIn() );
        assertNull( TWXUserSession.adminApiKey );
    }

    @Test
    public void syncAProjectStoresItsTreeThenGets304AndDropsWhatTheServerLost() throws Exception
    {
        // These rows carry an old sessionId and are not in the server's tree, so the sync is
        // expected to delete them.
        store( context, TWXCollection.class, "{id: 'gone', projectId: 'demo-magazine', sessionId: 'old'}" );
        store( context, TWXContentItem.class, "{id: 'gone-item', projectId: 'demo-magazine', sessionId: 'old'}" );

        assertNull( sync( "demo-magazine", context ) );
        TWXProject project = TWXContentRepository.projectById( "demo-magazine", context );
        assertEquals( "Demo Magazine", project.getName() );
        TWXCollection root = TWXContentRepository.rootCollectionForProjectId( "demo-magazine", context );
        assertEquals( "mag-root", root.getId() );
        // Relations resolve to the same instances the repository lookups return, not to separate
        // copies.
        assertSame( project, root.getProject() );
        assertEquals( "style-grid", root.getCollectionStyle().getId() );
        TWXContentItem link = TWXContentRepository.contentItemById( "mag-link-issue", context );
        assertSame( root, link.getCollection() );
        assertEquals( "mag-issue", link.getTargetCollection().getId() );
        assertEquals( "cell-default", link.getCellStyle().getId() );
        assertEquals( 1, TWXContentRepository.allDurationsForProjectId( "demo-magazine", context ).size() );
        assertNotNull( TWXContentRepository.contentTemplateByName( "article", "demo-magazine", context ) );
        // Without an entitlement token the subscribers' content is locked, and the empty token kept.
        assertFalse( TWXContentRepository.contentItemById( "subscribers-article", context ).isHasContent() );
        assertEquals( "", project.getEntitlementToken() );
        assertNull( TWXContentRepository.collectionById( "gone", context ) );
        assertNull( TWXContentRepository.contentItemById( "gone-item", context ) );
        // The first request sends no If-None-Match header because no etag has been stored yet. The
        // etag from the reply is saved on the project.
        assertNull( requests( "application/demo-magazine" ).get( 0 ).header( "If-None-Match" ) );
        String etag = project.getEtag();
        assertNotNull( etag );

        // The second sync sends the etag, gets 304 and writes nothing.
        Realm realm = TWXContentRepository.getRealm( context );
        realm.beginTransaction();
        // A local edit that a rewrite of the tree would overwrite, so it shows whether the 304
        // answer left the store alone.
        root.setTitle( "kept" );
        realm.commitTransaction();
        // Cleared so that get(0) below is the second sync's request.
        server.clearRequests();
        assertNull( sync( "demo-magazine", context ) );
        assertEquals( etag, requests( "application/demo-magazine" ).get( 0 ).header( "If-None-Match" ) );
        assertEquals( "kept", root.getTitle() );
        assertEquals( "browse", root.getPreviousOpenCollectionAs() );

        // An unknown project id reaches the callback as "Not Found" instead of throwing.
        assertEquals( "Not Found", sync( "no-such-project", context ) );
    }

    @Test
    public void syncTheProjectListStoresTheUsersProjectsAndDropsTheRest() throws Exception
    {
        // reloadProjects sends the session user's name as the username parameter, so a user must
        // be set first.
        TWXUserSession.user = new TWXUser( "publisher@example.com", "publisher" );
        // 'old' shares the synced filter "own" and is dropped. 'listed' has filter "all" and
        // survives, because only rows of the synced filter are replaced.
        store( context, TWXProject.class, "{id: 'old', name: 'Old', filter: 'own', sessionId: 'old'}",
                "{id: 'listed', name: 'Listed', filter: 'all', sessionId: 'old'}" );

        assertNull( call( callback -> TWXApplicationsAPITask.reloadProjects( "own", context, callback ) ) );
        List<TWXProject> own = TWXContentRepository.allProjects( "own", context );
        assertEquals( 1, own.size() );
        assertEquals( "demo-catalog", own.get( 0 ).getId() );
        assertEquals( "Sample Publisher", own.get( 0 ).getAccountName() );
        assertNull( TWXContentRepository.projectById( "old", context ) );
        assertNotNull( TWXContentRepository.projectById( "listed", context ) );
        assertEquals( "publisher@example.com", requests( "applications" ).get( 0 ).params.get( "username" ) );

        // A server that cannot be reached is reported, and the stored list kept.
        TWXReaderSettings.getSettings( context ).put( "twxApiUrl", "http://127.0.0.1:9/api/2" );
        // A connection failure comes back as a generic message, and the projects stored by the
        // first call stay in place.
        assertEquals( "Failed to load projects", call( callback -> TWXApplicationsAPITask.reloadProjects( "own", context, callback ) ) );
        assertEquals( 1, TWXContentRepository.allProjects( "own", context ).size() );
    }

    @Test
    public void aProblemReportReachesTheServerWithTheLog() throws Exception
    {
        // The project is synced first because the report's support_email is taken from it.
        assertNull( sync( "demo-magazine", context ) );
        // A marker to find in the log that is attached to the report.
        TWXLogger.info( "marker-for-the-report" );
        assertNull( call( callback -> TWXReportAProblemAPITask.reportAProblem( "reader@example.com", "It broke", "demo-magazine", context, callback ) ) );
        ReceivedRequest report = requests( "report-a-problem" ).get( 0 );
        assertEquals( "support@demo.example", report.params.get( "support_email" ) );
        assertEquals( "reader@example.com", report.params.get( "email" ) );
        assertEquals( "It broke", report.params.get( "report_text" ) );
        assertTrue( report.params.get( "log" ).contains( "marker-for-the-report" ) );
        assertTrue( report.params.get( "subject" ).startsWith( "[" ) );

        // An error in a 200 answer reaches the form; with no project the fallback address is used.
        assertEquals( "Missing field: email", call( callback -> TWXReportAProblemAPITask.reportAProblem( "", "It broke", null, context, callback ) ) );
        // Index 1 is the second report. Without a project id, the fallback support address is
        // sent.
        assertEquals( "support@app.example", requests( "report-a-problem" ).get( 1 ).params.get( "support_email" ) );
    }

    @Test
    public void analyticsUploadReachesTheServer() throws Exception
    {
        plainApp( "demo-magazine" );
        assertNull( sync( "demo-magazine", context ) );
        TWXAnalytics analytics = TWXAnalytics.sharedAnalytics( context );
        // Calls run in lifecycle order: start a session, track a view, stop, then dispatch.
        analytics.startSessionForProjectId( "demo-magazine" );
        analytics.trackCollectionIdView( "mag-root", "browse" );
        analytics.stopSession();
        analytics.dispatchAsync();

        // dispatchAsync returns before the upload finishes, so the test polls for the request.
        waitFor( () -> !requests( "analytics" ).isEmpty() );
        // The upload is one JSON string in the "data" parameter, with "sessions" and "views"
        // arrays.
        JSONObject data = new JSONObject( requests( "analytics" ).get( 0 ).params.get( "data" ) );
        assertEquals( 1, data.getJSONArray( "sessions" ).length() );
        assertEquals( "demo-magazine", data.getJSONArray( "sessions" ).getJSONObject( 0 ).getString( "project_uuid" ) );
        assertEquals( "mag-root", data.getJSONArray( "views" ).getJSONObject( 0 ).getString( "collection_uuid" ) );
        // Sent rows are deleted.
        waitFor( () -> TWXContentRepository.getRealm( context ).where( TWXAnalyticsView.class )
                .equalTo( "provider", TWXPlatformAnalyticsProvider.class.getName() ).findAll().isEmpty() );
    }

    @Test
    public void registerATestDevice()
    {
        assertNull( call( callback -> TWXRegisterTestDeviceAPITask.registerTestDeviceForProject( "demo-magazine", "device-1", context, callback ) ) );
        // Registration is a request to login/<project>/<device>, and an unknown project gives "Not
        // Found".
        assertEquals( 1, requests( "login/demo-magazine/device-1" ).size() );
        assertEquals( "Not Found", call( callback -> TWXRegisterTestDeviceAPITask.registerTestDeviceForProject( "no-such-project", "device-1", context, callback ) ) );
    }
}
