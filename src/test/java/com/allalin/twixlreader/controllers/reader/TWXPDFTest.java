/*
 * Robolectric tests that drive the PDF reader activity and the PDF download screen against the
 * platform test `server`. loadMagazine syncs the demo-magazine project and stores a content id on
 * it; the navigator then hands that id to the reader as the PDF password. writePdf builds a
 * four-page document with PDFBox, encrypted and with an outline when asked, at the path the reader
 * will open. Tests go through TWXNavigator or start the reader directly with readerIntent. They
 * then check the next started intent, on-screen texts, dialogs and whether the file still exists.
 * The Realm store and the notification singleton are shared across tests, so the download test
 * removes its observer in a finally block.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.controllers.reviewer.TWXProjectsActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF reader and the PDF download screen (PDFs linked from an article are in TWXArticleTest).
 */
public class TWXPDFTest extends TWXTestCase
{
    @Test
    public void opensAPasswordProtectedPdfWithTheProjectsContentId() throws Exception
    {
        // The content id "secret" equals the user password written on the next line, so the
        // password the navigator passes can open the file.
        TWXContentItem item = loadMagazine( "secret", "mag-pdf" );
        // Writing the file at the item's local path makes navigation go straight to the reader
        // instead of the download screen.
        writePdf( item.localPath( context ), "secret", false );

        TWXNavigator.navigateToContentItem( item, item.getCollection(), context );
        Intent intent = nextStarted();
        assertEquals( TWXPDFActivity.class.getName(), intent.getComponent().getClassName() );
        assertEquals( "secret", intent.getStringExtra( "password" ) );
        TWXPDFActivity reader = ( TWXPDFActivity ) follow( intent );
        assertFalse( reader.isFinishing() );
        // writePdf always adds four pages, so the counter reads "Page 1 of 4" when the file opens.
        assertTrue( texts( reader ).contains( "Page 1 of 4" ) );
    }

    @Test
    public void aPdfTheContentIdCannotOpenIsDeletedWithAnError() throws Exception
    {
        // The content id "other" differs from the file's user password "secret", so opening must
        // fail.
        TWXContentItem item = loadMagazine( "other", "mag-pdf" );
        File file = new File( item.localPath( context ) );
        writePdf( file.getPath(), "secret", false );

        TWXNavigator.navigateToContentItem( item, item.getCollection(), context );
        settle();
        // Navigation itself rejects the file: no reader is started, the file is removed and the
        // error dialog is shown.
        assertNull( nextStarted() );
        assertFalse( file.exists() );
        assertTrue( dialogTexts().contains( context.getString( R.string.error_failed_to_open_pdf ) ) );

        // The reader's own check: a file it cannot open is deleted and the screen closes.
        writePdf( file.getPath(), "secret", false );
        // Here the wrong password reaches the reader directly through the intent, skipping the
        // navigator's own check.
        TWXPDFActivity reader = start( TWXPDFActivity.class, readerIntent( file.getPath(), "wrong" ) );
        assertTrue( reader.isFinishing() );
        assertFalse( file.exists() );
        assertTrue( dialogTexts().contains( context.getString( R.string.error_failed_to_open_pdf ) ) );
    }

    @Test
    public void aPdfOpenedWithoutAProjectFollowsItsLinks() throws Exception
    {
        // A file in the app's files folder that belongs to no content item.
        File file = new File( context.getFilesDir(), "loose.pdf" );
        writePdf( file.getPath(), null, false );
        Intent intent = readerIntent( file.getPath(), "" );
        // Without the projectId extra the reader has no project to resolve collection links
        // against.
        intent.removeExtra( "projectId" );
        TWXPDFActivity reader = start( TWXPDFActivity.class, intent );
        assertTrue( texts( reader ).contains( "Page 1 of 4" ) );

        // No project holds the named collection; the root is the reviewer's project list.
        assertTrue( reader.onTapUp( new AnnotLink( null, "URI:tp-collection://mag-issue", -1 ) ) );
        // The tap was reported as handled, yet no screen was started.
        assertNull( nextStarted() );
        reader.onTapUp( new AnnotLink( null, "URI:tp-collection://root", -1 ) );
        Intent list = nextStarted();
        assertEquals( TWXProjectsActivity.class.getName(), list.getComponent().getClassName() );
        // With no project the list opens without a project to jump into.
        assertNull( list.getStringExtra( "startProjectId" ) );
    }

