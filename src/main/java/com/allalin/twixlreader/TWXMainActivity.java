/*
 * Runs the startup tasks, records the system bar height, then starts the first screen and finishes
 * itself. Reviewer apps go to the login screen and every other app type goes to the project
 * screen. Plain apps first get a full-screen black layout. If anything throws during these steps,
 * the exception is logged and the error activity opens with the exception's localized message as
 * errorMessage.
 */
package com.allalin.twixlreader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.controllers.reader.TWXErrorActivity;
import com.allalin.twixlreader.controllers.reader.TWXProjectActivity;
import com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.core.TWXTasks;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

public final class TWXMainActivity extends TWXBaseActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        try
        {
            // Startup tasks run first, so a failure here skips the layout and the hand-off and
            // goes straight to the error screen.
            TWXTasks.performStartupTasks( this );

            hideNavigationTools();

            // Set basic themed layout and start loading
            if( TWXReaderSettings.appType( this ) == TWXReaderSettings.TWXAppType.TWXAppTypePlain )
            {
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
                RelativeLayout rl = new RelativeLayout( this );
                rl.setBackgroundColor( Color.BLACK );
                setContentView( rl, lParams );
            }

            startLoading();
        }
        catch( Exception e )
        {
            // getLocalizedMessage can return null, in which case the error activity receives a
            // null errorMessage extra.
            TWXLogger.error( e );

            Intent intent = new Intent( this, TWXErrorActivity.class );
            intent.putExtra( "errorMessage", e.getLocalizedMessage() );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
            // Finishing here keeps this activity out of the back stack under the error screen.
            finish();
        }
    }

    private void startLoading()
    {
        // Store system bar height at startup for future use
        int totalSystemBarHeight = TWXDeviceKit.getTotalSystemBarHeight( this );
        TWXPreferences.setSystemBarHeight( totalSystemBarHeight, this );

        // Only the reviewer type goes to login; plain and every other type open
        // TWXProjectActivity.
        if( TWXReaderSettings.appType( this ) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer )
        {
            Intent intent = new Intent( this, TWXLoginActivity.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
        }
        else
        {
            Intent intent = new Intent( this, TWXProjectActivity.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
        }

        // finish runs right after the next activity starts, so pressing back there does not return
        // to this screen.
        finish();
    }
}
