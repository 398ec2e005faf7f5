/*
 * Robolectric tests that drive the reader's browse and detail screens against the test's platform
 * server and check the entitlement token flow: signing in through the entitlements dialog's web
 * view, a rejected sign-in, clearing the token from a link, and a web page asking for the token.
 * Each test loads the "demo-magazine" project, starts an activity on a collection, and polls
 * asynchronous work with waitFor or settle. Helpers read the project from the repository, get the
 * dialog's web view through the static TWXEntitlementsDialog.alert, fake form posts by handing
 * URLs to the web view client, and pick the newest server request for a path.
 */
package com.allalin.twixlreader.views.entitlements;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.controllers.reader.TWXDetailCollectionActivity;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.detail.TWXDetailPageWebviewer;

import org.junit.After;
import org.junit.Test;

import platformstub.PlatformServer;

import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.click;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.collection;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.item;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.load;
import static com.allalin.twixlreader.controllers.reader.TWXReaderTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and out of entitlements, and web content reading the token. */
public class TWXEntitlementsTest extends TWXTestCase
{
    /**
     * The token the server is expected to issue for the "subscriber" account, compared with both
     * the stored token and the token sent with requests.
     */
    private static final String TOKEN = "token-subscriber-1";

    @Test
    public void signsInToUnlockTheSubscribersCollection() throws Exception
    {
        load( "demo-magazine" );
        TWXBrowseCollectionActivity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-subscribers" ) );
        // The screen's own reload, sent without a token, ends before the user signs in.
        waitFor( () -> project().getNextFullReload() != null );
        click( browse, "Subscriber sign in" );
        WebView form = form();
        // The dialog's web view must open this project's sign-in form on the server; startsWith
        // leaves the rest of the query unchecked.
        assertTrue( shadowOf( form ).getLastLoadedUrl().startsWith( server.baseUrl() + "/entitlements/demo-magazine?do=signin_form&" ) );

        submit( form, "subscriber", "subscriber" );
        // Success is seen only when the dialog's web view moves on to a do=signin_succeeded URL.
        waitFor( () -> shadowOf( form ).getLastLoadedUrl().contains( "do=signin_succeeded" ) );
        assertEquals( TOKEN, project().getEntitlementToken() );
        // last returns the newest request to this path, and the client is expected to have sent
        // the form as a POST.
        PlatformServer.ReceivedRequest signin = last( "/entitlements/demo-magazine" );
        assertEquals( "POST", signin.method );
        assertEquals( "subscriber", signin.params.get( "username" ) );

        // Closing the dialog reloads the collection with the token, which unlocks it.
        assertTrue( TWXEntitlementsDialog.handleUrls( "tp-close://", form ) );
        waitFor( () -> texts( browse ).contains( "Subscribers only" ) );
        // The newest application request must carry the token; the reload made before sign-in
        // would not, which is why the last one is checked.
        assertEquals( TOKEN, last( "/api/2/application/demo-magazine" ).params.get( "entitlement_token" ) );
        assertFalse( texts( browse ).contains( "Subscriber sign in" ) );
    }

    @Test
    public void showsTheSignInErrorOnTheForm() throws Exception
    {
        load( "demo-magazine" );
        TWXBrowseCollectionActivity browse = start( TWXBrowseCollectionActivity.class, collection( "mag-subscribers" ) );
        click( browse, "Subscriber sign in" );
        WebView form = form();
        submit( form, "subscriber", "wrong" );
        waitFor( () -> shadowOf( form ).getLastLoadedUrl().contains( "do=signin_error" ) );
        // The error text comes in the error query parameter, and getQueryParameter decodes it
        // before the comparison.
        assertEquals( "Wrong user name or password", Uri.parse( shadowOf( form ).getLastLoadedUrl() ).getQueryParameter( "error" ) );
        // Accepts either null or empty, so both ways of holding no token pass.
        assertTrue( project().getEntitlementToken() == null || project().getEntitlementToken().isEmpty() );
    }

