package com.allalin.twixlreader.views.detail.article.uibase.articlescroll;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;

import java.util.ArrayList;

/**
 * An article's pages stacked vertically, one page height each, one page on screen: a drag or a
 * fling settles on a page. The page shown is recorded in the article page's articlemap under
 * articleNumber, where tapCheck finds it. A page's views are built when it or a neighbour is
 * shown. While autoplay runs, a page that comes into view starts its autoplay.
 */
public class TWXArticleScrollview extends ScrollView {

    private final TWXDetailPageArticle dpa;
    private final int articleNumber;
    private final ArrayList<TWXPage> pages;
    private final int pageHeight;
    private final boolean defaultScrollEnabled;
    private final TWXPageInteractiveContent[] contents;
    private final boolean[] rendered;
    private boolean scrollEnabled;
    private boolean autoPlaying;
    private boolean flung;
    private boolean scrollPending;
    private int current;

    public TWXArticleScrollview(Context context, int articleNumber, ArrayList<TWXPage> pages, double pageHeight, boolean scrollEnabled, TWXDetailPageArticle dpa) {
        super(context);
        this.dpa = dpa;
        this.articleNumber = articleNumber;
        this.pages = pages;
        this.pageHeight = (int) pageHeight;
        this.defaultScrollEnabled = scrollEnabled;
        this.scrollEnabled = scrollEnabled;
        contents = new TWXPageInteractiveContent[pages.size()];
        rendered = new boolean[pages.size()];
        setVerticalScrollBarEnabled(false);
        setLayoutParams(new RelativeLayout.LayoutParams((int) dpa.width, this.pageHeight));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < contents.length; i++) {
            contents[i] = new TWXPageInteractiveContent(context, dpa, dpa.offsetX, dpa.offsetY);
            column.addView(contents[i], new LinearLayout.LayoutParams((int) dpa.width, this.pageHeight));
        }
        addView(column);
    }

    /**
     * Builds the views of the page at index; page is what to show there, null for the article's
     * own page.
     */
    public void renderPage(int index, TWXPage page) {
        contents[index].render(page != null ? page : pages.get(index));
        rendered[index] = true;
    }

    public void movetoPage(int index) {
        go(index, false);
    }

    public void gotoPage(int index) {
        go(index, true);
    }

    /**
     * Past the last page, moves to the next article.
     */
    public void next(boolean animated) {
        if (current < pages.size() - 1) {
            go(current + 1, animated);
        } else {
            dpa.nextArticle();
        }
    }

    /**
     * Before the first page, moves to the previous article.
     */
    public void previous(boolean animated) {
        if (current > 0) {
            go(current - 1, animated);
        } else {
            dpa.previousArticle();
        }
    }

    public void first() {
        go(0, false);
    }

    public void last() {
        go(pages.size() - 1, false);
    }

    private void go(int index, boolean animated) {
        index = Math.max(0, Math.min(pages.size() - 1, index));
        boolean changed = index != current;
        if (changed) {
            contents[current].stopAutoPlay();
        }
        current = index;
        dpa.articlemap.put(articleNumber, index);
        for (int i = Math.max(0, index - 1); i <= Math.min(pages.size() - 1, index + 1); i++) {
            if (!rendered[i]) {
                renderPage(i, null);
            }
        }
        if (changed && autoPlaying) {
            contents[index].runAutoPlay();
        }
        if (!isLaidOut()) {
            scrollPending = true;
        } else if (animated) {
            smoothScrollTo(0, index * pageHeight);
        } else {
            scrollTo(0, index * pageHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, current * pageHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * A drag that ends without a fling settles on the nearest page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (!flung && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            go(Math.round((float) getScrollY() / pageHeight), true);
        }
        return handled;
    }

    /**
     * A fling moves one page on in its direction instead of scrolling freely.
     */
    @Override
    public void fling(int velocityY) {
        flung = true;
        go(getScrollY() / pageHeight + (velocityY > 0 ? 1 : 0), true);
    }

    /**
     * Stops the media of every page; the view stays usable.
     */
    public void cleanUp() {
        autoPlaying = false;
        for (TWXPageInteractiveContent content : contents) {
            content.stopAutoPlay();
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Back to the publication's setting, after a web overlay turned scrolling off.
     */
    public void resetScrollEnabled() {
        scrollEnabled = defaultScrollEnabled;
    }

    public RelativeLayout getCurrentInteractiveContainer() {
        return contents[current];
    }

    public void runAutoPlay() {
        autoPlaying = true;
        contents[current].runAutoPlay();
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        contents[current].stopAutoPlay();
    }
}
