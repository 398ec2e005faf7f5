/*
 * Checks TWXAnalytics against Realm and the PlatformServer. recordSessionAndViews syncs
 * demo-magazine as a plain app, opens the foreground session and records a browse view and a
 * detail view. The tests then query the stored sessions and views per provider, dispatch them to
 * the platform and to Google Analytics, and check what is kept when the upload fails. Others run
 * TWXMainActivity through a start and a stop, and sync a copy of the magazine that asks for
 * ratings to see when the rating dialog appears. The static instance field of TWXAnalytics is
 * swapped by reflection around each test, so every test builds analytics for its own application.
 */
package com.allalin.twixlreader.shared.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.allalin.twixlreader.TWXMainActivity;
import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.shared.analytics.providers.TWXGoogleAnalyticsProvider;
import com.allalin.twixlreader.shared.analytics.providers.TWXPlatformAnalyticsProvider;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.RealmQuery;
import platformstub.PlatformServer;
import platformstub.PlatformServer.ReceivedRequest;

import static com.allalin.twixlreader.shared.distributionplatform.TWXPlatformTasksTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Recording and uploading analytics, the startup / foreground / shutdown tasks and the
 * app-store rating prompt.
 */
public class TWXAnalyticsTest extends TWXTestCase
{
    /**
     * The provider name stored on platform views and sessions, used to filter the Realm queries.
     */
    private static final String PLATFORM = TWXPlatformAnalyticsProvider.class.getName();
    private Object savedAnalytics;

    /** The analytics object lives for the process; each test gets its own for its application. */
    @Before
    public void newAnalytics() throws Exception
    {
        // The process-wide instance is saved and cleared, so sharedAnalytics builds a new one;
        // restoreAnalytics puts the saved one back afterwards.
        savedAnalytics = instanceField().get( null );
        instanceField().set( null, null );
    }

    @After
    public void restoreAnalytics() throws Exception
    {
        instanceField().set( null, savedAnalytics );
    }

    @Test
    public void recordsSessionsAndViewsOnlyInAPlainAppThatMaySendThem() throws Exception
    {
        TWXAnalytics analytics = recordSessionAndViews();
        // Each view is stored once per provider: 2 views for 2 providers make 4 rows, and the 2
        // sessions are one per provider.
        assertEquals( 4, views( null ).size() );
        List<TWXAnalyticsView> views = views( PLATFORM );
        // Views keep the order they were recorded in: the root's browse view first, then the PDF's
        // detail view.
        assertEquals( "Demo Magazine/Home/browse", views.get( 0 ).getAnalyticsName() );
        assertEquals( "mag-pdf", views.get( 1 ).getContentItemId() );
        assertEquals( "detail", views.get( 1 ).getViewMode() );
        assertEquals( 2, sessions( null ).size() );
        assertEquals( "demo-magazine", sessions( PLATFORM ).get( 0 ).toDictionary( context ).getString( "project_uuid" ) );

        // Nothing is recorded when the reader said no, nor in the reviewer app.
        TWXPreferences.setSendAnalyticsData( false, context );
        analytics.trackCollectionIdView( "mag-root", "browse" );
        TWXPreferences.setSendAnalyticsData( true, context );
        // Without twxApplicationId the same calls run as they would in the reviewer app, so the
        // counts below must stay at 4 and 2.
        TWXReaderSettings.getSettings( context ).remove( "twxApplicationId" );
        analytics.trackCollectionIdView( "mag-root", "browse" );
        analytics.startSessionForProjectId( "demo-magazine" );
        analytics.stopSession();
        assertEquals( 4, views( null ).size() );
        assertEquals( 2, sessions( null ).size() );
    }

