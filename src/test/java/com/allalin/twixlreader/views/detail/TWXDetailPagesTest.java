/*
 * Drives the detail collection screen through Robolectric on the demo magazine served by the stub
 * server: image, movie and web pages, download errors, an article whose preload is still running,
 * links tapped in web pages, the table of contents and sharing. Each test loads the project and
 * starts the screen for a collection, optionally opened on one item. It then finds the page
 * fragment of the expected type and waits until that page's view turns visible. The screens are
 * never finished, so after every test all observers of the shared observable are dropped.
 */
package com.allalin.twixlreader.views.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.controllers.settings.TWXReportAProblemActivity;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;
import com.allalin.twixlreader.views.base.TWXWebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.click;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.collection;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.item;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.load;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.network;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.requests;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.started;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.title;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image, movie and web pages of a detail collection, its table of contents, sharing. */
public class TWXDetailPagesTest extends TWXTestCase
{
    @Test
    public void showsAnImageItemOnceDownloaded() throws Exception
    {
        load( "demo-magazine" );
        // The contentItemId extra selects the page the screen opens on.
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ).putExtra( "contentItemId", "issue-image" ) );
        // Waits until the image page fragment exists, then takes its last child, which becomes
        // visible only once the download completes.
        View image = last( page( detail, TWXDetailPageImage.class ) );
        waitFor( () -> image.getVisibility() == View.VISIBLE );
        // Exactly one download request shows that the page fetched the item itself, and only once.
        assertEquals( 1, requests( "/api/2/download/demo-magazine/issue-image" ) );
        assertTrue( new File( item( "issue-image" ).localPath( context ) ).isFile() );
    }

    @Test
    public void showsTheDownloadErrorWithReportAProblem() throws Exception
    {
        load( "demo-magazine" );
        // With no active network, the image page shows its error instead of downloading.
        shadowOf( network() ).setActiveNetworkInfo( null );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ).putExtra( "contentItemId", "issue-image" ) );
        waitFor( () -> texts( detail ).contains( "Report a Problem" ) );
        // The error text shown names the network as the cause.
        assertTrue( texts( detail ).stream().anyMatch( text -> text.contains( "network" ) ) );
        click( detail, "Report a Problem" );
        // The button starts the report screen with the project of the item that failed.
        Intent report = started();
        assertEquals( TWXReportAProblemActivity.class.getName(), report.getComponent().getClassName() );
        assertEquals( "demo-magazine", report.getStringExtra( "projectId" ) );
    }

    @Test
    public void keepsLoadingPagesAfterComingBackToTheScreen() throws Exception
    {
        load( "demo-magazine" );
        // The controller is kept so that the test can take the screen through its lifecycle.
        ActivityController<TWXDetailCollectionActivity> screen = Robolectric.buildActivity( TWXDetailCollectionActivity.class, collection( "mag-issue" ) ).setup();
        settle();
        // Back from another screen, the next page's download still reaches it.
        screen.pause().stop().restart().start().resume();
        // Asks the screen to move to the next page, whose image must still arrive after the stop
        // and restart.
        screen.get().onLoadURL( "tp-next-article://" );
        View image = last( page( screen.get(), TWXDetailPageImage.class ) );
        waitFor( () -> image.getVisibility() == View.VISIBLE );
    }

    @Test
    public void preparesAMovieFromItsStreamingUrl() throws Exception
    {
        String url = server.baseUrl() + "/files/movie.mp4";
        // Registers the movie URL with Robolectric's media player shadow, with a 1000 ms duration
        // and no preparation delay, so preparing it succeeds at once.
        ShadowMediaPlayer.addMediaInfo( DataSource.toDataSource( url ), new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
        // A one-element array lets the create listener hand the player out of the lambda.
        final MediaPlayer[] player = { null };
        ShadowMediaPlayer.setCreateListener( ( created, shadow ) -> player[ 0 ] = created );
        load( "demo-magazine" );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-root" ).putExtra( "contentItemId", "mag-movie" ) );
        // The page must create a player and prepare it from the remote URL rather than from a
        // local file.
        waitFor( () -> player[ 0 ] != null && shadowOf( player[ 0 ] ).getState() == ShadowMediaPlayer.State.PREPARED );
        assertEquals( DataSource.toDataSource( url ), shadowOf( player[ 0 ] ).getDataSource() );
        assertEquals( "A movie", title( detail ) );
    }

    @Test
    public void readsWebAndHtmlArticlesInAWebView() throws Exception
    {
        load( "demo-magazine" );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ) );
        // Without an item extra, the issue collection opens on its article, which is shown in a
        // web view.
        WebView article = find( page( detail, TWXDetailPageWebviewer.class ).getView(), WebView.class );
        waitFor( () -> article.getVisibility() == View.VISIBLE );
        // A packaged article loads its unpacked index page.
        String local = shadowOf( article ).getLastLoadedUrl();
        assertTrue( local, local.startsWith( "file://" ) );
        // The loaded file is the unpacked page, which contains the article title.
        assertTrue( new String( Files.readAllBytes( new File( Uri.parse( local ).getPath() ).toPath() ), "UTF-8" ).contains( "Issue article" ) );
        // Its scripts reach neither other local files nor other origins.
        assertFalse( article.getSettings().getAllowUniversalAccessFromFileURLs() );

        // A webviewer item loads its remote address.
        TWXDetailCollectionActivity web = start( TWXDetailCollectionActivity.class, collection( "mag-root" ).putExtra( "contentItemId", "mag-webviewer" ) );
        WebView remote = find( page( web, TWXDetailPageWebviewer.class ).getView(), WebView.class );
        waitFor( () -> remote.getVisibility() == View.VISIBLE );
        assertEquals( server.baseUrl() + "/files/web/index.html", shadowOf( remote ).getLastLoadedUrl() );
    }

    @Test
    public void showsAnArticleOpenedWhileItsPreloadIsUnderWay() throws Exception
    {
        load( "demo-magazine" );
        ConnectivityManager connectivity = context.getSystemService( ConnectivityManager.class );
        shadowOf( connectivity ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
        // The article's preload is under way until the latch opens.
        CountDownLatch preloading = new CountDownLatch( 1 );
        // Preloads of the article are keyed by this target id in the low-priority queue.
        String target = item( "issue-article" ).getTargetId();
        // A queued task under the same key blocks on the latch, so the queue sees a preload of the
        // article under way.
        TWXLowPriorityDownloadQueue.execute( () -> {
            try
            {
                preloading.await();
            }
            catch( InterruptedException e )
            {
                // Restores the interrupt flag so the interruption is not lost when the task ends.
                Thread.currentThread().interrupt();
            }
        }, target );
        try
        {
            // Another preload of it waits for that one; the page's own download does not.
            TWXContentRepository.preloadCollectionId( "mag-issue", context );
            settle();
            // No request yet: the collection preload waits behind the blocked task.
            assertEquals( 0, requests( "/api/2/download/demo-magazine/issue-article" ) );
            TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ) );
            WebView article = find( page( detail, TWXDetailPageWebviewer.class ).getView(), WebView.class );
            waitFor( () -> article.getVisibility() == View.VISIBLE );
            // The page downloads the article itself instead of waiting for the blocked preload.
            assertEquals( 1, requests( "/api/2/download/demo-magazine/issue-article" ) );
        }
        finally
        {
            // Opening the latch and marking the key completed free the queue for the next tests,
            // even when an assertion failed.
            preloading.countDown();
            TWXLowPriorityDownloadQueue.completed( target );
        }
    }

    @Test
    public void handlesTheLinksTappedInAWebPage() throws Exception
    {
        load( "demo-magazine" );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ) );
        WebView web = find( page( detail, TWXDetailPageWebviewer.class ).getView(), WebView.class );
        RecyclerView toc = find( detail.getWindow().getDecorView(), RecyclerView.class );

        // A plain web link returns false, so the web view loads it itself.
        assertFalse( tap( web, "http://example.com/next.html" ) );
        // Custom schemes and special links are handled by the app and return true; the contents
        // link shows the table of contents.
        assertTrue( tap( web, "tp-toc://show" ) );
        assertEquals( View.VISIBLE, toc.getVisibility() );
        assertTrue( tap( web, "mailto:editor@demo.example" ) );
        assertEquals( Intent.ACTION_CHOOSER, started().getAction() );
        // The query parameter sends this link to the device's browser with a view intent.
        assertTrue( tap( web, "http://example.com/out.html?tp-open-in-device-browser=1" ) );
        assertEquals( Intent.ACTION_VIEW, started().getAction() );
        assertTrue( tap( web, "tp-bookmarks://show" ) );
        // A link the page opens in a new window loads in the page.
        shadowOf( web ).setHitTestResult( ShadowWebView.createHitTestResult( WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/popup.html" ) );
        // onCreateWindow reads the tapped link from the hit test result and loads it in the same
        // view instead of a new window.
        shadowOf( web ).getWebChromeClient().onCreateWindow( web, false, true, null );
        assertEquals( "http://example.com/popup.html", shadowOf( web ).getLastLoadedUrl() );

        // The in-app browser's view opens the email sheet only, and asks before it gives a page the location.
        TWXWebView browser = new TWXWebView( detail, item( "issue-article" ).getProject() );
        assertTrue( tap( browser, "mailto:editor@demo.example" ) );
        assertEquals( Intent.ACTION_CHOOSER, started().getAction() );
        List<Boolean> allowed = new ArrayList<>();
        // The callback records the answer given for the origin.
        shadowOf( browser ).getWebChromeClient().onGeolocationPermissionsShowPrompt( "http://example.com", ( origin, allow, retain ) -> allowed.add( allow ) );
        // No answer may be given before the user responds to the dialog.
        assertTrue( allowed.isEmpty() );
        ( ( AlertDialog ) ShadowDialog.getLatestDialog() ).getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
        settle();
        // Declining in the dialog answers the prompt once, with false.
        assertEquals( Arrays.asList( false ), allowed );
    }

    @Test
    public void jumpsToTheItemChosenInTheTableOfContents() throws Exception
    {
        load( "demo-magazine" );
        // Items left out of the contents make its rows differ from the pages.
        update( TWXContentItem.class, "{id:'mag-article', showInToc:false}" );
        update( TWXContentItem.class, "{id:'mag-indesign', showInToc:false}" );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-root" ) );
        RecyclerView toc = find( detail.getWindow().getDecorView(), RecyclerView.class );

        shadowOf( detail ).clickMenuItem( TWXActivityKit.kTocMenuId );
        settle();
        assertEquals( View.VISIBLE, toc.getVisibility() );
        // Five rows remain after the two items are hidden.
        assertEquals( 5, toc.getAdapter().getItemCount() );
        click( detail, "An image" );
        // Tapping the image row moves the pager to the image's page, index 4, and then hides the
        // contents.
        assertEquals( 4, find( detail.getWindow().getDecorView(), ViewPager.class ).getCurrentItem() );
        assertEquals( "An image", title( detail ) );
        assertEquals( View.INVISIBLE, toc.getVisibility() );
    }

    @Test
    public void sharesTheShownItemWithItsCover() throws Exception
    {
        load( "demo-magazine" );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-issue" ) );
        // Sharing wraps a send intent in a chooser, and both carry the shown item's title.
        shadowOf( detail ).clickMenuItem( TWXActivityKit.kShareMenuId );
        Intent chooser = started();
        Intent share = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, share.getAction() );
        assertEquals( "Issue article", share.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "Issue article", chooser.getStringExtra( Intent.EXTRA_TITLE ) );
        // The cover image travels as a content URI, which must be readable through the app's
        // content resolver.
        Uri image = share.getParcelableExtra( Intent.EXTRA_STREAM );
        assertEquals( "content", image.getScheme() );
        assertTrue( context.getContentResolver().openInputStream( image ).read() != -1 );
    }

    @After
    public void stopListening()
    {
        // The screens are not closed, so they would keep getting the next test's downloads.
        TWXObservableObject.getInstance().deleteObservers();
    }

    // Helpers

    /** The image page's own view, added last. */
    private static View last( Fragment page )
    {
        // The page's root view must be a ViewGroup; with no children the index would be -1 and
        // getChildAt would return null.
        ViewGroup view = ( ViewGroup ) page.getView();
        return view.getChildAt( view.getChildCount() - 1 );
    }

    private static boolean tap( WebView web, String url )
    {
        // Calls the client directly, as the web view would when a link is tapped; settle lets any
        // started activity or shown view land before the result is checked.
        boolean handled = shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, url );
        settle();
        return handled;
    }

    private static <T extends Fragment> T page( TWXDetailCollectionActivity detail, Class<T> type )
    {
        // Fragments are added asynchronously, so this waits until one of the type exists and then
        // returns the first match.
        waitFor( () -> detail.getSupportFragmentManager().getFragments().stream().anyMatch( type::isInstance ) );
        return type.cast( detail.getSupportFragmentManager().getFragments().stream().filter( type::isInstance ).findFirst().get() );
    }
}