    @Test
    public void signsOutFromALinkAndLocksTheCollectionAgain() throws Exception
    {
        load( "demo-magazine" );
        // Set directly so the test starts signed in without going through the dialog.
        project().setEntitlementToken( TOKEN, context );
        TWXBrowseCollectionActivity root = start( TWXBrowseCollectionActivity.class, collection( "mag-root" ) );
        // Gives the weblink item the clear-token URL as its content, so clicking it should drop
        // the token.
        update( TWXContentItem.class, "{id:'mag-weblink', contentData:'tp-entitlements-clear-token://'}" );
        root.contentItemClicked( item( "mag-weblink" ) );
        // Lets the click's queued work finish before the token is read.
        settle();
        assertNull( project().getEntitlementToken() );

        // A fresh screen on the subscribers collection must offer sign-in again now that no token
        // is stored.
        TWXBrowseCollectionActivity locked = start( TWXBrowseCollectionActivity.class, collection( "mag-subscribers" ) );
        assertTrue( texts( locked ).contains( "Subscriber sign in" ) );
    }

    @Test
    public void letsWebContentReadTheToken() throws Exception
    {
        load( "demo-magazine" );
        project().setEntitlementToken( TOKEN, context );
        TWXDetailCollectionActivity detail = start( TWXDetailCollectionActivity.class, collection( "mag-root" ).putExtra( "contentItemId", "mag-webviewer" ) );
        // The page fragment is added later, so the lookup below waits until one exists.
        waitFor( () -> detail.getSupportFragmentManager().getFragments().stream().anyMatch( TWXDetailPageWebviewer.class::isInstance ) );
        Fragment page = detail.getSupportFragmentManager().getFragments().stream().filter( TWXDetailPageWebviewer.class::isInstance ).findFirst().get();
        WebView web = find( page.getView(), WebView.class );
        // The page's request for the token, handed to the client as a URL; true means the client
        // took the URL over instead of loading it.
        assertTrue( shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "tp-entitlements-get-token://?callback=receiveToken" ) );
        // The named callback runs with the token as a quoted string, e.g.
        // receiveToken("token-subscriber-1");.
        assertEquals( "receiveToken(\"" + TOKEN + "\");", shadowOf( web ).getLastEvaluatedJavascript() );
    }

    @After
    public void stopListening()
    {
        // The screens are not closed, so they would keep getting the next test's downloads.
        TWXObservableObject.getInstance().deleteObservers();
    }

    // Helpers

    private TWXProject project()
    {
        return TWXContentRepository.projectById( "demo-magazine", context );
    }

    private static WebView form()
    {
        // Waiting for isShowing makes the view lookup below run on a dialog that is on screen.
        waitFor( () -> TWXEntitlementsDialog.alert != null && TWXEntitlementsDialog.alert.isShowing() );
        return TWXEntitlementsDialog.alert.findViewById( R.id.wvEntitlementsSignup );
    }

    /** Submits the sign-in form as its page does. */
    private static void submit( WebView form, String username, String password )
    {
        // The do=signin URL the form page would navigate to, with the credentials as query
        // parameters.
        String url = server.baseUrl() + "/entitlements/demo-magazine?do=signin&username=" + username + "&password=" + password;
        assertTrue( shadowOf( form ).getWebViewClient().shouldOverrideUrlLoading( form, url ) );
    }

    private static PlatformServer.ReceivedRequest last( String path )
    {
        // Stays null when the server got no request for path.
        PlatformServer.ReceivedRequest found = null;
        for( PlatformServer.ReceivedRequest request : server.getRequests() )
        {
            // Each match overwrites the last, so the result is the final match in request order;
            // with a tokenless reload and then a tokened one, the second is returned.
            found = request.path.equals( path ) ? request : found;
        }
        return found;
    }
}
