package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

/**
 * Full-width white text field of a form; the string is its hint.
 */
public class TWXFormEditText extends EditText {
    public TWXFormEditText(Context context, String hint) {
        super(context);
        setHint(hint);
        setTextSize(TWXFontKit.kDefaultFontSize);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
        TWXPixelKit.setScaledPadding(this, 15, 10, 15, 10, context);
    }

    public void focus() {
        // requestFocus fails in touch mode unless the view is focusable in touch mode.
        setFocusableInTouchMode(true);
        requestFocus();
    }
}
