/*
 * Passes the command-line choices to a JUnit run through system properties and runs a local
 * PlatformServer over the stubs data folder for the length of that run. JUnitCore then runs Run
 * under Robolectric with native graphics. Run walks the chain of activities the app launches,
 * letting the app settle before each step, and saves a screenshot where the chain stops.
 */
package com.allalin.twixlreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import platformstub.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric the way Android starts it. It starts the platform
 * stand-in, launches TWXMainActivity, follows each screen the app starts, prints each screen's
 * title and texts, and writes a PNG of the last screen.
 * Usage (see README): TWXStart reviewer | TWXStart plain PROJECT_ID [png path]
 */
public final class TWXStart
{
    public static void main( String[] args ) throws Exception
    {
        // plain needs a project id, so "plain" alone is rejected just like no arguments, and the
        // program exits with code 2.
        if( args.length == 0 || ( args[ 0 ].equals( "plain" ) && args.length < 2 ) )
        {
            System.err.println( "usage: TWXStart reviewer [png] | TWXStart plain PROJECT_ID [png]" );
            System.exit( 2 );
        }
        boolean plain = args[ 0 ].equals( "plain" );
        // System properties are JVM-wide, so they reach Run however JUnitCore and Robolectric load
        // it; an empty id means the reviewer app.
        System.setProperty( "twx.start.projectId", plain ? args[ 1 ] : "" );
        // The png path follows the mode word for reviewer and the project id for plain: for "plain
        // demo out.png" it is args[2].
        int pngArg = plain ? 2 : 1;
        System.setProperty( "twx.start.png", args.length > pngArg ? args[ pngArg ] : "target/start.png" );

        // The server is started on a fixed port before the run and stopped in finally, even if
        // runClasses throws.
        PlatformServer server = PlatformServer.start( 8765, new File( "stubs/platformstub/data" ) );
        Result result;
        try
        {
            result = JUnitCore.runClasses( Run.class );
        }
        finally
        {
            server.stop();
        }
        // The exit code is 0 only when Run passed, and each failure's stack trace goes to stderr.
        result.getFailures().forEach( f -> System.err.println( f.getTrace() ) );
        System.exit( result.wasSuccessful() ? 0 : 1 );
    }

    @RunWith( RobolectricTestRunner.class )
    @GraphicsMode( GraphicsMode.Mode.NATIVE )
    public static final class Run
    {
        @Test
        public void start() throws Exception
        {
            String projectId = System.getProperty( "twx.start.projectId" );
            // Without a project id the app keeps its default settings.
            if( !projectId.isEmpty() )
            {
                TWXReaderSettings.getSettings( RuntimeEnvironment.getApplication() ).put( "twxApplicationId", projectId );
            }

            // setup takes the activity through create, start and resume, the way the system
            // launches it.
            Activity current = Robolectric.buildActivity( TWXMainActivity.class ).setup().get();
            while( true )
            {
                settle();
                print( current );
                Intent next = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
                // Chooser and ACTION_VIEW intents name no component, so the walk ends at the first
                // such intent or when nothing else was started.
                if( next == null || next.getComponent() == null )
                {
                    break;
                }
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> nextClass = Class.forName( next.getComponent().getClassName() ).asSubclass( Activity.class );
                current = Robolectric.buildActivity( nextClass, next ).setup().get();
            }
            // The screenshot is of the activity the walk ended on, which may be finishing.
            writePng( current, new File( System.getProperty( "twx.start.png" ) ) );
        }
    }

    /** Lets the main looper and the app's background work run until the app is quiet. */
    static void settle() throws InterruptedException
    {
        // 160 passes of 50 ms give the app at least 8 seconds of wall time, which lets real
        // network replies from the server arrive.
        for( int i = 0; i < 160; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 50 );
        }
    }

    static void print( Activity activity )
    {
        System.out.println( "== " + activity.getClass().getSimpleName() + ( activity.isFinishing() ? " (finished)" : "" ) );
        CharSequence title = activity.getTitle();
        // The support action bar's title wins when it is set; otherwise the activity's own title
        // is printed.
        if( activity instanceof AppCompatActivity )
        {
            ActionBar bar = ( ( AppCompatActivity ) activity ).getSupportActionBar();
            if( bar != null && bar.getTitle() != null )
            {
                title = bar.getTitle();
            }
        }
        System.out.println( "title: " + title );
        printTexts( activity.getWindow().getDecorView() );
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if( dialog != null && dialog.isShowing() )
        {
            System.out.println( "dialog:" );
            printTexts( dialog.getWindow().getDecorView() );
        }
    }

    private static void printTexts( View view )
    {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if( view.getVisibility() != View.VISIBLE )
        {
            return;
        }
        if( view instanceof TextView )
        {
            CharSequence text = ( ( TextView ) view ).getText();
            CharSequence hint = ( ( TextView ) view ).getHint();
            // Text wins over hint; an empty field with a hint is printed in brackets so it stands
            // apart from real text.
            if( text != null && text.length() > 0 )
            {
                System.out.println( "  " + text );
            }
            else if( hint != null && hint.length() > 0 )
            {
                System.out.println( "  [" + hint + "]" );
            }
        }
        if( view instanceof ViewGroup )
        {
            for( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ )
            {
                printTexts( ( ( ViewGroup ) view ).getChildAt( i ) );
            }
        }
    }

    static void writePng( Activity activity, File file ) throws Exception
    {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so a view that was never laid out
        // gives a 1×1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap( Math.max( 1, root.getWidth() ), Math.max( 1, root.getHeight() ), Bitmap.Config.ARGB_8888 );
        root.draw( new android.graphics.Canvas( bitmap ) );
        // Goes through the absolute file because a bare file name has no parent, and getParentFile
        // would return null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try( FileOutputStream out = new FileOutputStream( file ) )
        {
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "screenshot: " + file.getPath() );
    }
}
