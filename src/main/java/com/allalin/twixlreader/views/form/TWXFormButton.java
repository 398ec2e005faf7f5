package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.widget.Button;

import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

/**
 * Full-width white form row that acts as a button, titled in the app tint colour.
 */
public final class TWXFormButton extends Button {
    public TWXFormButton(Context context, @StringRes int titleId) {
        super(context);
        setText(TWXTranslationKit.translate(context, titleId));
        setTextColor(TWXReaderSettings.appTintColor(context));
        setBackgroundColor(Color.WHITE);
    }
}
