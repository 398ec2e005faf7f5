package com.allalin.twixlreader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import platformstub.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the platform stand-in on a free loopback port with the app's setting
 * pointed at it, the reviewer app type, and an empty store and session for every test.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class TWXTestCase
{
    protected static PlatformServer server;
    protected Application context;

    @Before
    public final void setUpApp() throws Exception
    {
        context = RuntimeEnvironment.getApplication();
        if( server == null )
        {
            server = PlatformServer.start( 0, new File( "stubs/platformstub/data" ) );
        }
        server.clearRequests();
        JSONObject settings = TWXReaderSettings.getSettings( context );
        settings.put( "twxApiUrl", server.baseUrl() + "/api/2" );
        settings.remove( "twxApplicationId" );
        TWXUserSession.reset( context );
        // Screens of earlier tests are never destroyed: they must not hear this test's downloads.
        TWXObservableObject.getInstance().deleteObservers();
        // The store's configuration is kept for the process; each test has a new files folder.
        Field configuration = TWXContentRepository.class.getDeclaredField( "realmConfiguration" );
        configuration.setAccessible( true );
        configuration.set( null, null );
        Realm.deleteRealm( new RealmConfiguration.Builder( context ).build() );
    }

    @After
    public final void tearDownApp()
    {
        settle();
    }

    /** Makes this a plain app for the given project. */
    protected void plainApp( String projectId ) throws Exception
    {
        TWXReaderSettings.getSettings( context ).put( "twxApplicationId", projectId );
    }

    /** Lets the main looper and background work run for a short while. */
    protected static void settle()
    {
        for( int i = 0; i < 10; i++ )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            sleep( 20 );
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor( BooleanSupplier condition )
    {
        long end = System.currentTimeMillis() + 10000;
        while( true )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            if( condition.getAsBoolean() )
            {
                return;
            }
            assertTrue( "timed out", System.currentTimeMillis() < end );
            sleep( 20 );
        }
    }

    private static void sleep( long ms )
    {
        try
        {
            Thread.sleep( ms );
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
        }
    }

    protected static <T extends Activity> T start( Class<T> activityClass, Intent intent )
    {
        ActivityController<T> controller = Robolectric.buildActivity( activityClass, intent ).setup();
        settle();
        return controller.get();
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted()
    {
        return shadowOf( context ).getNextStartedActivity();
    }

    /** Starts the activity of an intent the app sent. */
    protected static Activity follow( Intent intent ) throws Exception
    {
        return start( Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class ), intent );
    }

    /** The texts of the visible TextViews below a view, in order. */
    protected static List<String> texts( View view )
    {
        List<String> result = new ArrayList<>();
        collect( view, result );
        return result;
    }

    private static void collect( View view, List<String> result )
    {
        if( view.getVisibility() != View.VISIBLE )
        {
            return;
        }
        if( view instanceof TextView && ( ( TextView ) view ).getText().length() > 0 )
        {
            result.add( ( ( TextView ) view ).getText().toString() );
        }
        if( view instanceof ViewGroup )
        {
            for( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ )
            {
                collect( ( ( ViewGroup ) view ).getChildAt( i ), result );
            }
        }
    }

    /** The views of a type below a view, in order. */
    protected static <T> List<T> findAll( View view, Class<T> type )
    {
        List<T> found = new ArrayList<>();
        if( type.isInstance( view ) )
        {
            found.add( type.cast( view ) );
        }
        for( int i = 0; view instanceof ViewGroup && i < ( ( ViewGroup ) view ).getChildCount(); i++ )
        {
            found.addAll( findAll( ( ( ViewGroup ) view ).getChildAt( i ), type ) );
        }
        return found;
    }

    /** The first view of a type below a view, or null. */
    protected static <T> T find( View view, Class<T> type )
    {
        List<T> found = findAll( view, type );
        return found.isEmpty() ? null : found.get( 0 );
    }

    protected static List<String> texts( Activity activity )
    {
        return texts( activity.getWindow().getDecorView() );
    }

    /** The texts of the dialog shown last, or an empty list. */
    protected static List<String> dialogTexts()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts( dialog.getWindow().getDecorView() );
    }
}
