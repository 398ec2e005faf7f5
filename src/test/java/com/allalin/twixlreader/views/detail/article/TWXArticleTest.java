/*
 * Opens the sample interactive article of the demo magazine the way a user reaches it and
 * exercises it: buttons that change the page or a multistate, taps that toggle the bars, PDF
 * links, a web overlay and rotation to landscape. openArticle goes through the app's start screens
 * to the browse screen and navigates to the item. It keeps the detail screen's controller in a
 * field so that a test can later change its configuration. tap turns design coordinates into
 * screen positions with the page's scale and offset, then dispatches a down and an up event to the
 * interactive container.
 */
package com.allalin.twixlreader.views.detail.article;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXMainActivity;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXPDFActivity;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.tasks.TWXDownloadPdfTask;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWeboverlay;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reading the sample interactive article, and PDFs linked from it.
 */
public class TWXArticleTest extends TWXTestCase
{
    /**
     * Set by openArticle; the rotation test needs this controller to apply the configuration
     * change.
     */
    private ActivityController<TWXDetailCollectionActivity> screen;

    @Test
    public void readsAnInteractiveArticleWhoseButtonsChangeThePageOrTheMultistate() throws Exception
    {
        TWXDetailPageArticle page = openArticle();
        // The article is laid out from its 568x320 publication.
        assertEquals( "568x320", page.publicationsettings.getPublicationXml() );
        RelativeLayout first = page.getInteractiveContainer();
        // The multistate under test has view id 3 in the interactive container.
        ViewFlipper multistate = first.findViewById( 3 );
        assertEquals( 0, multistate.getDisplayedChild() );

        tap( page, 70, 195 );   // multistate 3, "next"
        assertEquals( 1, multistate.getDisplayedChild() );
        tap( page, 70, 480 );   // the multistate itself
        assertEquals( 2, multistate.getDisplayedChild() );

        tap( page, 70, 275 );   // go to page 2
        assertEquals( 1, page.getCurrentPagePosition() );
        tap( page, 70, 35 );    // goto_previous_page
        assertEquals( 0, page.getCurrentPagePosition() );
        tap( page, 70, 35 );    // goto_next_page
        assertEquals( 1, page.getCurrentPagePosition() );

        // A tap on no element toggles the bars.
        AppCompatActivity activity = ( AppCompatActivity ) page.getActivity();
        // The check compares against the state before the tap, so it holds whether the bars start
        // shown or hidden.
        boolean barShown = activity.getSupportActionBar().isShowing();
        tap( page, 300, 500 );
        assertEquals( !barShown, activity.getSupportActionBar().isShowing() );
    }

    @Test
    public void opensAPdfLinkedFromTheArticleLocallyOrAfterItsDownload() throws Exception
    {
        TWXDetailPageArticle page = openArticle();
        File folder = new File( page.getContentItem().localFolder( context ) );
        // Writes a one-page PDF into the item's folder with PDFBox.
        try( PDDocument document = new PDDocument() )
        {
            document.addPage( new PDPage() );
            document.save( new File( folder, "local.pdf" ) );
        }

        // A relative link opens the file in the item's folder with no password.
        page.doWeblink( "local.pdf" );
        Intent intent = nextStarted();
        assertEquals( TWXPDFActivity.class.getName(), intent.getComponent().getClassName() );
        assertEquals( new File( folder, "local.pdf" ).getPath(), intent.getStringExtra( "path" ) );
        // A local file opens with an empty password.
        assertEquals( "", intent.getStringExtra( "password" ) );

        // A web link is downloaded first, and opened on the next tap.
        String url = server.baseUrl() + "/files/sample.pdf";
        page.doWeblink( url );
        // The first tap on a web link only starts the download and shows a toast; no screen opens
        // yet.
        assertEquals( context.getString( R.string.pdf_download_started ), ShadowToast.getTextOfLatestToast() );
        assertNull( nextStarted() );
        // Waits until no download task runs for this URL, so that the file is in place.
        waitFor( () -> !TWXDownloadPdfTask.tasksRunning( url ) );
        page.doWeblink( url );
        // The download is saved by its file name under the item's downloads folder.
        assertEquals( new File( folder, "downloads/sample.pdf" ).getPath(), nextStarted().getStringExtra( "path" ) );
    }