    @Test
    public void uploadsAnalyticsToThePlatformAndGoogleAnalyticsThenRemovesThem() throws Exception
    {
        TWXAnalytics analytics = recordSessionAndViews();
        // Hits already dispatched are counted first, so only this dispatch's hits are compared.
        int hits = GoogleAnalytics.getInstance( context ).getDispatchedHits().size();
        server.clearRequests();
        // A view of a project that is gone is removed with the others.
        store( context, TWXAnalyticsView.class, "{id: 'gone', provider: '" + TWXGoogleAnalyticsProvider.class.getName() + "', projectId: 'gone'}" );

        // dispatchAsync runs in the background; the wait ends only when both tables are empty,
        // including the view of the missing project.
        analytics.dispatchAsync();
        waitFor( () -> views( null ).isEmpty() && sessions( null ).isEmpty() );
        JSONObject data = new JSONObject( analyticsRequests().get( 0 ).params.get( "data" ) );
        // The platform upload holds its own provider's rows only: 1 session and 2 views, in the
        // order recorded.
        assertEquals( 1, data.getJSONArray( "sessions" ).length() );
        assertEquals( 2, data.getJSONArray( "views" ).length() );
        assertEquals( "mag-pdf", data.getJSONArray( "views" ).getJSONObject( 1 ).getString( "content_item_uuid" ) );
        List<Map<String, String>> sent = GoogleAnalytics.getInstance( context ).getDispatchedHits();
        // Google Analytics gets one hit per view, 2 here, and the first new hit carries the browse
        // view's name as its &cd screen-name parameter.
        assertEquals( hits + 2, sent.size() );
        assertEquals( "Demo Magazine/Home/browse", sent.get( hits ).get( "&cd" ) );
    }

    @Test
    public void aFailedUploadIsKeptForTheNextDispatch() throws Exception
    {
        TWXAnalytics analytics = recordSessionAndViews();
        String apiUrl = TWXReaderSettings.getSettings( context ).getString( "twxApiUrl" );
        // A missing path makes the upload fail.
        TWXReaderSettings.getSettings( context ).put( "twxApiUrl", server.baseUrl() + "/missing" );
        analytics.dispatchAsync();
        // After the failed upload the platform's 2 views and its session stay stored, and the
        // first view's session id is null.
        waitFor( () -> views( PLATFORM ).size() == 2 && views( PLATFORM ).get( 0 ).getSessionId() == null );
        assertEquals( 1, sessions( PLATFORM ).size() );
        assertTrue( analyticsRequests().isEmpty() );

        // With the URL restored, the next dispatch sends everything that was kept, in a single
        // request.
        TWXReaderSettings.getSettings( context ).put( "twxApiUrl", apiUrl );
        analytics.dispatchAsync();
        waitFor( () -> views( null ).isEmpty() && sessions( null ).isEmpty() );
        assertEquals( 1, analyticsRequests().size() );
    }

    @Test
    public void startupTasksRunTwiceAtAStartStartTheTimerOnceAndShutdownUploadsTheSession() throws Exception
    {
        plainApp( "demo-magazine" );
        ActivityController<TWXMainActivity> launcher = Robolectric.buildActivity( TWXMainActivity.class ).setup();
        Intent next = nextStarted();
        // The class named by the launcher's started intent is built with that intent, so the
        // project screen runs its own lifecycle as it would in the app.
        ActivityController<? extends Activity> project = Robolectric.buildActivity( Class.forName( next.getComponent().getClassName() ).asSubclass( Activity.class ), next ).setup();
        settle();
        // The timer start is logged exactly once across both activities' startups.
        long timers = ShadowLog.getLogsForTag( "TWXReader" ).stream().filter( log -> log.msg.equals( "Starting Analytics Dispatch Timer" ) ).count();
        assertEquals( 1, timers );

        // Going to the background ends the session the foreground started, and uploads it.
        server.clearRequests();
        // The launcher is destroyed, but the project screen is only paused and stopped; the upload
        // must follow from that stop.
        launcher.pause().stop().destroy();
        project.pause().stop();
        waitFor( () -> !analyticsRequests().isEmpty() );
        JSONObject data = new JSONObject( analyticsRequests().get( 0 ).params.get( "data" ) );
        assertEquals( "demo-magazine", data.getJSONArray( "sessions" ).getJSONObject( 0 ).getString( "project_uuid" ) );
    }