    @Test
    public void theOutlineMenuListsTheChaptersAndGoesToThePageKeptForTheFile() throws Exception
    {
        // Synced so that the "demo-magazine" projectId in readerIntent names a stored project; the
        // item it returns is not needed here.
        loadMagazine( "", "mag-pdf" );
        File file = new File( context.getFilesDir(), "outline.pdf" );
        writePdf( file.getPath(), null, true );
        TWXPDFActivity reader = start( TWXPDFActivity.class, readerIntent( file.getPath(), "" ) );
        RoboMenu menu = new RoboMenu( reader );
        reader.onCreateOptionsMenu( menu );
        // Menu item id 0 is the table of contents entry.
        assertEquals( "Table-of-Contents", menu.findItem( 0 ).getTitle() );

        assertTrue( reader.onOptionsItemSelected( menu.findItem( 0 ) ) );
        settle();
        RecyclerView outline = reader.findViewById( R.id.pdfMenu );
        // Each outline row gives its title and then its page number, so three chapters give six
        // texts in this order.
        assertEquals( List.of( "Chapter 1", "1", "Chapter 2", "3", "Chapter 3", "4" ), texts( outline ) );
        // Child 2 is the third row, "Chapter 3", whose destination is the last page; choosing it
        // hides the outline list.
        outline.getChildAt( 2 ).performClick();
        assertEquals( View.INVISIBLE, outline.getVisibility() );
        assertEquals( "Page 4 of 4", readerView( reader ).getText().toString() );

        // The page is kept for the file and shown when it is opened again.
        TWXPDFActivity again = start( TWXPDFActivity.class, readerIntent( file.getPath(), "" ) );
        // A new reader for the same path opens on page 4, not page 1.
        assertEquals( "Page 4 of 4", readerView( again ).getText().toString() );
    }

    @Test
    public void downloadsAPdfWithProgressAndOpensIt() throws Exception
    {
        // The item has no local file yet, so the screen has something to download.
        TWXContentItem item = loadMagazine( "", "mag-pdf" );
        final List<String> notifications = new ArrayList<>();
        // Records the type of each notification the singleton sends while the screen downloads.
        Observer observer = ( o, data ) -> notifications.add( ( ( TWXNotification ) data ).getType() );
        TWXObservableObject.getInstance().addObserver( observer );
        try
        {
            TWXPDFDownloadProgressActivity screen = start( TWXPDFDownloadProgressActivity.class,
                    new Intent( context, TWXPDFDownloadProgressActivity.class ).putExtra( "contentItemId", "mag-pdf" ) );
            // The screen finishes itself once the download is done and the reader has been
            // started.
            waitFor( screen::isFinishing );
            Intent intent = nextStarted();
            assertEquals( TWXPDFActivity.class.getName(), intent.getComponent().getClassName() );
            // The reader is given the item's local path, where the download wrote the file.
            assertEquals( item.localPath( context ), intent.getStringExtra( "path" ) );
            assertTrue( new File( item.localPath( context ) ).exists() );
            assertTrue( notifications.toString(), notifications.contains( TWXAppConstants.kNotificationsContentItemProgress ) );
        }
        finally
        {
            // Removing the observer in finally keeps later tests' notifications out of this list
            // even when an assertion fails.
            TWXObservableObject.getInstance().deleteObserver( observer );
        }
    }

