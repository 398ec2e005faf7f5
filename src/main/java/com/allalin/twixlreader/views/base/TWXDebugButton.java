package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;

/**
 * Button shown only in debug mode, greyed so it stands apart from the real actions.
 */
public final class TWXDebugButton extends TWXButton {
    public TWXDebugButton(Context context, String title) {
        super(context, title);
        setTextColor(Color.GRAY);
    }
}