    @Test
    public void asksForARatingAfterFiveSyncsUntilTheReaderAnswers() throws Exception
    {
        // A copy of the magazine that asks for ratings, changed before each sync as a publisher would.
        File data = new File( context.getCacheDir(), "rating-data" );
        File projectFile = new File( data, "projects/demo-magazine.json" );
        projectFile.getParentFile().mkdirs();
        JSONObject magazine = new JSONObject( new String( Files.readAllBytes( new File( "stubs/platformstub/data/projects/demo-magazine.json" ).toPath() ), StandardCharsets.UTF_8 ) );
        magazine.getJSONObject( "project" ).put( "promptForAppStoreRating", true );
        PlatformServer rating = PlatformServer.start( 0, data );
        try
        {
            plainApp( "demo-magazine" );
            TWXReaderSettings.getSettings( context ).put( "twxApiUrl", rating.baseUrl() + "/api/2" );
            // A plain activity serves as the reload's context, so a dialog raised by the sync has
            // an activity to appear in.
            Activity screen = Robolectric.buildActivity( Activity.class ).setup().get();
            int[] syncs = { 0 };
            Runnable sync = () -> {
                try
                {
                    // Each sync changes the summary (Edition 1, Edition 2, and so on) and rewrites
                    // the file, so every reload sees changed project data.
                    magazine.getJSONObject( "project" ).put( "summary", "Edition " + ++syncs[ 0 ] );
                    Files.write( projectFile.toPath(), magazine.toString().getBytes( StandardCharsets.UTF_8 ) );
                }
                catch( Exception e )
                {
                    throw new RuntimeException( e );
                }
                final boolean[] done = { false };
                // Waits for the reload callback, then settles, so any rating dialog it raises is
                // already showing when checked.
                TWXApplicationAPITask.reloadProject( "demo-magazine", screen, error -> done[ 0 ] = true );
                waitFor( () -> done[ 0 ] );
                settle();
            };
            // Four syncs show no dialog; the fifth shows the prompt titled with the app's name.
            for( int i = 0; i < 4; i++ )
            {
                sync.run();
            }
            assertTrue( dialogTexts().isEmpty() );
            sync.run();
            assertTrue( dialogTexts().toString(), dialogTexts().contains( "Rate " + TWXReaderSettings.appName( context ) ) );

            // "Later" counts again from the start; "No, thanks" ends the asking.
            ( ( AlertDialog ) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_NEUTRAL ).performClick();
            // After Later (the neutral button), four more syncs pass quietly and the fifth asks
            // again.
            for( int i = 0; i < 4; i++ )
            {
                sync.run();
            }
            assertTrue( dialogTexts().isEmpty() );
            sync.run();
            assertFalse( dialogTexts().isEmpty() );
            ( ( AlertDialog ) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
            // After No, thanks (the negative button), even five more syncs show nothing.
            for( int i = 0; i < 5; i++ )
            {
                sync.run();
            }
            assertTrue( dialogTexts().isEmpty() );
        }
        finally
        {
            // Stopped in finally so the second server does not outlive a failed assertion.
            rating.stop();
        }
    }

    /** A plain app's session with a browse view of the root and a detail view of the PDF. */
    private TWXAnalytics recordSessionAndViews()
    {
        try
        {
            // plainApp throws a checked exception, which is wrapped here so this helper needs no
            // throws clause.
            plainApp( "demo-magazine" );
        }
        catch( Exception e )
        {
            throw new RuntimeException( e );
        }
        final boolean[] synced = { false };
        // Syncing first puts demo-magazine in the store; performEnterForegroundTasks opens the
        // session that stopSession ends after the two views.
        TWXApplicationAPITask.reloadProject( "demo-magazine", context, error -> synced[ 0 ] = true );
        waitFor( () -> synced[ 0 ] );
        TWXAnalytics.performEnterForegroundTasks( context );
        TWXAnalytics analytics = TWXAnalytics.sharedAnalytics( context );
        analytics.trackCollectionIdView( "mag-root", "browse" );
        analytics.trackContentItemIdView( "mag-pdf" );
        analytics.stopSession();
        return analytics;
    }

    /** The stored views, of one provider or (null) of all. */
    private List<TWXAnalyticsView> views( String provider )
    {
        RealmQuery<TWXAnalyticsView> query = TWXContentRepository.getRealm( context ).where( TWXAnalyticsView.class );
        // A null provider returns the rows of every provider, which the tests use for totals.
        return provider == null ? query.findAll() : query.equalTo( "provider", provider ).findAll();
    }

    private List<TWXAnalyticsSession> sessions( String provider )
    {
        RealmQuery<TWXAnalyticsSession> query = TWXContentRepository.getRealm( context ).where( TWXAnalyticsSession.class );
        return provider == null ? query.findAll() : query.equalTo( "provider", provider ).findAll();
    }

    private List<ReceivedRequest> analyticsRequests()
    {
        // Keeps only the analytics uploads, in the order the server received them.
        List<ReceivedRequest> result = new ArrayList<>();
        for( ReceivedRequest request : server.getRequests() )
        {
            if( request.path.equals( "/api/2/analytics" ) )
            {
                result.add( request );
            }
        }
        return result;
    }

    private static Field instanceField() throws Exception
    {
        // setAccessible lets the tests read and write the field whatever its declared access.
        Field field = TWXAnalytics.class.getDeclaredField( "instance" );
        field.setAccessible( true );
        return field;
    }
}
