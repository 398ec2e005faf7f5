package com.allalin.twixlreader.views.detail.article.uibase.webview;

import android.content.Context;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;

/**
 * The web view inside a web overlay; it handles links as a page's web view does.
 */
public class TWXTMWeboverlayWebview extends TWXUIWebview {

    public TWXTMWeboverlayWebview(Context context, TWXDetailPageArticle dpa, String url) {
        super(context, dpa, url);
    }
}
