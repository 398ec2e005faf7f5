package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.view.View;

/**
 * Separator line; callers set its colour and size.
 */
public final class TWXBorderView extends View {
    public TWXBorderView(Context context) {
        super(context);
    }
}
