package com.allalin.twixlreader.views.detail.article.uibase.longpage;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXPublication;

/**
 * A long page: one page taller than the screen, scrolled freely. It is page 0 of its article, and
 * records that. While scrollable is false (a web overlay is shown) it does not scroll.
 */
public class TWXLongpageScrollview extends ScrollView {

    public boolean scrollable = true;
    public TWXLongpageInteractiveContainer interactiveContainer;
    private final TWXPage page;

    public TWXLongpageScrollview(Context context, TWXPage page, TWXDetailPageArticle dpa, TWXPublication publication) {
        super(context);
        this.page = page;
        setLayoutParams(new RelativeLayout.LayoutParams((int) dpa.width, (int) dpa.height));
        interactiveContainer = new TWXLongpageInteractiveContainer(context, dpa);
        int height = (int) Math.round(dpa.offsetY + page.getHeight() * dpa.scale);
        addView(interactiveContainer, new FrameLayout.LayoutParams((int) dpa.width, height));
        dpa.articlemap.put(dpa.currentArticle, 0);
    }

    public void render() {
        interactiveContainer.render(page);
    }

    /**
     * Stops the page's media; the view stays usable.
     */
    public void cleanup() {
        interactiveContainer.stopAutoPlay();
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    public void scrollToBottom() {
        scrollTo(0, interactiveContainer.getHeight());
    }

    public void runAutoPlay() {
        interactiveContainer.runAutoPlay();
    }

    public void stopAutoPlay() {
        interactiveContainer.stopAutoPlay();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
