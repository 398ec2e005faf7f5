package com.allalin.twixlreader.views.detail.article.uibase;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

/**
 * A button's image, tagged with the normal image's name, which is how the article page finds it.
 */
public class TWXUIButton extends ImageView {

    private final Bitmap normal;
    private final Bitmap highlighted;
    private boolean isHighlighted;

    public TWXUIButton(Context context, TWXDetailPageArticle dpa, TWXButton button) {
        super(context);
        setTag(button.getNormal());
        setScaleType(ScaleType.FIT_XY);
        normal = TWXUtil.loadBitmap(dpa.articleFile, button.getNormal());
        highlighted = button.getHighlighted().isEmpty() ? normal : TWXUtil.loadBitmap(dpa.articleFile, button.getHighlighted());
        setImageBitmap(normal);
    }

    /**
     * Switches between the normal and the highlighted image.
     */
    public void toggle() {
        isHighlighted = !isHighlighted;
        setImageBitmap(isHighlighted ? highlighted : normal);
    }
}
