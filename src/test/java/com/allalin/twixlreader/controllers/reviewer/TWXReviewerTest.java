/*
 * Drives the reviewer screens end to end under Robolectric against the shared PlatformServer. Each
 * test logs in through TWXLoginActivity and follows the started intents into the projects list,
 * the all-projects list and TWXBrowseCollectionActivity. It then checks both the visible texts and
 * the requests the server recorded. The helpers at the bottom build on one another: typeLogin
 * fills and submits the form, projectsOf follows the next started activity, awaitProjects waits
 * for the demo reviewer's list, and openMagazineWithDraft edits the Realm store before opening the
 * browse screen. Several tests point the twxApiUrl setting at a missing path or at a second server
 * to force failures or an empty list.
 */
package com.allalin.twixlreader.controllers.reviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.realm.Realm;
import platformstub.PlatformServer;

import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.hudShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reviewer logs in, lists and opens projects, previews them, goes back to a root. */
public class TWXReviewerTest extends TWXTestCase
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; only the empty-list test
     * uses it, as the data directory of a second server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reviewerLogsInAndSeesOwnProjects() throws Exception
    {
        Activity login = typeLogin( "demo@reader.example", "DEMO_PASSWORD" );
        // awaitStarted polls because the login answer arrives asynchronously, and the next
        // activity is started only after it.
        Intent next = awaitStarted();

        assertEquals( TWXProjectsActivity.class.getName(), next.getComponent().getClassName() );
        assertTrue( login.isFinishing() );
        // The login is the first recorded request, so index 0 carries the submitted username.
        assertEquals( "demo@reader.example", server.getRequests().get( 0 ).params.get( "username" ) );
        List<String> texts = awaitTexts( follow( next ), "Demo Magazine" );
        assertFalse( texts.contains( "Demo Catalog" ) );
        assertTrue( texts.contains( "Show All Customer Applications" ) );
        // last() returns the latest applications request, so this checks the filter actually used
        // for the list shown; the reviewer's own list asks with filter=own.
        assertEquals( "own", last( "/api/2/applications" ).params.get( "filter" ) );
    }

    @Test
    public void loginRefusesEmptyUserNameAndPassword()
    {
        typeLogin( "", "secret" );
        // clickOk dismisses this refusal before the second attempt, so the next dialogTexts()
        // reads the new refusal and not this one.
        assertEquals( "Please enter your user name.", dialogTexts().get( 1 ) );
        clickOk();

        typeLogin( "demo@reader.example", "" );
        assertEquals( "Please enter your password.", dialogTexts().get( 1 ) );
        // Neither refusal may reach the server or start an activity.
        assertTrue( server.getRequests().isEmpty() );
        assertNull( nextStarted() );
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndOkResetsTheForm()
    {
        Activity login = typeLogin( "demo@reader.example", "wrong" );
        // Polled because the refusal text only appears once the server has answered the login.
        waitFor( () -> dialogTexts().contains( "Unauthorized" ) );
        clickOk();

        // After OK the user name stays filled in while the password field is emptied.
        assertEquals( "demo@reader.example", field( login, R.id.my_text ).getText().toString() );
        assertEquals( "", field( login, R.id.my_text_2 ).getText().toString() );
        assertFalse( TWXUserSession.isLoggedIn() );
        assertNull( nextStarted() );
    }

    @Test
    public void publisherSeesOwnProjectsWithoutTheShowAllButton() throws Exception
    {
        List<String> texts = awaitTexts( projectsOf( "publisher@example.com", "publisher" ), "Demo Catalog" );
        assertFalse( texts.contains( "Demo Magazine" ) );
        assertFalse( texts.contains( "Show All Customer Applications" ) );
    }

    @Test
    public void emptyProjectListShowsNothingHereAndRefreshes() throws Exception
    {
        // A data folder with an empty projects directory and a single user whose projects array is
        // empty gives a server with no applications to list.
        File data = folder.newFolder();
        new File( data, "projects" ).mkdir();
        Files.write( new File( data, "users.json" ).toPath(), ( "[{\"username\":\"new@example.com\",\"password\":\"new\",\"fullname\":\"New\","
                + "\"user_type\":0,\"admin_api_key\":\"k\",\"projects\":[]}]" ).getBytes() );
        PlatformServer empty = PlatformServer.start( 0, data );
        try
        {
            // Repoints the app at the second server, keeping the /api/2 prefix the request paths
            // are checked against.
            TWXReaderSettings.getSettings( context ).put( "twxApiUrl", empty.baseUrl() + "/api/2" );
            Activity projects = projectsOf( "new@example.com", "new" );
            awaitTexts( projects, "Nothing Here" );
            assertTrue( texts( projects ).contains( "There are no active applications." ) );

            // Cleared first so that index 0 is the request caused by the button.
            empty.clearRequests();
            // The first TWXButton found in the window is clicked; the test expects it to ask for
            // the application list again.
            findAll( projects.getWindow().getDecorView(), com.allalin.twixlreader.views.base.TWXButton.class ).get( 0 ).performClick();
            waitFor( () -> !empty.getRequests().isEmpty() );
            assertEquals( "/api/2/applications", empty.getRequests().get( 0 ).path );
        }
        finally
        {
            // Stopped in finally so a failed assertion does not leave the second server running.
            empty.stop();
        }
    }

    @Test
    public void aFailedListReloadShowsTheErrorWithoutTheLoadingOverlay() throws Exception
    {
        TWXProjectsActivity projects = ( TWXProjectsActivity ) awaitProjects();
        // A path the server does not serve makes the next list request fail with Not Found.
        TWXReaderSettings.getSettings( context ).put( "twxApiUrl", server.baseUrl() + "/gone" );
        projects.forceFullReloadFromButton();
        waitFor( () -> dialogTexts().contains( "Not Found" ) );
        // hudShowing comes from TWXReaderTest; the loading overlay must already be gone when the
        // error is shown.
        assertFalse( hudShowing() );

        // Dismissed so the next wait has to be met by the all-projects screen's own error dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // Started directly while the broken URL is still set, so its first load fails in the same
        // way.
        start( TWXAllProjectsActivity.class, new Intent( context, TWXAllProjectsActivity.class ) );
        waitFor( () -> dialogTexts().contains( "Not Found" ) );
        assertFalse( hudShowing() );
    }

    @Test
    public void adminListsAllCustomerProjects() throws Exception
    {
        Activity projects = awaitProjects();
        View showAll = findText( projects, "Show All Customer Applications" );
        showAll.performClick();
        Intent next = nextStarted();

        assertEquals( TWXAllProjectsActivity.class.getName(), next.getComponent().getClassName() );
        List<String> texts = awaitTexts( follow( next ), "Demo Catalog" );
        assertTrue( texts.contains( "Demo Magazine" ) );
        // Rows on the all-projects screen join a project's description and its publisher with a
        // bullet.
        assertTrue( texts.contains( "A second, smaller project • Sample Publisher" ) );
        assertEquals( "all", last( "/api/2/applications" ).params.get( "filter" ) );
    }

    @Test
    public void openingAProjectLoadsItsRootOnceThenFromTheStore() throws Exception
    {
        Activity projects = awaitProjects();
        // Row 0 is Demo Magazine; the first tap fetches the application to learn its root
        // collection id.
        tapRow( projects, 0 );
        Intent browse = awaitStarted();
        assertEquals( TWXBrowseCollectionActivity.class.getName(), browse.getComponent().getClassName() );
        assertEquals( "mag-root", browse.getStringExtra( "collectionId" ) );
        assertTrue( last( "/api/2/application/demo-magazine" ) != null );

        // With the log cleared, the second tap must get mag-root from the local store and send no
        // request.
        server.clearRequests();
        tapRow( projects, 0 );
        assertEquals( "mag-root", nextStarted().getStringExtra( "collectionId" ) );
        assertTrue( server.getRequests().isEmpty() );
    }

    @Test
    public void projectWithoutRootCollectionShowsError() throws Exception
    {
        Activity projects = awaitProjects();
        // With the API broken, the first tap cannot fetch the application, so no root id is known
        // and no browse screen may start.
        TWXReaderSettings.getSettings( context ).put( "twxApiUrl", server.baseUrl() + "/gone" );
        tapRow( projects, 0 );
        waitFor( () -> dialogTexts().contains( "The application content could not be loaded." ) );
        assertNull( nextStarted() );
    }

    @Test
    public void previewMarksUnpublishedItemsAndReloadsFromTheServer() throws Exception
    {
        Activity browse = openMagazineWithDraft();
        assertTrue( texts( browse ).contains( "DRAFT" ) );

        // Clearing first makes the wait prove that the reload menu item itself asked for the
        // application again.
        server.clearRequests();
        shadowOf( browse ).clickMenuItem( TWXActivityKit.kReloadMenuId );
        waitFor( () -> last( "/api/2/application/demo-magazine" ) != null );
    }

    @Test
    public void previewWithoutStatusOverlaysHasNoBadge() throws Exception
    {
        // With status overlays turned off, the draft item is still listed but carries no DRAFT
        // badge.
        TWXPreferences.setShowStatusOverlays( false, context );
        Activity browse = openMagazineWithDraft();
        assertTrue( texts( browse ).contains( "An HTML article" ) );
        assertFalse( texts( browse ).contains( "DRAFT" ) );
    }

    @Test
    public void goingToTheRootReopensTheProject() throws Exception
    {
        tapRow( awaitProjects(), 0 );
        Activity browse = follow( awaitStarted() );

        // Going to the root finishes the browse screen and starts the projects list with
        // startProjectId, which then reopens the stored root.
        TWXNavigator.navigateToRootCollection( TWXContentRepository.projectById( "demo-magazine", context ), ( TWXBrowseCollectionActivity ) browse );
        Intent list = nextStarted();
        assertTrue( browse.isFinishing() );
        assertEquals( "demo-magazine", list.getStringExtra( "startProjectId" ) );
        follow( list );
        assertEquals( "mag-root", nextStarted().getStringExtra( "collectionId" ) );
    }

    @Test
    public void startProjectWithoutStoredRootStaysOnTheList() throws Exception
    {
        // awaitProjects fills the store with this reviewer's projects, and demo-catalog is not
        // among them, so no root is stored for it.
        awaitProjects();
        Activity projects = start( TWXProjectsActivity.class, new Intent( context, TWXProjectsActivity.class ).putExtra( "startProjectId", "demo-catalog" ) );
        awaitTexts( projects, "Demo Magazine" );
        // The list is shown, but no browse screen is started for the unknown project.
        assertNull( nextStarted() );
    }

    // ---------------------------------------------------------------------------------------

    private static TWXLoginActivity typeLogin( String user, String password )
    {
        // Each call starts a new login activity, so repeated calls in one test each get a fresh
        // form.
        TWXLoginActivity login = start( TWXLoginActivity.class, null );
        field( login, R.id.my_text ).setText( user );
        field( login, R.id.my_text_2 ).setText( password );
        login.findViewById( R.id.my_btn ).performClick();
        settle();
        return login;
    }

    private Activity projectsOf( String user, String password ) throws Exception
    {
        typeLogin( user, password );
        return follow( awaitStarted() );
    }

    private Activity awaitProjects() throws Exception
    {
        // The demo reviewer's list, returned only after Demo Magazine is shown so that rows exist
        // to tap.
        Activity projects = projectsOf( "demo@reader.example", "DEMO_PASSWORD" );
        awaitTexts( projects, "Demo Magazine" );
        return projects;
    }

    /** Opens demo-magazine's root after the reviewer made mag-article a draft. */
    private Activity openMagazineWithDraft() throws Exception
    {
        // The draft status is written after the browse intent is started but before its activity
        // is built, so the screen shows it from its first load.
        tapRow( awaitProjects(), 0 );
        Intent browse = awaitStarted();
        Realm realm = TWXContentRepository.getRealm( context );
        realm.beginTransaction();
        // createOrUpdateObjectFromJson with only id and status changes the status of the stored
        // item and leaves its other fields as they are.
        realm.createOrUpdateObjectFromJson( TWXContentItem.class, new JSONObject().put( "id", "mag-article" ).put( "status", "draft" ) );
        realm.commitTransaction();
        Activity activity = follow( browse );
        awaitTexts( activity, "An HTML article" );
        return activity;
    }

    private Intent awaitStarted()
    {
        // A one-element array lets the lambda hand the intent out, because a lambda can only
        // capture effectively final locals; the assignment inside the condition keeps the first
        // non-null intent.
        Intent[] next = new Intent[ 1 ];
        waitFor( () -> ( next[ 0 ] = nextStarted() ) != null );
        return next[ 0 ];
    }

    private static List<String> awaitTexts( Activity activity, String text )
    {
        waitFor( () -> texts( activity ).contains( text ) );
        // The texts are read again after the wait, so the caller gets the screen's current
        // content.
        return texts( activity );
    }

    private static PlatformServer.ReceivedRequest last( String path )
    {
        // Each request overwrites found when its path matches, so the result is the latest
        // matching request, or null if there is none.
        PlatformServer.ReceivedRequest found = null;
        for( PlatformServer.ReceivedRequest request : server.getRequests() )
        {
            found = request.path.equals( path ) ? request : found;
        }
        return found;
    }

    private static EditText field( Activity activity, int id )
    {
        return activity.findViewById( id );
    }

    private static void clickOk()
    {
        ( ( AlertDialog ) ShadowDialog.getLatestDialog() ).getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        settle();
    }

    private static void tapRow( Activity activity, int position )
    {
        // The first RecyclerView in the window is the list that gets tapped.
        RecyclerView list = findAll( activity.getWindow().getDecorView(), RecyclerView.class ).get( 0 );
        View row = list.getChildAt( position );
        // A down and an up at the row's centre, 10 ms apart, make a tap; for example, a row at
        // left 0, width 400, top 100 and height 80 is tapped at x=200, y=140.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, x, y, 0 ) );
        list.dispatchTouchEvent( MotionEvent.obtain( now, now + 10, MotionEvent.ACTION_UP, x, y, 0 ) );
        settle();
    }

    private static View findText( Activity activity, String text )
    {
        // Returns the first TextView whose text matches exactly, and fails the test with the text
        // it was looking for if none does.
        for( android.widget.TextView view : findAll( activity.getWindow().getDecorView(), android.widget.TextView.class ) )
        {
            if( view.getText().toString().equals( text ) )
            {
                return view;
            }
        }
        throw new AssertionError( "no " + text );
    }
}
