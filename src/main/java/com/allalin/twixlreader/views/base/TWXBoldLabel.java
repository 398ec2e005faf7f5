/*
 * TWXLabel restyled after construction with TWXFontKit's bold style, which TextView applies to the
 * default family.
 */
package com.allalin.twixlreader.views.base;

import android.content.Context;

import com.allalin.twixlreader.shared.kits.TWXFontKit;

public final class TWXBoldLabel extends TWXLabel {
    public TWXBoldLabel(Context context, String text) {
        super(context, text);
        setTypeface(null, TWXFontKit.boldBaseFontTypeFace());
    }
}
