package com.allalin.twixlreader.views.detail.article.uibase.longpage;

import android.content.Context;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXPageInteractiveContent;

/**
 * The long page's element layer; it works as a page's does.
 */
public class TWXLongpageInteractiveContainer extends TWXPageInteractiveContent {

    public TWXLongpageInteractiveContainer(Context context, TWXDetailPageArticle dpa) {
        super(context, dpa, dpa.offsetX, dpa.offsetY);
    }
}
