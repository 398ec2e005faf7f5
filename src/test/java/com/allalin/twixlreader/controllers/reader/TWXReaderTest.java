/*
 * Robolectric tests of opening a project, its browse and detail collection screens, action links
 * and branding, against the platform test `server`. load syncs a project twice and clears the
 * request log. update patches stored Realm objects from JSON. requests counts the calls to one
 * path, so most tests assert how often the application endpoint was hit. started waits for the
 * next started intent, and click and search walk the view tree to tap a shown text. Several
 * helpers are public static for use by other tests, and stopListening removes every observer after
 * each test because the screens stay open.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.detail.TWXDetailPageWebviewer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import io.realm.Realm;
import io.realm.RealmModel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the publication, browse and detail collections, links, look. */
public class TWXReaderTest extends TWXTestCase
{
    @Test
    public void opensThePublicationAtItsRootCollection() throws Exception
    {
        plainApp( "demo-magazine" );
        start( TWXProjectActivity.class, new Intent( context, TWXProjectActivity.class ) );
        // The project screen forwards to the browse screen of the project's root collection.
        assertScreen( TWXBrowseCollectionActivity.class, "mag-root", null, started() );
        // Opening with nothing stored fetches the project exactly once.
        assertEquals( 1, requests( "/api/2/application/demo-magazine" ) );

        // A stored root opens without the platform.
        server.clearRequests();
        start( TWXProjectActivity.class, new Intent( context, TWXProjectActivity.class ) );
        assertScreen( TWXBrowseCollectionActivity.class, "mag-root", null, started() );
        // The second open makes no application request.
        assertEquals( 0, requests( "/api/2/application/demo-magazine" ) );
    }

    @Test
    public void showsTheLoadErrorWithRetryWhenOfflineWithoutContent() throws Exception
    {
        plainApp( "demo-magazine" );
        // Kept so the network can be restored for Retry.
        NetworkInfo online = network().getActiveNetworkInfo();
        // A null active network makes the app offline.
        shadowOf( network() ).setActiveNetworkInfo( null );
        Activity screen = start( TWXProjectActivity.class, new Intent( context, TWXProjectActivity.class ) );
        // With nothing stored and no network, the project screen shows the error with Retry and
        // starts nothing.
        assertTrue( texts( screen ).containsAll( asList( "Something went wrong", "Failed to load project: demo-magazine, no network connection", "Retry" ) ) );
        assertNull( nextStarted() );

        shadowOf( network() ).setActiveNetworkInfo( online );
        // click taps the nearest clickable ancestor of the visible "Retry" text.
        click( screen, "Retry" );
        assertScreen( TWXBrowseCollectionActivity.class, "mag-root", null, started() );
    }

