package com.allalin.twixlreader.views.detail.article.uibase.scrollable;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXPageInteractiveContent;

/**
 * A scrollable frame, tagged "scrollable" + file: its content image and elements scroll both ways
 * inside the frame. Taps on the content go to the article page's tapCheckScrollable in content
 * coordinates; one that hits no element toggles the bars, as on the page. A touch that starts
 * here is not taken over by the page or the pager.
 */
public class TWXScrollableView extends ScrollView {

    public final TWXPageInteractiveContent interactiveContainer;
    protected final FrameLayout frame;
    protected final int contentWidth;
    protected final int contentHeight;

    public TWXScrollableView(Context context, final TWXDetailPageArticle dpa, final TWXScrollable scrollable) {
        super(context);
        setTag("scrollable" + scrollable.getFile());
        contentWidth = (int) Math.round(scrollable.getContentWidth() * dpa.scale);
        contentHeight = (int) Math.round(scrollable.getContentHeight() * dpa.scale);
        interactiveContainer = new TWXPageInteractiveContent(context, dpa, 0, 0) {
            @Override
            protected void onTap(int x, int y) {
                if (!dpa.tapCheckScrollable(scrollable, this, x, y)) {
                    dpa.onDetailPageToggleNavigationTools();
                }
            }
        };
        interactiveContainer.addImage(scrollable.getFile(), 0, 0, scrollable.getContentWidth(), scrollable.getContentHeight());
        interactiveContainer.addElements(scrollable.getButtons(), scrollable.getSounds(), scrollable.getMovies());
        frame = new FrameLayout(context);
        frame.addView(interactiveContainer, new FrameLayout.LayoutParams(contentWidth, contentHeight));
        HorizontalScrollView row = new HorizontalScrollView(context);
        row.addView(frame, new FrameLayout.LayoutParams(contentWidth, contentHeight));
        addView(row);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
