package com.allalin.twixlreader.views.base;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Applies a loaded Typeface (such as a project's custom font) to a span of text.
 */
public final class TWXCustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public TWXCustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