    @Test
    public void browsesACollectionAsAGridOfItsItems() throws Exception
    {
        load( "demo-magazine" );
        Activity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );
        assertEquals( "Demo Magazine", title( browse ) );
        // The first two cells each give two texts, in grid order.
        assertEquals( asList( "An HTML article", "article", "An interactive article", "indesign-article" ), texts( browse ).subList( 0, 4 ) );
        // Ten items of one column each, two columns: five lines.
        assertEquals( 5, find( browse.getWindow().getDecorView(), RecyclerView.class ).getAdapter().getItemCount() );
    }

    @Test
    public void showsNothingHereForAnEmptyCollectionAndRefreshReloadsIt() throws Exception
    {
        load( "demo-magazine" );
        // Hiding both items of mag-issue from browse and detail leaves the collection empty.
        update( TWXContentItem.class, "{id:'issue-article', showInBrowse:false, showInDetail:false}" );
        update( TWXContentItem.class, "{id:'issue-image', showInBrowse:false, showInDetail:false}" );
        // Moves the next full reload an hour ahead, so opening the screen does not reload.
        inReloadWindow();
        Activity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-issue" ) );
        assertTrue( texts( browse ).containsAll( asList( "Nothing Here", "There are no articles in this collection.", "Refresh" ) ) );
        // Opened inside the window, the empty screen made no request.
        assertEquals( 0, requests( "/api/2/application/demo-magazine" ) );

        // With no page shown, the detail screen's bar still reloads.
        AppCompatActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ) );
        assertTrue( texts( detail ).contains( "Nothing Here" ) );
        // The reload menu item reloads even when the detail screen shows no page.
        shadowOf( detail ).clickMenuItem( TWXActivityKit.kReloadMenuId );
        waitFor( () -> requests( "/api/2/application/demo-magazine" ) == 1 );

        // Clearing the stored etag makes the next reload take the platform's data again, which
        // shows the hidden items.
        update( TWXProject.class, "{id:'demo-magazine', etag:''}" );
        click( browse, "Refresh" );
        waitFor( () -> texts( browse ).contains( "Issue article" ) );
        // Two reloads: the detail bar's and the Refresh button's.
        assertEquals( 2, requests( "/api/2/application/demo-magazine" ) );
    }

    @Test
    public void reloadsTheProjectOnlyWhenItsWindowIsOverOrOnReload() throws Exception
    {
        load( "demo-magazine" );
        server.clearRequests();
        // The first screen after load reloads once; a second screen within the window does not.
        start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );
        assertEquals( 1, requests( "/api/2/application/demo-magazine" ) );

        AppCompatActivity again = start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );
        assertEquals( 1, requests( "/api/2/application/demo-magazine" ) );

        shadowOf( again ).clickMenuItem( TWXActivityKit.kReloadMenuId );
        // The reload menu fetches again regardless of the window.
        waitFor( () -> requests( "/api/2/application/demo-magazine" ) == 2 );
    }

    @Test
    public void keepsShowingTheStoredCollectionWhenAReloadFails() throws Exception
    {
        load( "demo-magazine" );
        // Offline, though content is already stored.
        shadowOf( network() ).setActiveNetworkInfo( null );
        Activity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );
        // The failure shows as a dialog, the progress HUD is gone, and the stored items stay on
        // screen.
        assertTrue( dialogTexts().contains( "Failed to load project: demo-magazine, no network connection" ) );
        assertFalse( hudShowing() );
        assertTrue( texts( browse ).contains( "An HTML article" ) );
    }

    @Test
    public void switchesBetweenBrowseAndDetailAsTheServerSays() throws Exception
    {
        load( "demo-magazine" );
        // The stored collection opens as browse; the platform now says detail.
        update( TWXCollection.class, "{id:'mag-issue', openCollectionAs:'browse', previousOpenCollectionAs:'browse'}" );
        update( TWXProject.class, "{id:'demo-magazine', etag:''}" );
        Activity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-issue" ) );
        // The browse screen starts the detail screen for the same collection and closes itself.
        assertScreen( TWXDetailCollectionActivity.class, "mag-issue", null, started() );
        assertTrue( browse.isFinishing() );
    }

    @Test
    public void opensEachContentItemInTheScreenForItsType() throws Exception
    {
        load( "demo-magazine" );
        TWXBrowseCollectionActivity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );
        click( browse, "An HTML article" );
        // An article opens the detail screen for its collection at that item.
        assertScreen( TWXDetailCollectionActivity.class, "mag-root", "mag-article", started() );

        browse.contentItemClicked( item( "mag-pdf" ) );
        // A PDF opens the download screen with the item's id.
        assertEquals( "mag-pdf", started( TWXPDFDownloadProgressActivity.class ).getStringExtra( "contentItemId" ) );
        browse.contentItemClicked( item( "mag-link-issue" ) );
        // Each link item opens its target collection in the screen that collection uses.
        assertScreen( TWXDetailCollectionActivity.class, "mag-issue", null, started() );
        browse.contentItemClicked( item( "mag-link-subscribers" ) );
        assertScreen( TWXBrowseCollectionActivity.class, "mag-subscribers", null, started() );
        browse.contentItemClicked( item( "mag-weblink" ) );
        // A weblink opens the web browser with the file's full URL on the server.
        assertEquals( server.baseUrl() + "/files/web/index.html", started( TWXWebBrowserViewController.class ).getStringExtra( "url" ) );

        // Items that are not highlightable take no taps.
        update( TWXContentItem.class, "{id:'mag-image', highlightable:false}" );
        // The item is no longer highlightable, so the tap starts nothing.
        browse.contentItemClicked( item( "mag-image" ) );
        assertNull( nextStarted() );
    }

    @Test
    public void followsTheActionLinksOfAWeblinkCell() throws Exception
    {
        load( "demo-magazine" );
        TWXBrowseCollectionActivity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );

        // A collection link with an item path opens the detail screen at that item.
        link( browse, "tp-collection://mag-issue/issue-image" );
        assertScreen( TWXDetailCollectionActivity.class, "mag-issue", "issue-image", started() );
        link( browse, "tp-collection://mag-subscribers/subscribers-article?mode=browse" );
        // The mode=browse link opens mag-subscribers as browse with no item extra, though the link
        // names an article.
        assertScreen( TWXBrowseCollectionActivity.class, "mag-subscribers", null, started() );
        link( browse, "tp-collection://nowhere" );
        // A collection that does not exist opens nothing.
        assertNull( nextStarted() );
        link( browse, "mailto:editor@demo.example" );
        // A mailto link opens a chooser.
        assertEquals( Intent.ACTION_CHOOSER, started().getAction() );
        link( browse, "foo://bar" );
        // An unknown scheme gives the "Unsupported URL" dialog.
        assertTrue( dialogTexts().contains( "Unsupported URL: foo://bar" ) );
        link( browse, "tp-paywall://show" );
        // The paywall link shows the paywall inside the same screen, which keeps its title.
        assertTrue( texts( browse ).contains( "Demo Magazine" ) );
        assertNotNull( find( browse.getWindow().getDecorView(), TWXPaywallView.class ) );
        link( browse, "tp-collection://parent" );
        // The parent link closes the current screen.
        assertTrue( browse.isFinishing() );
    }

    @Test
    public void movesThroughADetailCollectionByActionLinks() throws Exception
    {
        load( "demo-magazine" );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ) );
        ViewPager pager = find( detail.getWindow().getDecorView(), ViewPager.class );

        // onLoadURL drives the pager directly; the next-article link moves from page 0 to page 1.
        detail.onLoadURL( "tp-next-article://" );
        assertEquals( 1, pager.getCurrentItem() );
        assertEquals( "Issue image", title( detail ) );
        detail.onLoadURL( "tp-previous-article://" );
        assertEquals( "Issue article", title( detail ) );
        // The pagelink selects issue-image, the second page of the pager.
        detail.onLoadURL( "tp-pagelink://issue-image/1" );
        assertEquals( 1, pager.getCurrentItem() );
        detail.onLoadURL( "tp-first-article://" );
        assertEquals( 0, pager.getCurrentItem() );
        detail.onLoadURL( "foo://bar" );
        assertTrue( dialogTexts().contains( "Unsupported URL: foo://bar" ) );
    }

    @Test
    public void readsARootThatOpensAsDetailPageByPage() throws Exception
    {
        plainApp( "demo-catalog" );
        start( TWXProjectActivity.class, new Intent( context, TWXProjectActivity.class ) );
        Intent intent = started();
        // The catalog's root opens as detail with no item preselected.
        assertScreen( TWXDetailCollectionActivity.class, "catalog-root", null, intent );
        AppCompatActivity detail = ( AppCompatActivity ) follow( intent );
        ViewPager pager = find( detail.getWindow().getDecorView(), ViewPager.class );

        // Sorted by publish date, newest first; an HTML page gets the web viewer page.
        waitFor( () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 );
        Fragment first = ( ( FragmentStatePagerAdapter ) pager.getAdapter() ).getItem( 0 );
        assertTrue( first instanceof TWXDetailPageWebviewer );
        assertEquals( "catalog-draft", first.getArguments().getString( "contentItemId" ) );
        Menu menu = new RoboMenu( detail );
        detail.onCreateOptionsMenu( menu );
        // The settings item is present on this root screen.
        assertNotNull( menu.findItem( TWXActivityKit.kSettingsMenuId ) );

        // A plain app's root in detail mode cannot be left with Back.
        detail.onBackPressed();
        assertFalse( detail.isFinishing() );
    }

    @Test
    public void brandsTheScreenWithTheProjectLook() throws Exception
    {
        load( "demo-catalog" );
        AppCompatActivity detail = start( TWXDetailCollectionActivity.class, collection( "catalog-root" ) );
        // The project's bar color, read by reflection through barColor.
        assertEquals( 0xFF222222, barColor( detail ) );
        Spanned title = ( Spanned ) detail.getSupportActionBar().getTitle();
        // The title is a Spanned whose first ForegroundColorSpan carries the project's title
        // color.
        assertEquals( Color.WHITE, title.getSpans( 0, title.length(), ForegroundColorSpan.class )[ 0 ].getForegroundColor() );
        // The project's look also fixes the orientation to portrait and sets the status bar color.
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, detail.getRequestedOrientation() );
        assertEquals( Color.BLACK, detail.getWindow().getStatusBarColor() );

        // Without a project the reviewer app's own magenta applies.
        AppCompatActivity browser = start( TWXWebBrowserViewController.class, new Intent( context, TWXWebBrowserViewController.class ).putExtra( "url", server.baseUrl() + "/files/web/index.html" ) );
        assertEquals( 0xFFE41382, barColor( browser ) );
    }

    @After
    public void stopListening()
    {
        // The screens are not closed, so they would keep getting the next test's downloads.
        TWXObservableObject.getInstance().deleteObservers();
    }

    // Helpers

    /** Stores the project as the app's first start does: loaded, then reloaded by its root. */
    public static void load( String projectId )
    {
        // Two reloads, as on a first start; each waits for its callback, which also runs with an
        // error, so this waits for completion, not success.
        for( int i = 0; i < 2; i++ )
        {
            final boolean[] done = { false };
            TWXApplicationAPITask.reloadProject( projectId, RuntimeEnvironment.getApplication(), error -> done[ 0 ] = true );
            waitFor( () -> done[ 0 ] );
        }
        // Clears the log so each test counts only its own requests.
        server.clearRequests();
    }

    public static void update( Class<? extends RealmModel> type, String json ) throws Exception
    {
        Realm realm = TWXContentRepository.getRealm( RuntimeEnvironment.getApplication() );
        realm.beginTransaction();
        // Fields not in the JSON keep their stored values, so tests patch one or two fields;
        // org.json accepts the single-quoted JSON they use.
        realm.createOrUpdateObjectFromJson( type, new JSONObject( json ) );
        realm.commitTransaction();
    }

    private void inReloadWindow() throws Exception
    {
        // 3600000 ms is one hour after the current time.
        update( TWXProject.class, "{id:'demo-magazine', nextFullReload:" + ( System.currentTimeMillis() + 3600000 ) + "}" );
    }

    private void link( TWXBrowseCollectionActivity browse, String url ) throws Exception
    {
        // Rewrites mag-weblink's contentData to the given URL and then taps it, so one item can
        // test any link.
        update( TWXContentItem.class, new JSONObject().put( "id", "mag-weblink" ).put( "contentData", url ).toString() );
        browse.contentItemClicked( item( "mag-weblink" ) );
        settle();
    }

    public static TWXContentItem item( String id )
    {
        return TWXContentRepository.contentItemById( id, RuntimeEnvironment.getApplication() );
    }

    public static Intent collection( String id )
    {
        // Only the collectionId extra changes; the intent's component is the detail screen in
        // every case.
        return new Intent( RuntimeEnvironment.getApplication(), TWXDetailCollectionActivity.class ).putExtra( "collectionId", id );
    }

    public static Intent started()
    {
        final Intent[] next = { null };
        // Polls until the shadow application reports a started activity; getNextStartedActivity
        // consumes it, so each intent is returned only once.
        waitFor( () -> ( next[ 0 ] = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity() ) != null );
        return next[ 0 ];
    }

    public static Intent started( Class<?> screen )
    {
        Intent intent = started();
        assertEquals( screen.getName(), intent.getComponent().getClassName() );
        return intent;
    }

    private static void assertScreen( Class<?> screen, String collectionId, String itemId, Intent intent )
    {
        assertEquals( screen.getName(), intent.getComponent().getClassName() );
        // With a null id these assertions check that the extra is absent.
        assertEquals( collectionId, intent.getStringExtra( "collectionId" ) );
        assertEquals( itemId, intent.getStringExtra( "contentItemId" ) );
    }

    public static long requests( String path )
    {
        // An exact path match, counted over everything the server logged since the last clear.
        return server.getRequests().stream().filter( r -> r.path.equals( path ) ).count();
    }

    public static ConnectivityManager network()
    {
        return ( ConnectivityManager ) RuntimeEnvironment.getApplication().getSystemService( Context.CONNECTIVITY_SERVICE );
    }

    public static boolean hudShowing() throws Exception
    {
        // Reads the HUD's static progressDialog field by reflection; null means no dialog is held.
        Field dialog = TWXProgressHUD.class.getDeclaredField( "progressDialog" );
        dialog.setAccessible( true );
        return dialog.get( null ) != null && ( ( android.app.Dialog ) dialog.get( null ) ).isShowing();
    }

    public static String title( Activity activity )
    {
        return ( ( AppCompatActivity ) activity ).getSupportActionBar().getTitle().toString();
    }

    private static int barColor( Activity activity ) throws Exception
    {
        // The action bar container keeps its background in the private mBackground field, read
        // here by reflection as a ColorDrawable.
        View bar = activity.findViewById( android.support.v7.appcompat.R.id.action_bar_container );
        Field background = bar.getClass().getDeclaredField( "mBackground" );
        background.setAccessible( true );
        return ( ( ColorDrawable ) background.get( bar ) ).getColor();
    }

    public static void click( Activity activity, String text )
    {
        // Only shown TextViews whose whole text matches; the first match in tree order wins.
        View view = search( activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.equals( ( ( TextView ) v ).getText().toString() ) );
        // Climbs to the nearest ancestor that has a click listener, since a label often sits
        // inside a clickable row.
        while( !view.hasOnClickListeners() )
        {
            view = ( View ) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static View search( View view, Predicate<View> matches )
    {
        // Depth-first: the view itself is tested before its children, which are searched left to
        // right.
        if( matches.test( view ) )
        {
            return view;
        }
        // The instanceof test in the condition ends the loop at once for a view that is not a
        // ViewGroup.
        for( int i = 0; view instanceof ViewGroup && i < ( ( ViewGroup ) view ).getChildCount(); i++ )
        {
            View found = search( ( ( ViewGroup ) view ).getChildAt( i ), matches );
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
