package com.allalin.twixlreader.views.detail.article.uibase.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;

/**
 * A web view on an article page, showing a page of the article folder or of the web. Web and file
 * links load inside it; links marked with EXTERNAL_BROWSER_STRING, PDFs and every other scheme
 * (tp-*, mailto:, tel: ...) go to the article page's doWeblink.
 */
public class TWXUIWebview extends WebView {

    public static final String EXTERNAL_BROWSER_STRING = "tp-open-in-device-browser=1";

    public TWXUIWebview(Context context, final TWXDetailPageArticle dpa, String url) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                boolean inside = (link.startsWith("http") || link.startsWith("file:"))
                        && !link.contains(EXTERNAL_BROWSER_STRING) && !link.endsWith(".pdf");
                if (!inside) {
                    dpa.doWeblink(link);
                }
                return !inside;
            }
        });
        loadUrl(TWXFile.getWebviewUrl(url, dpa.articleFile));
    }
}
