package com.allalin.twixlreader.views.detail.article.uibase.webview;

import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.TWXDetailScrollView;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXPageInteractiveContent;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;

/**
 * A web page shown over the article page, with a close view tagged "closeview" whose clicks go to
 * the article page; its closeWebOverlay removes the overlay and gives back what show took.
 */
public class TWXUIWeboverlay extends RelativeLayout {

    private final TWXDetailPageArticle dpa;
    private final TWXTMWeboverlayWebview webview;

    public TWXUIWeboverlay(TWXDetailPageArticle dpa, String url) {
        super(dpa.getContext());
        this.dpa = dpa;
        webview = new TWXTMWeboverlayWebview(getContext(), dpa, url);
        addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView close = new ImageView(getContext());
        close.setImageResource(R.mipmap.icon_close);
        close.setTag("closeview");
        close.setOnClickListener(dpa);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(close, params);
    }

    /**
     * Shows the action's page at its box on the current page. Until it is closed, autoplay,
     * rotation, the article's scrolling and the pager's paging are off.
     */
    public static void show(TWXDetailPageArticle dpa, TWXAction action) {
        TWXPageInteractiveContent page = (TWXPageInteractiveContent) dpa.getInteractiveContainer();
        TWXUIWeboverlay overlay = new TWXUIWeboverlay(dpa, action.getTarget());
        page.addView(overlay, page.box(action.getX(), action.getY(), action.getW(), action.getH()));
        dpa.isWeboverlayShown = true;
        dpa.mWeboverlay = overlay.webview;
        dpa.stopAutoPlay();
        dpa.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        ScrollView scrollView = dpa.getScrollView();
        if (scrollView instanceof TWXLongpageScrollview) {
            ((TWXLongpageScrollview) scrollView).scrollable = false;
        } else if (scrollView instanceof TWXArticleScrollview) {
            ((TWXArticleScrollview) scrollView).setScrollEnabled(false);
        }
        TWXDetailScrollView pager = dpa.getActivity().findViewById(R.id.my_viewpager);
        if (pager != null) {
            pager.setPagingEnabled(false);
        }
    }

    public void cleanup() {
        webview.stopLoading();
        webview.destroy();
        if (dpa.mWeboverlay == webview) {
            dpa.mWeboverlay = null;
        }
    }
}
