/*
 * Exercises TWXSettingsActivity and TWXReportAProblemActivity. settingsFromLogin reaches the
 * settings through the login screen's Settings menu item, reportFromSettings goes one screen
 * further, and click and send work the screens by their visible texts. The tests check which
 * options the reviewer and a plain app see, that taps change TWXPreferences, that clearing the
 * cache deletes downloaded content and the pending full reload, and that logging out starts the
 * login on a cleared task. They also cover the validation of a problem report and the request it
 * sends.
 */
package com.allalin.twixlreader.controllers.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.allalin.twixlreader.TWXTestCase;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.shared.model.TWXUserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import platformstub.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reader settings and the problem report. */
public class TWXSettingsTest extends TWXTestCase
{
    @Test
    public void reviewerChangesReaderSettings() throws Exception
    {
        Activity settings = settingsFromLogin();
        List<String> texts = texts( settings );
        // Opened from the login screen, the settings hide the analytics, logout and test-device
        // options.
        assertFalse( texts.contains( "Send Usage Statistics" ) );
        assertFalse( texts.contains( "Log Out" ) );
        assertFalse( texts.contains( "Register as Test Device" ) );

        // Tapping Always selects the always preload mode, checked through TWXPreferences below.
        click( settings, "Always" );
        click( settings, "Show Status Overlays" );

        assertEquals( TWXAppConstants.kPreferencePreloadModeAlways, TWXPreferences.articlePreloadMode( context ) );
        assertFalse( TWXPreferences.showStatusOverlays( context ) );
    }

    @Test
    public void plainAppSettingsSendAnalyticsAndRegisterATestDevice() throws Exception
    {
        plainApp( "demo-magazine" );
        // Started directly with the project id as an extra, not through the login screen.
        Activity settings = start( TWXSettingsActivity.class, new Intent( context, TWXSettingsActivity.class ).putExtra( "projectId", "demo-magazine" ) );
        assertFalse( texts( settings ).contains( "Show Status Overlays" ) );

        click( settings, "Send Usage Statistics" );
        assertFalse( TWXPreferences.sendAnalyticsData( context ) );

        click( settings, "Register as Test Device" );
        waitFor( () -> dialogTexts().contains( "This device is now registered as a test device." ) );
        // The registration is the first request, and its path ends in this device's UUID.
        assertEquals( "/api/2/login/demo-magazine/" + TWXDeviceKit.getUUID( context ), server.getRequests().get( 0 ).path );
    }

    @Test
    public void clearCacheRemovesContentAndMakesProjectsReload() throws Exception
    {
        // done holds the error as a string, so a successful reload stores "null", and a null
        // element still means the reload is not finished.
        String[] done = new String[ 1 ];
        TWXApplicationAPITask.reloadProject( "demo-magazine", context, new TWXCallbackCompletion()
        {
            @Override
            public void complete( String error )
            {
                done[ 0 ] = "" + error;
            }
        } );
        waitFor( () -> done[ 0 ] != null );
        // A folder for mag-article under the local content path gives the cache clear something to
        // delete, and the scheduled full reload gives it something to reset.
        File downloaded = new File( TWXContentRepository.localPath( context ), "mag-article" );
        assertTrue( downloaded.mkdirs() );
        TWXContentRepository.projectById( "demo-magazine", context ).setNextFullReload( context );

        Activity settings = settingsFromLogin();
        click( settings, "Clear Cache" );
        waitFor( () -> dialogTexts().contains( "The cache has been cleared." ) );

        // Both the downloaded folder and the pending full reload must be gone after the clear.
        assertFalse( downloaded.exists() );
        assertNull( TWXContentRepository.projectById( "demo-magazine", context ).getNextFullReload() );
    }

    @Test
    public void reviewerLogsOutToTheLogin() throws Exception
    {
        // Setting the session user directly makes the settings offer Log Out without a real login.
        TWXUserSession.user = new TWXUser( "demo@reader.example", "DEMO_PASSWORD" );
        Activity settings = settingsFromLogin();

        click( settings, "Log Out" );

        assertFalse( TWXUserSession.isLoggedIn() );
        Intent next = nextStarted();
        assertEquals( TWXLoginActivity.class.getName(), next.getComponent().getClassName() );
        // FLAG_ACTIVITY_CLEAR_TASK clears the back stack, so Back cannot return into the reviewer
        // screens after logout.
        assertTrue( ( next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
    }

    @Test
    public void problemReportRefusesMissingOrInvalidInput() throws Exception
    {
        Activity report = reportFromSettings();

        // Each attempt leaves one field missing or invalid; the third has a valid address, so only
        // the missing description is refused.
        send( report, "", "It crashes" );
        assertTrue( dialogTexts().contains( "Please enter your email address." ) );
        send( report, "reader@", "It crashes" );
        assertTrue( dialogTexts().contains( "Please enter a valid email address." ) );
        send( report, "reader@example.com", "" );
        assertTrue( dialogTexts().contains( "Please describe the problem." ) );

        // None of the refused attempts may reach the server or close the report screen.
        assertTrue( server.getRequests().isEmpty() );
        assertFalse( report.isFinishing() );
    }

    @Test
    public void problemReportIsSentAndThanked() throws Exception
    {
        Activity report = reportFromSettings();

        send( report, "reader@example.com", "The cover is missing" );
        waitFor( () -> dialogTexts().contains( "Thank you! Your report has been sent." ) );
        PlatformServer.ReceivedRequest request = server.getRequests().get( 0 );
        assertEquals( "/api/2/report-a-problem", request.path );
        assertEquals( "reader@example.com", request.params.get( "email" ) );
        assertEquals( "The cover is missing", request.params.get( "report_text" ) );
        assertEquals( "support@app.example", request.params.get( "support_email" ) );

        ( ( AlertDialog ) ShadowDialog.getLatestDialog() ).getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        // Pressing OK on the thank-you dialog closes the report screen, and the address is
        // remembered for the next report.
        settle();
        assertTrue( report.isFinishing() );
        assertEquals( "reader@example.com", TWXPreferences.lastReportAProblemEmail( context ) );
    }

    // ---------------------------------------------------------------------------------------

    /** The reviewer's Settings button on the login screen. */
    private Activity settingsFromLogin() throws Exception
    {
        Activity login = start( TWXLoginActivity.class, null );
        // Robolectric's clickMenuItem returns whether the item was handled, so this fails if the
        // login screen has no Settings item.
        assertTrue( shadowOf( login ).clickMenuItem( TWXActivityKit.kSettingsMenuId ) );
        Intent next = nextStarted();
        assertEquals( TWXSettingsActivity.class.getName(), next.getComponent().getClassName() );
        return follow( next );
    }

    private Activity reportFromSettings() throws Exception
    {
        click( settingsFromLogin(), "Report a Problem" );
        Intent next = nextStarted();
        assertEquals( TWXReportAProblemActivity.class.getName(), next.getComponent().getClassName() );
        return follow( next );
    }

    private static void send( Activity report, String email, String description )
    {
        // The first EditText in the view tree takes the address and the second the description.
        List<EditText> fields = findAll( report.getWindow().getDecorView(), EditText.class );
        fields.get( 0 ).setText( email );
        fields.get( 1 ).setText( description );
        click( report, "Send Report" );
    }

    private static void click( Activity activity, String text )
    {
        // Clicks the first TextView with exactly this text, so buttons and list rows are found
        // alike, then settles; fails the test if nothing matches.
        for( TextView view : findAll( activity.getWindow().getDecorView(), TextView.class ) )
        {
            if( view.getText().toString().equals( text ) )
            {
                view.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError( "no " + text );
    }
}
