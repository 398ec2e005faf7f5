/*
 * Shows modal alert dialogs that have a single OK button and use the dialog theme from
 * TWXThemeKit. Message dialogs take a string resource, which TWXTranslationKit translates, plus an
 * optional title. Error dialogs always get the translated error title and take either a resource
 * or a ready-made string. The shorter overloads fill in an empty title or a null callback and pass
 * the call on to the four-argument forms. When OK is tapped, any completion callback is handed to
 * Needle's main-thread executor rather than called inside the click listener.
 */
package com.allalin.twixlreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXThemeKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

import needle.Needle;

public final class TWXAlerter
{
    private TWXAlerter()
    {
        // Utility class
    }

    public static void showMessage( @StringRes int messageId, Context context )
    {
        // An empty title means no title is set, because of the isEmpty check in the full overload.
        showMessage( "", messageId, context, null );
    }

    public static void showMessage( @StringRes int messageId, Context context, final TWXCallback completionCallback )
    {
        showMessage( "", messageId, context, completionCallback );
    }

    public static void showMessage( String title, @StringRes int messageId, Context context )
    {
        showMessage( title, messageId, context, null );
    }

    public static void showMessage( String title, @StringRes int messageId, Context context, final TWXCallback completionCallback )
    {
        String message = TWXTranslationKit.translate( context, messageId );

        int theme = TWXThemeKit.dialogTheme();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context, theme );

        // Title and message are set only when they are non-empty, so an empty title and an empty
        // translation give a dialog that shows just the OK button.
        if( !TextUtils.isEmpty( title ) )
            alertDialogBuilder.setTitle( title );

        if( !TextUtils.isEmpty( message ) )
            alertDialogBuilder.setMessage( message );

        alertDialogBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                // A null callback makes the OK tap do nothing beyond the dialog's normal
                // dismissal.
                Needle.onMainThread().execute( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( completionCallback != null )
                        {
                            completionCallback.callback();
                        }
                    }
                } );
            }
        } );

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public static void showError( @StringRes int errorMessageId, Context context )
    {
        // The resource form translates here and then shares the string form's dialog code.
        showError( TWXTranslationKit.translate( context, errorMessageId ), context, null );
    }

    public static void showError( String error, Context context )
    {
        showError( error, context, null );
    }

    public static void showError( String error, Context context, final TWXCallback completionCallback )
    {
        int theme = TWXThemeKit.dialogTheme();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context, theme );

        // Unlike showMessage, the title is always set, and the message is passed through even when
        // it is empty or null.
        alertDialogBuilder.setTitle( TWXTranslationKit.translate( context, R.string.error_alert_title ) );
        alertDialogBuilder.setMessage( error );
        alertDialogBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {
                Needle.onMainThread().execute( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( completionCallback != null )
                            completionCallback.callback();
                    }
                } );
            }
        } );

        AlertDialog alertDialog = alertDialogBuilder.create();

        // An exception from show is logged and swallowed, so the caller carries on. Since no
        // button is ever shown, the completion callback then never runs.
        try
        {
            alertDialog.show();
        }
        catch( Exception e )
        {
            TWXLogger.error( e );
        }
    }
}
