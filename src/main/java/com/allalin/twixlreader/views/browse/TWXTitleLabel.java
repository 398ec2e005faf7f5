package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.widget.TextView;

/**
 * Title or subtitle of a browse cell; the layout adapter applies the cell style.
 */
public final class TWXTitleLabel extends TextView {
    public TWXTitleLabel(Context context) {
        super(context);
    }
}
