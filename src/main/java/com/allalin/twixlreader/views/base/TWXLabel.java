package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.allalin.twixlreader.shared.kits.TWXFontKit;

/**
 * Plain text label in the base font and default size; callers set colours and layout.
 */
public class TWXLabel extends TextView {
    public TWXLabel(Context context, String text) {
        super(context);
        setText(text);
        setTypeface(null, TWXFontKit.baseFontTypeFace());
        setTextSize(TWXFontKit.kDefaultFontSize);
        setTextColor(Color.BLACK);
    }
}
