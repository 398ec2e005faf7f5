/*
 * Shows a content item's formatted status in uppercase, white on red with scaled padding, as an
 * overlay label. Its visibility is decided once from the item's published flag when it is built.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.views.base.TWXLabel;

public final class TWXContentItemStatusView extends TWXLabel {
    public TWXContentItemStatusView(Context context, TWXContentItem contentItem) {
        super(context, contentItem.getFormattedStatus().toUpperCase());
        setTypeface(null, TWXFontKit.baseFontTypeFace());
        setTextSize(TWXFontKit.scaledFontSize(0.9));
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        TWXPixelKit.setScaledPadding(this, 4, 4, 4, 4, context);

        // INVISIBLE, unlike GONE, hides published items' labels while still keeping their layout
        // space.
        if (contentItem.isPublished()) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
