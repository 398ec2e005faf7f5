/*
 * Checks email syntax with Android's built-in address pattern, ignoring surrounding whitespace.
 */
package com.allalin.twixlreader.shared.kits;

import android.util.Patterns;

public final class TWXMailKit {

    private TWXMailKit() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
