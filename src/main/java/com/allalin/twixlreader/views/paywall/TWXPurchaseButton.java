package com.allalin.twixlreader.views.paywall;

import android.content.Context;

import com.allalin.twixlreader.views.base.TWXButton;

/**
 * The "Buy …" face of a paywall row. Taps go to the row, not to the button.
 */
public class TWXPurchaseButton extends TWXButton {
    public TWXPurchaseButton(Context context, String title) {
        super(context, title);
    }
}
