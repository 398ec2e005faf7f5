/*
 * Button built from a string, or from a string resource that is translated first and handed to the
 * string constructor. Text, bold style and the tint colour from TWXReaderSettings are all set at
 * construction.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.widget.Button;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

/**
 * Borderless bold button in the app tint colour (TWXErrorWithButtonView resets to these colours).
 */
public class TWXButton extends Button {
    public TWXButton(Context context, @StringRes int titleId) {
        this(context, TWXTranslationKit.translate(context, titleId));
    }

    public TWXButton(Context context, String title) {
        super(context);
        setText(title);
        setTypeface(null, TWXFontKit.boldBaseFontTypeFace());
        setTextColor(TWXReaderSettings.appTintColor(context));
        // Clearing the background drops the platform's default button frame.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
