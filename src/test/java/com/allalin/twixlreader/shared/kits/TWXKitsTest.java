/*
 * Pins down small helpers that the screens use, by feeding them literal inputs, including
 * malformed ones, and checking the exact output. The colour, mailto and query-string helpers are
 * pure functions, while the logger test reads back the text it has collected. The tests run under
 * Robolectric, which supplies android.graphics.Color and the other Android classes the helpers
 * touch.
 */
package com.allalin.twixlreader.shared.kits;

import android.graphics.Color;

import com.allalin.twixlreader.shared.categories.TWXMailTo;
import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.core.TWXLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: project colours, mailto links, query parameters, log lines. */
@RunWith( RobolectricTestRunner.class )
public class TWXKitsTest
{
    @Test
    public void coloursParseWithOrWithoutHashAndAlpha()
    {
        // Six hex digits get full alpha 0xFF, with or without the leading hash. Eight digits take
        // the first byte as alpha, so "80E41382" gives 0x80E41382.
        assertEquals( 0xFFE41382, TWXColorKit.parseColor( "#E41382" ) );
        assertEquals( 0xFFE41382, TWXColorKit.parseColor( "e41382" ) );
        assertEquals( 0x80E41382, TWXColorKit.parseColor( "80E41382" ) );
        assertEquals( 0x00FFFFFF, TWXColorKit.parseColor( "#00FFFFFF" ) );
        // Five digits, non-hex characters and null all fall back to Color.BLACK instead of
        // throwing.
        assertEquals( Color.BLACK, TWXColorKit.parseColor( "E4138" ) );
        assertEquals( Color.BLACK, TWXColorKit.parseColor( "GGGGGG" ) );
        assertEquals( Color.BLACK, TWXColorKit.parseColor( null ) );
    }

    @Test
    public void mailtoLinksGiveAddressesSubjectAndBody()
    {
        // The query is split before it is decoded, so the encoded %26 inside the subject does not
        // start a new parameter. The cc list is split on commas and each address trimmed, and %0A
        // becomes a newline.
        TWXMailTo mail = TWXMailTo.parse( "mailto:editor@example.com?cc=a@example.com,%20b@example.com&subject=Tom%20%26%20Jerry&body=Hello%0Aworld" );
        assertEquals( "editor@example.com", mail.getTo() );
        assertArrayEquals( new String[]{ "a@example.com", "b@example.com" }, mail.getCc() );
        assertEquals( "Tom & Jerry", mail.getSubject() );
        assertEquals( "Hello\nworld", mail.getBody() );

        // The scheme is matched without regard to case. With no cc the result is an empty array,
        // not null, while a missing subject is null.
        TWXMailTo plain = TWXMailTo.parse( "MAILTO:editor@example.com" );
        assertEquals( "editor@example.com", plain.getTo() );
        assertEquals( 0, plain.getCc().length );
        assertNull( plain.getSubject() );
    }

    @Test
    public void queryParametersAreAddedWithTheRightSeparator()
    {
        assertEquals( "https://cdn.example/logo.png?size=256", TWXString.addQueryParameter( "https://cdn.example/logo.png", "size", 256 ) );
        assertEquals( "https://cdn.example/logo.png?v=2&size=256", TWXString.addQueryParameter( "https://cdn.example/logo.png?v=2", "size", 256 ) );
        // The value is form-encoded: a space becomes + and & becomes %26.
        assertEquals( "https://x.example/in?do=sign+in%26out", TWXString.addQueryParameter( "https://x.example/in", "do", "sign in&out" ) );
    }

    @Test
    public void logLinesKeepALiteralPercent()
    {
        // A message with no arguments is logged verbatim, so the %20 is kept.
        TWXLogger.info( "GET https://cdn.example/a%20b.zip" );
        TWXLogger.info( "[%s] Unzip Progress: 100%%", "mag-article" );
        // Here the pattern cannot be formatted with its argument, so the raw text is logged
        // unchanged, %s included.
        TWXLogger.warn( "Saved 100% of %s", "mag-pdf" );

        String log = TWXLogger.getLogText();
        assertTrue( log.contains( " I GET https://cdn.example/a%20b.zip\n" ) );
        assertTrue( log.contains( " I [mag-article] Unzip Progress: 100%\n" ) );
        assertTrue( log.contains( " W Saved 100% of %s\n" ) );
    }
}
