/*
 * Empties the shared Picasso instance's memory cache, reached from inside Picasso's package.
 */
package com.squareup.picasso;

import android.content.Context;

public class TWXPicassoTools
{
    public static void clearCache( Context context )
    {
        Picasso.with( context ).cache.clear();
    }
}
