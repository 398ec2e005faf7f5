/*
 * An image button that shows the close icon on a transparent background; configureWithCollection
 * tints that icon with the app tint color of the collection's project, parsed through the color
 * kit.
 */
package com.allalin.twixlreader.views.paywall;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.model.TWXCollection;

public class TWXCloseButton extends ImageButton {
    public TWXCloseButton(Context context) {
        super(context);
        setImageDrawable(getResources().getDrawable(R.mipmap.icon_close));
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void configureWithCollection(TWXCollection collection) {
        setColorFilter(TWXColorKit.parseColor(collection.getProject().getAppTintColor()));
    }
}
