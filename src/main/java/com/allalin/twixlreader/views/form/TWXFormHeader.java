/*
 * Builds a form section title as a TextView with TWXFontKit's bold style, the scaled font size for
 * a factor of 0.9 and a grey text colour. Its padding goes through TWXPixelKit with the values 15,
 * 20, 15 and 5.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

/**
 * Section title of a form, grey on the form's grey background.
 */
public final class TWXFormHeader extends TextView {
    public TWXFormHeader(Context context, String title) {
        super(context);
        setText(title);
        setTypeface(null, TWXFontKit.boldBaseFontTypeFace());
        setTextSize(TWXFontKit.scaledFontSize(0.9));
        setTextColor(Color.GRAY);
        TWXPixelKit.setScaledPadding(this, 15, 20, 15, 5, context);
    }
}
