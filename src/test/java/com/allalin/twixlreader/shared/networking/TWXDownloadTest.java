/*
 * Runs content downloads against the test's stub platform server and checks what follows them:
 * progress and completion notifications, unpacking and template rendering, rejection of unsafe zip
 * entries, failures for deleted items and missing files, the preload modes per network type, and
 * the cache cleanup. Every test first syncs or stores project data, then drives the download API
 * tasks and waits on notifications gathered by one observer. That observer is added before each
 * test and removed after it. Its list is shared with the download threads, so reads of it take its
 * lock.
 */
package com.allalin.twixlreader.shared.networking;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXCacheKit;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import platformstub.PlatformServer.ReceivedRequest;

import static com.allalin.twixlreader.shared.distributionplatform.TWXPlatformTasksTest.store;
import static com.allalin.twixlreader.shared.distributionplatform.TWXPlatformTasksTest.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content downloads, their unpacking and rendering, background preloads and the cache cleanup.
 */
@SuppressWarnings( "deprecation" )
public class TWXDownloadTest extends TWXTestCase
{
    /**
     * Notifications arrive from download threads, so the list is synchronized; iterating it still
     * needs the lock taken in events(String, String).
     */
    private final List<TWXNotification> events = Collections.synchronizedList( new ArrayList<TWXNotification>() );
    /**
     * Records each notification of the shared observable; the cast expects every value posted
     * there to be a TWXNotification.
     */
    private final Observer observer = ( observable, value ) -> events.add( ( TWXNotification ) value );

    @Before
    public void observe()
    {
        TWXObservableObject.getInstance().addObserver( observer );
    }

    @After
    public void stopObserving()
    {
        TWXObservableObject.getInstance().deleteObserver( observer );
    }

    /**
     * Returns the info strings of the recorded notifications for one item and type, in arrival
     * order; an empty list means none has arrived yet.
     */
    private List<String> events( String itemId, String type )
    {
        List<String> found = new ArrayList<>();
        // A synchronized list guards only single calls, so the loop holds its lock to avoid a
        // ConcurrentModificationException while threads still add events.
        synchronized( events )
        {
            for( TWXNotification event : events )
            {
                if( event.getItemId().equals( itemId ) && event.getType().equals( type ) )
                {
                    found.add( event.getInfo() );
                }
            }
        }
        return found;
    }

    private TWXContentItem item( String id )
    {
        return TWXContentRepository.contentItemById( id, context );
    }

    /**
     * Downloads the items one by one, waiting each time for a downloaded notification for that id
     * before starting the next.
     */
    private void download( String... ids )
    {
        for( String id : ids )
        {
            TWXDownloadAPITask.reloadContentItem( id, false, context );
            waitFor( () -> !events( id, TWXAppConstants.kNotificationsContentItemDownloaded ).isEmpty() );
        }
    }

