/*
 * Starts TWXMainActivity on an empty store and checks which activity it launches and that it
 * finishes itself. The reviewer app is the default from TWXTestCase, plainApp switches to a
 * project, and a corrupt store file forces the error path.
 */
package com.allalin.twixlreader;

import android.app.Activity;
import android.content.Intent;

import com.allalin.twixlreader.controllers.reader.TWXErrorActivity;
import com.allalin.twixlreader.controllers.reader.TWXProjectActivity;
import com.allalin.twixlreader.controllers.reviewer.TWXLoginActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher routes by app type, and a failed start shows the error screen. */
public class TWXStartupTest extends TWXTestCase
{
    @Test
    public void reviewerAppStartsAtTheLogin() throws Exception
    {
        // A null intent launches the activity the way a plain launch would, with no extras.
        Activity main = start( TWXMainActivity.class, null );
        Intent next = nextStarted();

        assertEquals( TWXLoginActivity.class.getName(), next.getComponent().getClassName() );
        assertTrue( main.isFinishing() );
        // Following the intent makes sure the login screen really opens and shows its button text.
        assertTrue( texts( follow( next ) ).contains( "Log In" ) );
    }

    @Test
    public void plainAppStartsAtItsPublication() throws Exception
    {
        // Must be called before start, because TWXMainActivity reads the app type while it is
        // starting.
        plainApp( "demo-magazine" );
        Activity main = start( TWXMainActivity.class, null );

        assertEquals( TWXProjectActivity.class.getName(), nextStarted().getComponent().getClassName() );
        assertTrue( main.isFinishing() );
    }

    @Test
    public void failedStartShowsTheErrorScreen() throws Exception
    {
        // The path comes from the default RealmConfiguration, which is the file the app opens at
        // startup.
        File store = new File( new RealmConfiguration.Builder( context ).build().getPath() );
        store.getParentFile().mkdirs();
        // Plain text where the store file should be makes opening it fail.
        Files.write( store.toPath(), "not a store".getBytes() );

        Activity main = start( TWXMainActivity.class, null );
        Intent next = nextStarted();

        assertEquals( TWXErrorActivity.class.getName(), next.getComponent().getClassName() );
        // Finished, so Back from the error screen leaves the app instead of showing a blank screen.
        assertTrue( main.isFinishing() );
        List<String> texts = texts( follow( next ) );
        assertTrue( texts.contains( "Something went wrong" ) );
        // The error screen shows the full path of the file it could not open.
        assertTrue( texts.contains( "Cannot open the Realm file " + store.getPath() ) );
    }
}
