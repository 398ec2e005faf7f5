/*
 * Checks how TWXNavigator routes links and how the in-app browser behaves, using the helpers of
 * TWXTestCase and the static helpers of TWXReaderTest. Each test calls the navigator or the
 * browser's WebView clients and then checks the intents the app started. nextStarted returning
 * null shows that nothing further was launched.
 */
package com.allalin.twixlreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.webkit.WebView;

import com.allalin.twixlreader.controllers.reader.TWXWebBrowserViewController;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.item;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.load;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.started;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.title;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, e-mail and phone links, and sharing an item without a cover. */
public class TWXNavigatorTest extends TWXTestCase
{
    @Test
    public void opensAWebLinkInTheInAppBrowser() throws Exception
    {
        load( "demo-magazine" );
        TWXNavigator.navigateToURLString( "example.com/page.html", TWXContentRepository.projectById( "demo-magazine", context ), context );
        Intent intent = started();
        assertEquals( TWXWebBrowserViewController.class.getName(), intent.getComponent().getClassName() );
        assertEquals( "demo-magazine", intent.getStringExtra( "projectId" ) );
        // The browser is started from the intent the navigator sent, so it sees the same extras.
        AppCompatActivity browser = ( AppCompatActivity ) follow( intent );
        WebView web = find( browser.getWindow().getDecorView(), WebView.class );
        assertEquals( "http://example.com/page.html", shadowOf( web ).getLastLoadedUrl() );

        // The page's title goes in the bar; Stop replaces Reload while the page loads.
        shadowOf( web ).getWebViewClient().onPageStarted( web, "http://example.com/page.html", null );
        shadowOf( web ).getWebChromeClient().onReceivedTitle( web, "Example page" );
        settle();
        assertEquals( "Example page", title( browser ) );
        // menu builds a new menu on each call, so each check sees the state of that moment.
        assertTrue( menu( browser ).findItem( 3 ).isVisible() );
        assertFalse( menu( browser ).findItem( 2 ).isVisible() );
        shadowOf( web ).getWebViewClient().onPageFinished( web, "http://example.com/page.html" );
        settle();
        assertTrue( menu( browser ).findItem( 2 ).isVisible() );
        assertFalse( menu( browser ).findItem( 3 ).isVisible() );
    }

    @Test
    public void opensOnlyWebAddressesInTheBrowser() throws Exception
    {
        // A project is not needed here (null); an ftp scheme starts no activity.
        TWXNavigator.navigateToURLString( "ftp://example.com/file", null, context );
        assertNull( nextStarted() );
        TWXNavigator.navigateToURL( Uri.parse( "HTTPS://example.com" ), null, context );
        // The scheme is matched without regard to case, and the url extra keeps the address
        // exactly as given.
        assertEquals( "HTTPS://example.com", started().getStringExtra( "url" ) );
    }

    @Test
    public void handsOtherLinksOfAWebPageToTheirApps() throws Exception
    {
        // Started directly with a url extra, without any project.
        AppCompatActivity browser = start( TWXWebBrowserViewController.class, new Intent( context, TWXWebBrowserViewController.class ).putExtra( "url", "http://example.com/" ) );
        WebView web = find( browser.getWindow().getDecorView(), WebView.class );

        // false leaves web pages to the WebView itself.
        assertFalse( shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "http://example.com/next.html" ) );
        // A mailto link opens an e-mail chooser instead of loading in the WebView.
        shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "mailto:editor@demo.example" );
        assertEquals( Intent.ACTION_CHOOSER, started().getAction() );
        // An unknown scheme is taken over (true) and passed to the system as ACTION_VIEW with the
        // same data.
        assertTrue( shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "market://details?id=app" ) );
        Intent external = started();
        assertEquals( Intent.ACTION_VIEW, external.getAction() );
        assertEquals( "market://details?id=app", external.getDataString() );

        // A finished Facebook dialog closes the browser.
        shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "https://www.facebook.com/dialog/return/close" );
        // isFinishing shows finish was called, even though Robolectric keeps the activity object.
        assertTrue( browser.isFinishing() );
    }

    @Test
    public void writesAnEmailFromAMailtoLink() throws Exception
    {
        // The To, Cc, subject and body come from the mailto URI, and the body's %20 arrives as a
        // space.
        TWXNavigator.navigateToEmailSheet( Uri.parse( "mailto:editor@demo.example?cc=desk@demo.example&subject=Hello&body=Nice%20issue" ), screen() );
        Intent chooser = started();
        assertEquals( "Send Email", chooser.getStringExtra( Intent.EXTRA_TITLE ) );
        // The chooser wraps the real mail intent, which is read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( "message/rfc822", mail.getType() );
        assertArrayEquals( new String[]{ "editor@demo.example" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
        assertArrayEquals( new String[]{ "desk@demo.example" }, mail.getStringArrayExtra( Intent.EXTRA_CC ) );
        assertEquals( "Hello", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "Nice issue", mail.getStringExtra( Intent.EXTRA_TEXT ) );

        // A URI that is not mailto opens no sheet at all.
        TWXNavigator.navigateToEmailSheet( Uri.parse( "http://example.com" ), screen() );
        assertNull( nextStarted() );
    }

    @Test
    public void dialsThePhoneNumberOfACalltoLink() throws Exception
    {
        // The callto: scheme becomes tel: with the same number, and ACTION_DIAL only opens the
        // dialer, so no call is placed.
        TWXNavigator.navigateToCall( screen(), "callto:+3212345678" );
        Intent dial = started();
        assertEquals( Intent.ACTION_DIAL, dial.getAction() );
        assertEquals( "tel:+3212345678", dial.getDataString() );
    }

    @Test
    public void sharesAnItemWithoutACoverAsText() throws Exception
    {
        load( "demo-magazine" );
        // Clearing coverImageUrl forces the share path without an image.
        update( TWXContentItem.class, "{id:'issue-image', coverImageUrl:null}" );
        TWXNavigator.navigateToShare( item( "issue-image" ), screen() );
        // The activity started is a chooser, and the send intent is inside it.
        Intent share = started().getParcelableExtra( Intent.EXTRA_INTENT );
        assertEquals( Intent.ACTION_SEND, share.getAction() );
        assertNull( share.getParcelableExtra( Intent.EXTRA_STREAM ) );
        // Exactly one activity was started for the share.
        assertNull( nextStarted() );
    }

    private static Menu menu( AppCompatActivity browser )
    {
        // onPrepareOptionsMenu runs after creation, so item visibility matches the browser's
        // current loading state.
        Menu menu = new RoboMenu( browser );
        browser.onCreateOptionsMenu( menu );
        browser.onPrepareOptionsMenu( menu );
        return menu;
    }

    /** The screen the links are followed from. */
    private static Activity screen()
    {
        // A plain Activity that has been set up, for the navigator calls that need an Activity to
        // start from.
        return Robolectric.buildActivity( Activity.class ).setup().get();
    }
}
