/*
 * Robolectric tests of buying on the paywall, the debug test purchase and restoring purchases,
 * with InAppBillingService as the store and the test `server` as the platform. Each test sets up
 * billing through setUpStore with a chosen public key. It then opens a paywall, usually the paid
 * PDF's download screen through openPaidPdf, and taps list options or the restore button. It
 * checks whether the screen finishes into the reader and which /purchase requests reached the
 * platform. The billing helper, the stored public key and the application flags outlive a test, so
 * keepBillingState records them first and restoreBillingState puts them back in a set order.
 */
package com.allalin.twixlreader.controllers.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.ListView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.inappbilling.IabHelper;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.paywall.TWXRestoreButton;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import platformstub.PlatformServer.ReceivedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Buying on the paywall, simulated purchases and restoring purchases, with the
 * billing stand-in as the store.
 */
public class TWXPaywallTest extends TWXTestCase
{
    /**
     * The paid PDF's product identifier; granting it in the store is what makes that item bought.
     */
    private static final String SKU = "com.example.demo.pdf";
    private IabHelper savedHelper;
    /**
     * An Object, since the setting may hold any JSON value; it is null when the key was absent.
     */
    private Object savedKey;
    /**
     * The application flags before a test switched on FLAG_DEBUGGABLE.
     */
    private int savedFlags;

    @Before
    public void keepBillingState()
    {
        // The helper is a static field of the kit, so a test that replaces it would otherwise
        // affect every later test.
        savedHelper = TWXInAppPurchasesKit.inAppBillingHelper;
        // opt returns null when the key is absent, and restoreBillingState then leaves the key
        // removed.
        savedKey = TWXReaderSettings.getSettings( context ).opt( "twxAndroidPublicKey" );
        savedFlags = context.getApplicationInfo().flags;
    }

    @After
    public void restoreBillingState() throws Exception
    {
        // The kit caches what the store owns: a helper set up on the emptied store clears it.
        InAppBillingService.reset();
        // The store is emptied first, so this setup clears the kit's cached purchases; the helper
        // and key it leaves are then replaced below.
        setUpStore( "" );
        TWXInAppPurchasesKit.inAppBillingHelper = savedHelper;
        // Removed before the conditional put so that a key absent before the test stays absent.
        TWXReaderSettings.getSettings( context ).remove( "twxAndroidPublicKey" );
        if( savedKey != null )
        {
            TWXReaderSettings.getSettings( context ).put( "twxAndroidPublicKey", savedKey );
        }
        context.getApplicationInfo().flags = savedFlags;
    }

    @Test
    public void buysOnThePaywallOnlyWhatTheStoreReportsPaid() throws Exception
    {
        // The store's own public key, so its purchases pass the app's check.
        setUpStore( InAppBillingService.publicKey() );
        Activity screen = openPaidPdf();
        // The paywall lists the PDF, a one-month option and the restore button, with the store's
        // prices.
        assertTrue( texts( screen ).toString(), texts( screen ).containsAll( List.of( "Buy A paid PDF for €0.99", "Buy 1 month for €0.99",
                context.getString( R.string.restore_previous_purchases ) ) ) );

        // The store's unpaid answer keeps the paywall.
        tapOption( screen, 0 );
        assertFalse( screen.isFinishing() );
        // An unpaid answer also sends nothing to the platform.
        assertTrue( purchaseRequests().isEmpty() );

        // Paid: the purchase reaches the platform and the PDF is downloaded and opened.
        InAppBillingService.grantPurchase( SKU );
        // The same first option, now owned in the store, completes the purchase.
        tapOption( screen, 0 );
        waitFor( screen::isFinishing );
        assertEquals( TWXPDFActivity.class.getName(), nextStarted().getComponent().getClassName() );
        List<ReceivedRequest> purchases = purchaseRequests();
        // Exactly one report, which also shows the first, unpaid tap sent nothing.
        assertEquals( 1, purchases.size() );
        assertEquals( "demo-magazine", purchases.get( 0 ).params.get( "app_key" ) );
        // The transactions parameter is a JSON array; its first entry names the product bought.
        assertEquals( SKU, new JSONArray( purchases.get( 0 ).params.get( "transactions" ) ).getJSONObject( 0 ).getString( "product_identifier" ) );
    }

    @Test
    public void aPurchaseThatFailsTheAppsKeyKeepsThePaywall() throws Exception
    {
        // Billing is set up with an empty key, so the purchase granted below fails the app's
        // check.
        setUpStore( "" );
        Activity screen = openPaidPdf();
        assertTrue( texts( screen ).contains( "Buy A paid PDF for €0.99" ) );
        InAppBillingService.grantPurchase( SKU );
        tapOption( screen, 0 );
        // Although the store granted the product, the screen stays, nothing is reported and the
        // item is not marked as purchased.
        assertFalse( screen.isFinishing() );
        assertTrue( purchaseRequests().isEmpty() );
        assertFalse( TWXContentRepository.contentItemById( "mag-pdf-paid", context ).isPurchased( context ) );
    }