    @Test
    public void keepsFollowingTheDownloadAfterComingBackToTheScreen() throws Exception
    {
        loadMagazine( "", "mag-pdf" );
        // The download waits on the API queue until the user has left the screen and come back.
        CountDownLatch held = new CountDownLatch( 1 );
        // The blocking task is queued before the screen exists, so it sits ahead of anything the
        // screen puts on the queue.
        TWXAPICallQueue.execute( () -> {
            try
            {
                held.await();
            }
            catch( InterruptedException e )
            {
                // Restores the interrupt flag so the queue's thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        } );
        ActivityController<TWXPDFDownloadProgressActivity> screen = Robolectric.buildActivity( TWXPDFDownloadProgressActivity.class,
                new Intent( context, TWXPDFDownloadProgressActivity.class ).putExtra( "contentItemId", "mag-pdf" ) ).setup();
        // Runs the screen through a full leave-and-return lifecycle while the queue is still held.
        screen.pause().stop().restart().start().resume();
        // Only now can the queued work go on, so progress and completion arrive after the screen
        // has resumed.
        held.countDown();
        waitFor( screen.get()::isFinishing );
        assertEquals( TWXPDFActivity.class.getName(), nextStarted().getComponent().getClassName() );
    }

    @Test
    public void aPaidPdfShowsThePaywallAndIsNotDownloaded() throws Exception
    {
        TWXContentItem item = loadMagazine( "", "mag-pdf-paid" );
        TWXNavigator.navigateToContentItem( item, item.getCollection(), context );
        // The paid item has no local file, so navigation opens the download screen rather than the
        // reader.
        TWXPDFDownloadProgressActivity screen = ( TWXPDFDownloadProgressActivity ) follow( nextStarted() );
        settle();
        // The screen stays open showing the paywall, with the item's title among its texts.
        assertFalse( screen.isFinishing() );
        List<String> texts = texts( screen );
        assertTrue( texts.toString(), texts.contains( "A paid PDF" ) );
        assertNull( nextStarted() );
        assertFalse( new File( item.localPath( context ) ).exists() );
        // No request the server received may have "download" in its path, so the paywall started
        // no fetch.
        for( platformstub.PlatformServer.ReceivedRequest request : server.getRequests() )
        {
            assertFalse( request.path, request.path.contains( "download" ) );
        }
    }

    /** Syncs demo-magazine as the plain app, gives the project a content id, returns the item. */
    private TWXContentItem loadMagazine( String contentId, String itemId ) throws Exception
    {
        plainApp( "demo-magazine" );
        // A one-element array lets the lambda set a flag the wait can read. The callback also runs
        // with an error, so the flag means finished, not succeeded.
        final boolean[] synced = { false };
        TWXApplicationAPITask.reloadProject( "demo-magazine", context, error -> synced[ 0 ] = true );
        waitFor( () -> synced[ 0 ] );
        Realm realm = TWXContentRepository.getRealm( context );
        realm.beginTransaction();
        // With only id and contentId in the JSON, the stored project keeps everything else the
        // sync wrote and gets just the new content id.
        realm.createOrUpdateObjectFromJson( com.allalin.twixlreader.shared.model.TWXProject.class,
                new JSONObject().put( "id", "demo-magazine" ).put( "contentId", contentId ) );
        realm.commitTransaction();
        // Read after the commit, so the item comes from the project as updated.
        return TWXContentRepository.contentItemById( itemId, context );
    }

    private Intent readerIntent( String path, String password )
    {
        // These four extras are what the reader reads; tests remove projectId to open a file that
        // belongs to no project.
        return new Intent( context, TWXPDFActivity.class ).putExtra( "path", path ).putExtra( "password", password )
                .putExtra( "title", "A PDF" ).putExtra( "projectId", "demo-magazine" );
    }

    private static ReaderView readerView( TWXPDFActivity reader )
    {
        // The reader view is the first child of the rlViewer container; its text is the page
        // counter, such as "Page 4 of 4".
        return ( ReaderView ) ( ( android.view.ViewGroup ) reader.findViewById( R.id.rlViewer ) ).getChildAt( 0 );
    }

    /** Four landscape pages, with chapters on pages 1, 3 and 4 when asked for. */
    private static void writePdf( String path, String userPassword, boolean outline ) throws Exception
    {
        // Creates missing parent folders, since an item's local path may not exist before its
        // first download.
        new File( path ).getParentFile().mkdirs();
        try( PDDocument document = new PDDocument() )
        {
            PDDocumentOutline root = new PDDocumentOutline();
            for( int i = 0; i < 4; i++ )
            {
                // 842 by 595 points makes each page landscape.
                PDPage page = new PDPage( new PDRectangle( 842, 595 ) );
                document.addPage( page );
                // Skipping i == 1 leaves page 2 without a chapter. Math.max(1, i) then numbers the
                // rest: i 0 gives "Chapter 1", i 2 gives "Chapter 2", i 3 gives "Chapter 3".
                if( i != 1 )
                {
                    PDPageFitDestination destination = new PDPageFitDestination();
                    destination.setPage( page );
                    PDOutlineItem chapter = new PDOutlineItem();
                    chapter.setTitle( "Chapter " + Math.max( 1, i ) );
                    chapter.setDestination( destination );
                    root.addLast( chapter );
                }
            }
            // The outline is built on every call but is attached to the catalog only when asked
            // for.
            if( outline )
            {
                document.getDocumentCatalog().setDocumentOutline( root );
            }
            // A null password writes an unencrypted file. Otherwise the file is encrypted with a
            // fixed owner password, a 128-bit key and default permissions.
            if( userPassword != null )
            {
                StandardProtectionPolicy policy = new StandardProtectionPolicy( "owner", userPassword, new AccessPermission() );
                policy.setEncryptionKeyLength( 128 );
                document.protect( policy );
            }
            // Saved inside the try-with-resources, which closes the document afterwards.
            document.save( path );
        }
    }
}