    /**
     * Counts the stub server's requests to the download API path for any item, which tells whether
     * a download was actually asked for.
     */
    private int downloadRequests()
    {
        int count = 0;
        for( ReceivedRequest request : server.getRequests() )
        {
            count += request.path.startsWith( "/api/2/download/" ) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void downloadAnArticleWithProgressThenUnpackAndRenderIt() throws Exception
    {
        sync( "demo-magazine", context );
        download( "mag-article" );

        // The first progress notification carries "0" and a later one "50", so progress info is a
        // percentage string.
        List<String> progress = events( "mag-article", TWXAppConstants.kNotificationsContentItemProgress );
        assertEquals( "0", progress.get( 0 ) );
        assertTrue( progress.contains( "50" ) );
        TWXContentItem article = item( "mag-article" );
        assertTrue( article.isDownloaded( context ) );
        // Once downloaded, the item's content URL is its local copy rather than a remote address.
        assertEquals( article.localURL( context ), article.getContentUrlString() );
        assertTrue( article.getDiskUsage() > 0 );
        assertTrue( new File( article.localFolder( context ), "index.json" ).isFile() );
        // The project's article template, filled from index.json and the item.
        String html = new String( Files.readAllBytes( new File( article.localURL( context ) ).toPath() ), StandardCharsets.UTF_8 );
        assertTrue( html, html.contains( "<h1>An HTML article</h1><p><em>Rendered from a template</em></p><p>Demo Author - Demo - 1 min</p><p>This article" ) );

        // Downloaded content completes at once, without the server.
        server.clearRequests();
        events.clear();
        // There is no waitFor here, so the single downloaded notification must be posted before
        // reloadContentItem returns.
        TWXDownloadAPITask.reloadContentItem( "mag-article", false, context );
        assertEquals( 1, events( "mag-article", TWXAppConstants.kNotificationsContentItemDownloaded ).size() );
        assertEquals( 0, server.getRequests().size() );

        // A streamed item completes with its remote URL.
        download( "mag-movie" );
        assertEquals( server.baseUrl() + "/files/movie.mp4", item( "mag-movie" ).getContentUrlString() );
    }

    @Test
    public void aZipWithAnEntryOutsideItsFolderFails() throws Exception
    {
        sync( "demo-magazine", context );
        TWXContentItem article = item( "mag-article" );
        // Builds the item's zip by hand so that processing runs without a download.
        File zip = new File( article.zipPath( context ) );
        zip.getParentFile().mkdirs();
        try( ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) ) )
        {
            out.putNextEntry( new ZipEntry( "index.json" ) );
            out.write( "{}".getBytes( StandardCharsets.UTF_8 ) );
            // The two parent steps make this entry resolve above the item's unpack folder.
            out.putNextEntry( new ZipEntry( "../../escaped.txt" ) );
            out.write( "x".getBytes( StandardCharsets.UTF_8 ) );
        }

        // The whole archive must be rejected: no file may land outside the folder, the preload
        // folder and the zip are removed, and the item stays undownloaded.
        TWXDownloadAPITask.processDownloadedContentItem( "mag-article", false, context, zip.getPath() );
        waitFor( () -> !events( "mag-article", TWXAppConstants.kNotificationsContentItemDownloadFailed ).isEmpty() );
        assertTrue( events( "mag-article", TWXAppConstants.kNotificationsContentItemDownloadFailed ).get( 0 ).contains( "outside" ) );
        assertFalse( new File( context.getCacheDir(), "escaped.txt" ).exists() );
        assertFalse( new File( article.localPath( context ) + TWXAppConstants.kPreloadSuffix ).exists() );
        assertFalse( zip.exists() );
        assertFalse( article.isDownloaded( context ) );
    }

    @Test
    public void anItemTheSyncDeletedReportsItsFailedDownload() throws Exception
    {
        // Stores an item that the server's project does not list, so the project sync that follows
        // removes it.
        store( context, TWXContentItem.class, "{id: 'gone-item', projectId: 'demo-magazine', contentType: 'pdf', packaged: true, hasContent: true}" );
        // The API calls run one after another: the sync drops the item before its download is asked for.
        TWXApplicationAPITask.reloadProject( "demo-magazine", context, null );
        TWXDownloadAPITask.reloadContentItem( "gone-item", false, context );
        waitFor( () -> !events( "gone-item", TWXAppConstants.kNotificationsContentItemDownloadFailed ).isEmpty() );
        assertNull( item( "gone-item" ) );

        // A download that ends after its item was deleted is reported all the same.
        TWXDownloadAPITask.processDownloadedContentItem( "gone-item", false, context, "" );
        TWXDownloadManager.postDownloadComplete( "", "gone-item", false, context );
        waitFor( () -> events( "gone-item", TWXAppConstants.kNotificationsContentItemDownloadFailed ).size() == 2 );
        assertEquals( 1, events( "gone-item", TWXAppConstants.kNotificationsContentItemDownloaded ).size() );
    }

    @Test
    public void aFileTheServerDoesNotHaveFailsAndLeavesTheQueue() throws Exception
    {
        sync( "demo-magazine", context );
        TWXContentItem pdf = item( "mag-pdf" );
        // Tries the missing file once as a preload and once as a regular download; each attempt
        // must leave the low-priority queue and stop downloading before the next one starts.
        for( boolean preload : new boolean[] { true, false } )
        {
            TWXDownloadAPITask.downloadContentItem( "mag-pdf", server.baseUrl() + "/files/no-such.pdf", preload, context, pdf.localFolder( context ),
                    pdf.zipPath( context ), pdf.getContentSize(), pdf.localTempPath( context ), "mag-pdf", "pdf" );
            waitFor( () -> !TWXLowPriorityDownloadQueue.isInQueue( "mag-pdf" ) && !pdf.isDownloading() );
        }
        // The two attempts together are expected to post a single failure notification.
        waitFor( () -> events( "mag-pdf", TWXAppConstants.kNotificationsContentItemDownloadFailed ).size() == 1 );
        assertFalse( pdf.isDownloaded( context ) );
    }

    @Test
    public void preloadOnlyInTheAllowedModes()
    {
        sync( "demo-magazine", context );
        ConnectivityManager connectivity = context.getSystemService( ConnectivityManager.class );
        // The network Robolectric starts with is the mobile network here; the Wi-Fi info is built
        // so the test can switch between the two.
        NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED );
        server.clearRequests();

