/*
 * A single-line form field whose input type asks the soft keyboard for an e-mail address layout;
 * the hint goes to TWXFormEditText.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.text.InputType;

public final class TWXFormEmailEditText extends TWXFormEditText {
    public TWXFormEmailEditText(Context context, String hint) {
        super(context, hint);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
