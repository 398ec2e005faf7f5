/*
 * Adds pinch zoom to a scrollable frame: each pinch step updates a clamped zoom, scales the
 * content layer and resizes the frame so both scroll views cover the zoomed size.
 */
package com.allalin.twixlreader.views.detail.article.uibase.scrollable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;

/**
 * A scrollable frame whose content can also be pinched to between one and four times its size.
 * Taps still arrive in the unzoomed content coordinates.
 */
public class TWXScrollableZoomView extends TWXScrollableView {

    private final ScaleGestureDetector pinch;
    private float zoom = 1;

    public TWXScrollableZoomView(Context context, TWXDetailPageArticle dpa, TWXScrollable scrollable) {
        super(context, dpa, scrollable);
        // A pivot at the origin keeps zoomed content growing right and down, inside the enlarged
        // frame.
        interactiveContainer.setPivotX(0);
        interactiveContainer.setPivotY(0);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1 to 4: at 3.5, a factor of 1.5 gives 5.25, which is kept at 4.
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                interactiveContainer.setScaleX(zoom);
                interactiveContainer.setScaleY(zoom);
                // Scaling changes only drawing, while the scroll views measure the frame's size;
                // for example, 600 wide at zoom 2 becomes 1200.
                ViewGroup.LayoutParams params = frame.getLayoutParams();
                params.width = Math.round(contentWidth * zoom);
                params.height = Math.round(contentHeight * zoom);
                frame.setLayoutParams(params);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        pinch.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
