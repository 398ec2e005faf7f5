/*
 * Progress bar set to indeterminate when built, so it animates without any progress value.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner.
 */
public final class TWXActivityIndicatorView extends ProgressBar {
    public TWXActivityIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
