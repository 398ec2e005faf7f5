/*
 * Holds one permission name string, in a nested class named permission.
 */
package com.allalin.twixlreader;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.realviewdigital.sinarharian.permission.C2D_MESSAGE";
    }
}
