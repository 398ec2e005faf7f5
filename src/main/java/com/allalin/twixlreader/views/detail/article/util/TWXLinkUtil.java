/*
 * Decides whether an article link target is an in-app command and, if it is, runs it against the
 * given detail page. The target is lowercased once. It is then matched first against fixed command
 * strings and the "tp-collection" scheme, and only if none of those handles it, against schemes
 * that carry parameters. Page and position commands act on the page's scroll view, and the
 * behaviour depends on whether that view is a paged article view or a long-page view; other
 * commands call back into the detail page. The boolean result tells the caller whether the link
 * was consumed.
 */
package com.allalin.twixlreader.views.detail.article.util;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;

import java.util.Locale;

public class TWXLinkUtil {

    /**
     * checks if the provided target url contains an supported action
     *
     * @param target
     * @return true if there is a supported action
     */
    public static boolean detectLink(TWXDetailPageArticle detailPageArticle, String target) {
        boolean hasAction = false;

        // A null page or an empty target returns false without reaching either helper.
        if (detailPageArticle != null && !TextUtils.isEmpty(target)) {
            target = target.toLowerCase(Locale.ENGLISH);

            if (detectSpecificAction(detailPageArticle, target)) {
                hasAction = true;
            } else if (detectParameterActions(detailPageArticle, target)) {
                hasAction = true;
            }
        }
        return hasAction;
    }

    /**
     * checks if there is a supported action that is specificly defined
     *
     * @param target
     * @return true if supported action has found
     */
    private static boolean detectSpecificAction(TWXDetailPageArticle detailPageArticle, String target) {
        boolean hasAction = false;

        ScrollView scrollView = getScrollView(detailPageArticle);
        Uri uri;
        // Any exception while reading the scheme, including one from a target that parses without
        // a scheme, is swallowed so that matching continues with the literal switch.
        try {
            uri = Uri.parse(target);
            // Every tp-collection link is handed to the page as a normal page load and ends the
            // check before the switch is reached.
            if (uri.getScheme().equalsIgnoreCase("tp-collection")) {
                // open normal pagelink
                detailPageArticle.onLoadURL(target);
                return true;
            }
        } catch (Exception ignored) {
        }

        // Cases that set hasAction count as handled even when the scroll view is neither known
        // type and nothing moves. Cases that break without setting it leave the result false.
        switch (target) {
            case "tp-next-page://show":
            case "goto_next_page":
                if (scrollView instanceof TWXArticleScrollview) {
                    ((TWXArticleScrollview) scrollView).next(true);
                }
                // A long page has no separate pages, so "next page" there loads the next article
                // instead.
                if (scrollView instanceof TWXLongpageScrollview) {
                    detailPageArticle.onLoadURL("tp-next-article://show");
                }
                hasAction = true;
                break;

            case "tp-previous-page://show":
            case "goto_previous_page":
                if (scrollView instanceof TWXArticleScrollview) {
                    ((TWXArticleScrollview) scrollView).previous(true);
                }
                // This mirrors the next-page case: on a long page it loads the previous article.
                if (scrollView instanceof TWXLongpageScrollview) {
                    detailPageArticle.onLoadURL("tp-previous-article://show");
                }
                hasAction = true;
                break;

            case "tp-next-article://show":
            case "tp-previous-article://show":
            case "tp-first-article://show":
            case "tp-last-article://show":
                detailPageArticle.onLoadURL(target);
                hasAction = true;
                break;

            case "tp-first-page://show":
            case "goto_first_page":
                if (scrollView instanceof TWXArticleScrollview) {
                    ((TWXArticleScrollview) scrollView).first();
                }
                if (scrollView instanceof TWXLongpageScrollview) {
                    ((TWXLongpageScrollview) scrollView).scrollToTop();
                }
                hasAction = true;
                break;

            case "tp-last-page://show":
            case "goto_last_page":
                if (scrollView instanceof TWXArticleScrollview) {
                    ((TWXArticleScrollview) scrollView).last();
                }
                if (scrollView instanceof TWXLongpageScrollview) {
                    ((TWXLongpageScrollview) scrollView).scrollToBottom();
                }
                hasAction = true;
                break;

            case "tp-toolbar://toggle":
                detailPageArticle.onDetailPageToggleNavigationTools();
                hasAction = true;
                break;

            case "tp-toolbar://hide":
                detailPageArticle.onDetailPageHideNavigationTools();
                hasAction = true;
                break;

            case "tp-toolbar://show":
                detailPageArticle.onDetailPageShowNavigationTools();
                hasAction = true;
                break;

            case "tp-toc://show":
                detailPageArticle.onDetailPageShowTOC();
                hasAction = true;
                break;

            // Bookmarks and history-back are reported as handled without doing anything, so the
            // link is consumed.
            case "tp-bookmarks://show":
                hasAction = true;
                break;

            case "tp-article-top://show":
                if (scrollView instanceof TWXArticleScrollview) {
                    ((TWXArticleScrollview) scrollView).first();
                }
                if (scrollView instanceof TWXLongpageScrollview) {
                    ((TWXLongpageScrollview) scrollView).scrollToTop();
                }
                hasAction = true;
                break;

            case "tp-article-bottom://show":
                if (scrollView instanceof TWXArticleScrollview) {
                    ((TWXArticleScrollview) scrollView).last();
                }
                if (scrollView instanceof TWXLongpageScrollview) {
                    ((TWXLongpageScrollview) scrollView).scrollToBottom();
                }
                hasAction = true;
                break;

            case "tp-history://back":
                hasAction = true;
                break;

            // These targets stay false here and also fail the parameter check, so detectLink
            // returns false for them.
            case "tp-store://show":
                // not supported
                break;

            case "tp-background-music://pause":
            case "tp-background-music://resume":
                break;

            case "tp-bookmark://add":
            case "tp-bookmark://remove":
                break;

            default:
                break;
        }
        return hasAction;

    }

    /**
     * checks if there is a supported action that containts some additional parameters
     *
     * @param target
     * @return true if supported action has found
     */
    private static boolean detectParameterActions(TWXDetailPageArticle detailPageArticle, String target) {
        boolean hasParameterAction = false;

        // check for specific actions
        Uri uri = Uri.parse(target);

        // A target without a scheme cannot match any case and returns false.
        if (uri != null && uri.getScheme() != null) {
            switch (uri.getScheme()) {
                case "navto":
                    // fall through
                case "tp-pagelink":
                    // Both "navto" and "tp-pagelink" links are passed whole to the page, which
                    // reads their parameters.
                    detailPageArticle.checkForTpPagelink(target);
                    hasParameterAction = true;
                    break;
                // Search links are consumed with no further action.
                case "tp-search":
                    hasParameterAction = true;
                    break;

                default:
                    break;

            }
        }

        return hasParameterAction;
    }

    /**
     * The result may be of either scroll type or neither, which is why every switch case tests it
     * with instanceof.
     */
    private static ScrollView getScrollView(TWXDetailPageArticle detailPageArticle) {
        return detailPageArticle.getScrollView();
    }
}
