package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.support.annotation.StringRes;

public final class TWXTranslationKit {

    private TWXTranslationKit() {
    }

    /**
     * The string resource in the current locale; "" without a context (e.g. a detached view).
     */
    public static String translate(Context context, @StringRes int resId) {
        if (context == null) {
            return "";
        }
        return context.getString(resId);
    }
}