    @Test
    public void aWebOverlayHoldsTheArticleUntilItsCloseViewIsTapped() throws Exception
    {
        TWXDetailPageArticle page = openArticle();
        tap( page, 70, 235 );   // weboverlay button
        TWXUIWeboverlay overlay = find( page.getInteractiveContainer(), TWXUIWeboverlay.class );
        assertTrue( page.isWeboverlayShown );
        // The orientation stays locked while the overlay is shown and is handed back to the sensor
        // once the overlay closes.
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_LOCKED, page.getActivity().getRequestedOrientation() );

        overlay.findViewWithTag( "closeview" ).performClick();
        assertFalse( page.isWeboverlayShown );
        assertNull( find( page.getInteractiveContainer(), TWXUIWeboverlay.class ) );
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, page.getActivity().getRequestedOrientation() );
    }

    @Test
    public void rotationRendersTheLandscapeLongPageAndAnOrientationWithoutPagesShowsNoContent() throws Exception
    {
        TWXDetailPageArticle page = openArticle();
        tap( page, 70, 275 );   // to page 2 of the portrait pages
        // Adds the landscape qualifier and passes the changed configuration to the screen, as a
        // rotation would.
        RuntimeEnvironment.setQualifiers( "+land" );
        screen.configurationChange( context.getResources().getConfiguration() );
        settle();
        // In landscape the page uses the long-page scroll view and still builds the multistate.
        assertTrue( page.getScrollView() instanceof TWXLongpageScrollview );
        assertNotNull( page.getInteractiveContainer().findViewById( 3 ) );

        // The phone design of this copy has no landscape pages.
        File xml = new File( page.getContentItem().localFolder( context ), "publication_568x320.xml" );
        String text = new String( Files.readAllBytes( xml.toPath() ), StandardCharsets.UTF_8 );
        // Removes every landscape page element; (?s) lets a match span lines and the lazy
        // quantifier ends each match at its own closing tag.
        Files.write( xml.toPath(), text.replaceAll( "(?s)<page orientation=\"landscape\".*?</page>", "" ).getBytes( StandardCharsets.UTF_8 ) );
        // Restarting the processing makes the page read the edited publication file again.
        page.stopProcessingContentItem();
        page.startProcessingContentItem();
        settle();
        assertTrue( texts( page.getView() ).contains( context.getString( R.string.error_no_content_available ) ) );
    }

    /** Starts the plain app, opens mag-indesign from the root as a tap would, waits for its first page. */
    private TWXDetailPageArticle openArticle() throws Exception
    {
        plainApp( "demo-magazine" );
        Activity shown = start( TWXMainActivity.class, new Intent( context, TWXMainActivity.class ) );
        // A one-element array lets the wait's lambda hand the started intent out.
        final Intent[] next = { null };
        // Follows each started intent until the browse collection screen is shown.
        while( !( shown instanceof TWXBrowseCollectionActivity ) )
        {
            waitFor( () -> ( next[ 0 ] = nextStarted() ) != null );
            shown = follow( next[ 0 ] );
        }
        TWXContentItem item = TWXContentRepository.contentItemById( "mag-indesign", context );
        // Navigating only starts the detail screen's intent, which is then built and set up by
        // hand.
        TWXNavigator.navigateToContentItem( item, item.getCollection(), context );
        Intent detail = nextStarted();
        screen = Robolectric.buildActivity( TWXDetailCollectionActivity.class, detail ).setup();
        AppCompatActivity activity = screen.get();
        final TWXDetailPageArticle[] page = { null };
        // An article fragment counts only once its interactive container exists.
        waitFor( () -> {
            for( Fragment fragment : activity.getSupportFragmentManager().getFragments() )
            {
                if( fragment instanceof TWXDetailPageArticle && ( ( TWXDetailPageArticle ) fragment ).getInteractiveContainer() != null )
                {
                    page[ 0 ] = ( TWXDetailPageArticle ) fragment;
                }
            }
            return page[ 0 ] != null;
        } );
        settle();
        return page[ 0 ];
    }

    /** A finger's tap at a design point of the page on screen. */
    private static void tap( TWXDetailPageArticle page, double x, double y )
    {
        RelativeLayout container = page.getInteractiveContainer();
        // Design points are scaled, then shifted by the page offset; for example, a scale of 2 and
        // an offset of 10 put the design point 70 at 150.
        float sx = ( float ) ( page.offsetX + x * page.scale );
        float sy = ( float ) ( page.offsetY + y * page.scale );
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form the tap.
        container.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, sx, sy, 0 ) );
        container.dispatchTouchEvent( MotionEvent.obtain( now, now + 50, MotionEvent.ACTION_UP, sx, sy, 0 ) );
        settle();
    }
}
