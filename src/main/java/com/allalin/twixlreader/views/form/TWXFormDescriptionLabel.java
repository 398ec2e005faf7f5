/*
 * Builds a grey text label at 0.8 times the scaled base font size, padded by scaled amounts of 15
 * at the sides and 5 at the top and bottom.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

/**
 * Small grey note under a form row.
 */
public final class TWXFormDescriptionLabel extends TextView {
    public TWXFormDescriptionLabel(Context context, String text) {
        super(context);
        setText(text);
        // A null typeface with a style picks the platform's default family in that style.
        setTypeface(null, TWXFontKit.baseFontTypeFace());
        setTextSize(TWXFontKit.scaledFontSize(0.8));
        setTextColor(Color.GRAY);
        TWXPixelKit.setScaledPadding(this, 15, 5, 15, 5, context);
    }
}