    @Test
    public void aDebugBuildWithoutABillingKeyOffersATestPurchaseThatBuysNothing() throws Exception
    {
        // Marks the app debuggable, which together with the missing key brings the test purchase
        // option.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        setUpStore( "" );
        sync();
        // The stand-in data has no paid collection: Issue 1 is made one (the platform's etag keeps it so).
        Realm realm = TWXContentRepository.getRealm( context );
        realm.beginTransaction();
        // The collection is changed inside the transaction, so the commit writes both fields.
        TWXCollection issue = TWXContentRepository.collectionById( "mag-issue", context );
        issue.setIsFree( false );
        issue.setProductIdentifier( "com.example.demo.issue" );
        realm.commitTransaction();

        TWXBrowseCollectionActivity root = start( TWXBrowseCollectionActivity.class,
                new Intent( context, TWXBrowseCollectionActivity.class ).putExtra( "collectionId", "mag-root" ) );
        // The link item leads to Issue 1, now unpaid, so its paywall opens.
        root.contentItemClicked( TWXContentRepository.contentItemById( "mag-link-issue", context ) );
        Activity screen = follow( nextStarted() );
        List<String> texts = texts( screen );
        assertTrue( texts.toString(), texts.containsAll( List.of( "Issue 1 is not available", "Buy Test Purchase for 0.00" ) ) );
        // The restore button is not offered on this paywall.
        assertFalse( texts.contains( context.getString( R.string.restore_previous_purchases ) ) );
        // Cleared so the waits below see only requests caused by the OK button.
        server.clearRequests();

        ListView options = find( screen.getWindow().getDecorView(), ListView.class );
        // The test purchase is the last row of the options list.
        tapOption( screen, options.getCount() - 1 );
        assertTrue( dialogTexts().contains( context.getString( R.string.paywall_test_purchase_message ) ) );
        ( ( AlertDialog ) ShadowDialog.getLatestDialog() ).getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        // OK reloads the project from the platform, and the unpaid collection gets its paywall back.
        waitFor( () -> server.getRequests().stream().anyMatch( request -> request.path.endsWith( "/demo-magazine" ) ) );
        // Once the reload is done the paywall shows again, since the collection is still unpaid.
        waitFor( () -> texts( screen ).contains( "Buy Test Purchase for 0.00" ) );
        assertFalse( TWXContentRepository.collectionById( "mag-issue", context ).isPurchased( context ) );
        // The test purchase reports nothing to the platform.
        assertTrue( purchaseRequests().isEmpty() );
    }

    @Test
    public void restoresPreviousPurchasesOrSaysNothingWasRestored() throws Exception
    {
        setUpStore( InAppBillingService.publicKey() );
        Activity screen = openPaidPdf();
        TWXRestoreButton restore = find( screen.getWindow().getDecorView(), TWXRestoreButton.class );
        // With nothing owned in the store, restoring finds nothing.
        restore.performClick();
        waitFor( () -> dialogTexts().contains( "Nothing restored" ) );
        assertFalse( screen.isFinishing() );
        assertTrue( purchaseRequests().isEmpty() );

        // Restoring another product reloads the project; the unpaid PDF keeps its paywall.
        InAppBillingService.grantPurchase( "com.example.demo.month" );
        // The month product alone does not cover the PDF.
        restore.performClick();
        // requests counts exact path matches, so this waits for exactly one project reload.
        waitFor( () -> TWXReaderTest.requests( "/api/2/application/demo-magazine" ) == 1 );
        settle();
        assertFalse( screen.isFinishing() );
        // No download was asked for, because the PDF stays unpaid.
        assertEquals( 0, TWXReaderTest.requests( "/api/2/download/demo-magazine/mag-pdf-paid" ) );

        // Cleared so the purchase count below covers only the next restore.
        server.clearRequests();
        InAppBillingService.grantPurchase( SKU );
        restore.performClick();
        waitFor( screen::isFinishing );
        assertEquals( TWXPDFActivity.class.getName(), nextStarted().getComponent().getClassName() );
        // Restoring the PDF's own product reports one purchase and opens the reader.
        assertEquals( 1, purchaseRequests().size() );

        // Without a billing helper the user is told so.
        TWXInAppPurchasesKit.inAppBillingHelper = null;
        // Restoring with no helper does not close the screen; it shows the message checked below.
        restore.performClick();
        settle();
        assertTrue( dialogTexts().contains( "Cannot query inventory, in-app billing helper is not setup" ) );
    }

    /** The app's billing set up again with this public key, as at the app's start. */
    private void setUpStore( String publicKey ) throws Exception
    {
        // The key is written to the settings before billing is set up again.
        TWXReaderSettings.getSettings( context ).put( "twxAndroidPublicKey", publicKey );
        // The helper is cleared first, as at the app's start when none exists yet.
        TWXInAppPurchasesKit.inAppBillingHelper = null;
        TWXInAppPurchasesKit.setupInAppBilling( context );
        settle();
    }

    /** Syncs the plain app and taps the paid PDF: its download screen with the paywall. */
    private Activity openPaidPdf() throws Exception
    {
        sync();
        TWXContentItem item = TWXContentRepository.contentItemById( "mag-pdf-paid", context );
        TWXNavigator.navigateToContentItem( item, item.getCollection(), context );
        Activity screen = follow( nextStarted() );
        settle();
        // Cleared so purchaseRequests and request counts see only what happens after the paywall
        // is shown.
        server.clearRequests();
        return screen;
    }

    /** Makes the app the plain demo-magazine app and syncs it from the platform. */
    private void sync() throws Exception
    {
        plainApp( "demo-magazine" );
        final boolean[] synced = { false };
        TWXApplicationAPITask.reloadProject( "demo-magazine", context, error -> synced[ 0 ] = true );
        waitFor( () -> synced[ 0 ] );
    }

    private static void tapOption( Activity screen, int position )
    {
        ListView options = find( screen.getWindow().getDecorView(), ListView.class );
        // Builds the row's view from the adapter and passes the position as both position and id,
        // then settles before returning.
        options.performItemClick( options.getAdapter().getView( position, null, options ), position, position );
        settle();
    }

    private List<ReceivedRequest> purchaseRequests()
    {
        List<ReceivedRequest> result = new ArrayList<>();
        for( ReceivedRequest request : server.getRequests() )
        {
            // Any path ending in "/purchase" counts, kept in the order the server received them.
            if( request.path.endsWith( "/purchase" ) )
            {
                result.add( request );
            }
        }
        return result;
    }
}
