package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

/**
 * The paywall's list of purchase options, one row per option, on the paywall's own background.
 */
public class TWXPurchaseOptionTableView extends ListView {
    public TWXPurchaseOptionTableView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setCacheColorHint(Color.TRANSPARENT);
        setDivider(null);
    }
}