        // The default mode, Wi-Fi, on a mobile network; then None on Wi-Fi.
        TWXContentRepository.preloadProjectId( "demo-magazine", context );
        shadowOf( connectivity ).setActiveNetworkInfo( wifi );
        TWXPreferences.setArticlePreloadMode( TWXAppConstants.kPreferencePreloadModeNone, context );
        TWXContentRepository.preloadProjectId( "demo-magazine", context );
        TWXContentRepository.preloadCollectionId( "mag-issue", context );
        settle();
        // None of the three preload calls above may reach the server.
        assertEquals( 0, downloadRequests() );

        // Wi-Fi on Wi-Fi: the collection's two items.
        TWXPreferences.setArticlePreloadMode( TWXAppConstants.kPreferencePreloadModeWiFi, context );
        TWXContentRepository.preloadCollectionId( "mag-issue", context );
        waitFor( () -> item( "issue-article" ).isDownloaded( context ) && item( "issue-image" ).isDownloaded( context ) );
        assertEquals( 2, downloadRequests() );

        // Always, on a mobile network: the rest of the project's content, without notifications.
        shadowOf( connectivity ).setActiveNetworkInfo( mobile );
        TWXPreferences.setArticlePreloadMode( TWXAppConstants.kPreferencePreloadModeAlways, context );
        TWXContentRepository.preloadProjectId( "demo-magazine", context );
        List<String> root = Arrays.asList( "mag-article", "mag-indesign", "mag-pdf", "mag-pdf-paid", "mag-image", "mag-movie", "mag-webviewer" );
        waitFor( () -> root.stream().allMatch( id -> item( id ).isDownloaded( context ) ) );
        // Nine requests are the two from the Wi-Fi step plus one for each of the seven root items
        // listed above.
        assertEquals( 9, downloadRequests() );
        // Preloads complete without posting a downloaded notification.
        assertTrue( events( "mag-pdf", TWXAppConstants.kNotificationsContentItemDownloaded ).isEmpty() );
    }

    @Test
    public void cleanUpTheCacheRemovesTheLeastVisitedPastTheCap() throws Exception
    {
        sync( "demo-magazine", context );
        download( "mag-pdf", "mag-image", "issue-image" );
        // Visiting in this order with a short pause gives each item a distinct last visit date,
        // which makes mag-image the least recently visited.
        for( String id : new String[] { "mag-image", "mag-pdf", "issue-image" } )
        {
            TWXContentRepository.updateLastVisitDateForContentItemId( id, context );
            Thread.sleep( 5 );
        }
        String repository = TWXContentRepository.localPath( context );
        // The repository size is measured before the orphan folder is added; the cap set below,
        // one byte under that size, forces the cleanup to remove content.
        long size = TWXFileKit.fileSize( repository );
        // A folder named for no stored item, holding 100 bytes, which the cleanup must delete.
        File orphan = new File( repository, "no-such-item" );
        orphan.mkdirs();
        Files.write( new File( orphan, "content.pdf" ).toPath(), new byte[ 100 ] );
        // Fixes the block counts that a StatFs of the data directory reports during this test.
        ShadowStatFs.registerStats( Environment.getDataDirectory(), 1000000, 900000, 900000 );
        TWXReaderSettings.getSettings( context ).put( "twxMaxCacheSize", String.valueOf( size - 1 ) );
        // The cap is removed in finally so that later tests run without it even if the wait fails.
        try
        {
            AtomicBoolean done = new AtomicBoolean();
            // The cleanup runs asynchronously and calls the given callback when it ends.
            TWXCacheKit.cleanupCache( context, () -> done.set( true ) );
            waitFor( done::get );
        }
        finally
        {
            TWXReaderSettings.getSettings( context ).remove( "twxMaxCacheSize" );
        }

        // Removing the orphan and the least visited item is enough: mag-pdf and issue-image stay,
        // and the remaining least visited list starts with mag-pdf, which was visited before
        // issue-image.
        assertFalse( orphan.exists() );
        assertFalse( item( "mag-image" ).isDownloaded( context ) );
        assertEquals( 0, item( "mag-image" ).getDiskUsage() );
        assertTrue( item( "mag-pdf" ).isDownloaded( context ) );
        assertTrue( item( "issue-image" ).isDownloaded( context ) );
        List<TWXContentItem> left = TWXContentRepository.leastVisitedContentItems( context );
        assertEquals( 2, left.size() );
        assertEquals( "mag-pdf", left.get( 0 ).getId() );
    }

}
