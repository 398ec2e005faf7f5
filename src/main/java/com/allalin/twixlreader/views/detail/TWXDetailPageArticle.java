/*
 * Displays one downloaded article of a publication inside a detail-page fragment. Once the item is
 * on disk, startLoading parses the device's publication XML with TWXPublicationXmlHandler,
 * measures the screen, derives a scale and centring offset from the XML page size, and renders
 * pages into either a long-page scroll view or a paged article scroll view inside mContainer. Taps
 * reach tapCheck or tapCheckScrollable, which map each button, movie, sound and multistate
 * rectangle from XML units to pixels and stop at the first hit. Download progress, completion and
 * failure arrive through consumeNotification, while isPreloaded and doAutoPlay decide when
 * autoplay may run.
 */
package com.allalin.twixlreader.views.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.views.detail.article.handler.TWXPublicationXmlHandler;
import com.allalin.twixlreader.views.detail.article.model.TWXAction;
import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXButton;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXMultistate;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXPublication;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIAction;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUIButton;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXArticleScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXPageInteractiveContent;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageInteractiveContainer;
import com.allalin.twixlreader.views.detail.article.uibase.longpage.TWXLongpageScrollview;
import com.allalin.twixlreader.views.detail.article.uibase.movie.TWXMovieArea;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableView;
import com.allalin.twixlreader.views.detail.article.uibase.scrollable.TWXScrollableZoomView;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXTMWeboverlayWebview;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWeboverlay;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;
import com.allalin.twixlreader.views.detail.article.util.TWXLinkUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXPdfUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXPublicationUtil;
import com.allalin.twixlreader.views.detail.article.util.TWXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class TWXDetailPageArticle extends TWXDetailPage implements View.OnClickListener, Serializable {

    /**
     * Page index asked for through scrollToPage before a paged scroll view existed;
     * renderPageFromView jumps to it once the view is built, and onConfigurationChanged resets it
     * to 0.
     */
    private long requestedPageIndex = 0;
    private Context context;
    private String previousVisitUrl;
    private TWXLongpageScrollview longpageScrollview;
    private TWXArticleScrollview articleScrollview;

    private ArrayList<String> history = new ArrayList<String>();
    public File articleFile;
    public TWXArticle article;
    public TWXPublication publicationsettings = new TWXPublication();
    public RelativeLayout mContainer;
    public FrameLayout mCustomViewContainer;
    public boolean isWeboverlayShown = false;
    public ArrayList<Integer> visibleloadings = new ArrayList<Integer>();
    public boolean showTopbar;
    public boolean showMovieFullScreen;
    public TWXMultistateViewFlipper currentFullscreenVF;
    public RelativeLayout fullscreenMovieLayout;
    public  TWXTMWeboverlayWebview mWeboverlay;
    public  boolean isMultistateFullscreen;

    public int IPAD_STATUSBAR_HEIGHT = 20;
    /**
     * Factor from XML units to screen pixels, set by calculateScale; every tap rectangle and the
     * long-page container height are multiplied by it.
     */
    public double scale = 1;
    /**
     * Horizontal and vertical margins that centre the scaled page on screen; tap checks on the
     * page add them to the scaled XML coordinates.
     */
    public double offsetX = 0;
    public double offsetY = 0;
    public boolean isPortrait;
    public double width;
    public double height;
    public int xmlWidth;
    public int xmlHeight;

    public double screenDensity = 1;
    /**
     * Becomes true only after startLoading has parsed the XML and rendered, and goes back to false
     * in stopProcessingContentItem; startAutoPlay and stopAutoPlay do nothing while it is false.
     */
    private boolean isPreloaded = false;
    /**
     * Remembers that autoplay was asked for, so that startLoading can start it once parsing
     * finishes even if the request came earlier.
     */
    private boolean doAutoPlay = false;
    public boolean isKindleFire = false;
    public String subPath = "";

    public Map<String, Object> properties = null;
    /**
     * Maps an article index to its current page position; SparseIntArray.get returns 0 for a
     * missing key, so an unseen article starts on its first page.
     */
    public SparseIntArray articlemap = new SparseIntArray();
    public int currentArticle = 0;
    public String currentArticleType = "normal";
    public int previousItem = 0;
    public int previousArticle = 0;
    public boolean interactionTriggerAfterTap;

    /**
     * Returns the page position stored for currentArticle, or 0 when no entry exists yet.
     */
    public int getCurrentPagePosition()
    {
        return articlemap.get(currentArticle);
    }

    /**
     * The item id and the process flag travel in the arguments Bundle, so onCreateView can read
     * them again when the system recreates the fragment.
     */
    public static TWXDetailPageArticle newInstance(String contentItemId, boolean processOnInstantiateItem) {
        TWXDetailPageArticle f = new TWXDetailPageArticle();
        Bundle b = new Bundle();
        b.putString("contentItemId", contentItemId);
        b.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the base view; two full-size layers are added on top of it here:
        // mContainer for article content and mCustomViewContainer, which starts black and
        // invisible.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        this.context = inflater.getContext();

        String contentItemId = getArguments().getString("contentItemId");
        // Resolves the content item from the repository by the id stored in the arguments; later
        // calls such as startProcessingContentItem depend on contentItem being set here.
        contentItem = TWXContentRepository.contentItemById(contentItemId, context);
        processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");

        configureColors();

        mContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.addView(mContainer, params);

        mCustomViewContainer = new FrameLayout(context);
        mCustomViewContainer.setBackgroundColor(Color.BLACK);
        // Stays invisible until something needs a full-screen black surface above the article.
        mCustomViewContainer.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.addView(mCustomViewContainer, frameparams);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is used only once: it is cleared before processing starts, so a later onStart,
        // for example after returning from another activity, does not reload the item; doAutoPlay
        // makes startLoading run autoplay when it finishes.
        if (processOnInstantiateItem) {
            doAutoPlay = true;
            processOnInstantiateItem = false;
            startProcessingContentItem();
            }
        }

        @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size and orientation are measured again first, because calculateScaleAndOffset
        // and the new container size both depend on width, height and isPortrait.
        setOrientationAndWidthHeight(getActivity());
            calculateScaleAndOffset();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width,(int)height);
            mContainer.setLayoutParams(params);
        // The current scroll view is torn down and forgotten, so that renderPageFromView builds a
        // new one sized for the new orientation instead of reusing the old layout.
        if (longpageScrollview != null) {
            longpageScrollview.cleanup();
            longpageScrollview = null;
        }
        else if (articleScrollview != null)

            {
                articleScrollview.cleanUp();
                articleScrollview = null;
            }
            this.requestedPageIndex = 0;

            mContainer.removeAllViews();

        if (this.article != null) {
            // Reads the stored position for article key 0 and clamps it to the pages of the new
            // orientation; for example, position 5 with only 3 pages in the new orientation
            // renders page 2.
            int currentpage = articlemap.get(0);
            ArrayList<TWXPage> articlePages = TWXUtil.getCorrectPages(this.article, isPortrait);

            if (!articlePages.isEmpty()) {
                currentpage = Math.min(currentpage, articlePages.size() - 1);
                TWXPage currentPageObject = articlePages.get(currentpage);
                renderPageFromView(currentpage, currentPageObject, 0);

                    } else {
                failedProcessingContentItem(context.getResources().getString(R.string.error_no_content_available));
                    }
                }
            }
        @Override
    public void startProcessingContentItem() {
            super.startProcessingContentItem();
        // A downloaded item with a content URL is loaded from disk straight away; anything else
        // shows a placeholder and requests a download, whose completion later reaches
        // consumeNotification.
        if (contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null) {
                makeEmptyForContent();
                startLoading();
            } else {
            // Prefers the table-of-contents title and falls back to the plain title when the TOC
            // title is empty.
            titleLabel.setText(contentItem.getTocTitleText().isEmpty() ? contentItem.getTitleText() : contentItem.getTocTitleText());
            descriptionLabel.setText(translate(R.string.preparing_download));

            // The cover image is loaded into the thumbnail unless the cell style turns cover
            // scaling off with "none".
            if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
                Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
                    }

                    loadingRelativeLayout.setVisibility(View.VISIBLE);
                    TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());
                }
            }

        @Override
    public void stopProcessingContentItem() {
            // Stops shared audio first; the scroll views are reset to their start but kept, unlike
            // onConfigurationChanged, which discards them.
            stopCurrentAudio();
        if (longpageScrollview != null) {
            longpageScrollview.cleanup();
            longpageScrollview.scrollToTop();
            }
        else if (articleScrollview != null)

            {
                articleScrollview.cleanUp();
                articleScrollview.first();
            }

                // Clearing both flags means a later startAutoPlay only records the wish until the
                // next startLoading has rendered again.
                doAutoPlay = false;
                isPreloaded = false;
                prepareForReuse();
        }

        /**
         * Parses the downloaded publication XML and renders the first visible page. A failure
         * shows the page's error view.
         */
        @Override
        protected void startLoading() {
        String deviceType = TWXDeviceKit.twxDeviceType(context);
        String articlePath = contentItem.localPath(context);

        articleFile = new File(articlePath);

        String xmlFileName = TWXPublicationUtil.getXmlFileForDevice(articlePath, deviceType);
        // Turns the file name into its two dimension strings, for example
        // "publication_1024x768.xml" becomes {"1024", "768"}, which are handed to the XML handler.
        String[] dimensions = xmlFileName.replace("publication_", "").replace(".xml", "").split("x");

        String xmlPath = articlePath + "/" + xmlFileName;

        setOrientationAndWidthHeight(getActivity());

            try {
            if (xmlPath != null) {
                TWXLogger.info("Parsing XML: %s", xmlPath);

                SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    XMLReader xr = sp.getXMLReader();
                    // Do not resolve external entities in the downloaded XML
                    try {
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception e) {
                        TWXLogger.warn("Could not disable external XML entities: " + e.toString());
                    }

                // The handler gets this fragment, the context and the dimension strings; the
                // article list and the publication settings are read back from it after parsing.
                TWXPublicationXmlHandler myPublicationXmlHandler = new TWXPublicationXmlHandler(context, this, dimensions);
                    xr.setContentHandler(myPublicationXmlHandler);
                    InputStream fis = new FileInputStream(new File(xmlPath));
                    InputSource inputSource= new InputSource(fis);
                    inputSource.setEncoding("UTF-8");
                    // The stream is closed in finally, so a parse error still releases the file
                    // before the outer catch shows the error view.
                    try {
                        xr.parse(inputSource);
                    } finally {
                        fis.close();
                    }

                // Only the first parsed article is used; an empty list throws here and ends in the
                // outer catch, which shows the no-content error.
                this.article = myPublicationXmlHandler.getArticles().get(0);
                    this.publicationsettings = myPublicationXmlHandler.getPublicationSettings();

                    // Runs after publicationsettings is replaced, because getXmlCorrection reads
                    // the publication XML type and status-bar setting from it.
                    calculateScaleAndOffset();

                ArrayList<TWXPage> articlePages = TWXUtil.getCorrectPages(this.article, isPortrait);

                if (!articlePages.isEmpty()) {
                    TWXPage p = articlePages.get(0);

                        // A long page gets a container as tall as its scaled height; paged content
                        // gets one screen height per page, for example 4 pages at 1800 px give a
                        // 7200 px container.
                        if (p.isLongPage()) {
                            final RelativeLayout.LayoutParams fullPageParams = new RelativeLayout.LayoutParams((int) this.width, (int) Math.round(p.getHeight() * this.scale));
                            mContainer.setLayoutParams(fullPageParams);
                        } else {
                            mContainer.setLayoutParams(new RelativeLayout.LayoutParams((int) this.width, (int) (articlePages.size() * this.height)));
                        }

                    // Starts from the position stored for article key 0; an out-of-range position
                    // skips rendering but the item is still marked preloaded.
                    int currentpage = articlemap.get(0);
                    if (currentpage < articlePages.size()) {
                        TWXPage currentPageObject = articlePages.get(currentpage);
                        renderPageFromView(currentpage, currentPageObject, 0);
                        }

                        this.isPreloaded = true;
                    if (doAutoPlay) {
                        startAutoPlay();
                            }
                        } else {
                    failedProcessingContentItem(context.getResources().getString(R.string.error_no_content_available));
                        }
                    }
                } catch (Exception e) {
                TWXLogger.error(e.toString());
                failedProcessingContentItem(context.getResources().getString(R.string.error_no_content_available));
                }
            }

        @Override
    public void scrollToPage(int pageNumber) {
            // With a paged view in place the jump happens now; otherwise the index is kept for
            // renderPageFromView, which has no effect for a long page.
            if (articleScrollview!=null) {
                articleScrollview.gotoPage(pageNumber);
            }
            else
            {
            this.requestedPageIndex = pageNumber;
                }
            }

    /**
     * Builds the matching scroll view on the first call and reuses it afterwards; tag is the page
     * index inside the article and articleNumber is passed only when the paged view is created.
     */
    private void renderPageFromView(int tag, TWXPage page, int articleNumber) {

        if (page != null) {
            if (page.isLongPage()) {
                currentArticleType = "long";

                if (longpageScrollview == null) {
                    longpageScrollview = new TWXLongpageScrollview(this.context, page, this, publicationsettings);
                    mContainer.addView(longpageScrollview);
                    }
                    // The long-page view is rendered on every call, including when it already
                    // existed.
                    longpageScrollview.render();
            } else {

                if (articleScrollview == null) {
                    ArrayList<TWXPage> articlePages = TWXUtil.getCorrectPages(this.article, isPortrait);
                    articleScrollview = new TWXArticleScrollview(context,articleNumber, articlePages, height, publicationsettings.isScrollEnabled(), this);
                    mContainer.addView(articleScrollview);
                }

                // Renders the page, moves the view to it, and then applies any positive index
                // stored earlier by scrollToPage.
                articleScrollview.renderPage(tag, null);
                articleScrollview.movetoPage(tag);
                if (requestedPageIndex>0) {
                    articleScrollview.gotoPage((int)requestedPageIndex);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        String tag = "";
        // Only String tags are read; any other tag leaves tag empty, so the click is ignored.
        if (v.getTag().getClass() == String.class) {
            tag = (String) v.getTag();
        }

        if (tag.equals("closeview"))
        {
            // Closing an overlay hands scrolling back to whichever scroll view is active, and then
            // re-enables paging on the outer pager found by its view id.
            closeWebOverlay(v);
            if (longpageScrollview != null) {
                longpageScrollview.scrollable = true;
            }
            else if (articleScrollview!=null) {
                articleScrollview.resetScrollEnabled();
            }

            TWXDetailScrollView twxDetailScrollView = getActivity().findViewById(R.id.my_viewpager);
            if(twxDetailScrollView!=null)
                twxDetailScrollView.resetPagingEnabled();
            }
    }

    public void closeWebOverlay(View v) {
        // The clicked view sits inside an overlay wrapper whose parent is the layout searched
        // here; the first TWXUIWeboverlay child found in that layout is cleaned up before the
        // wrapper is removed.
        RelativeLayout rl = (RelativeLayout) v.getParent().getParent();
        if (rl != null) {
            for (int i = 0; i < rl.getChildCount(); i++) {
                View childView = rl.getChildAt(i);
                if (childView instanceof TWXUIWeboverlay)
                {
                    TWXUIWeboverlay webOverlay  = (TWXUIWeboverlay) childView;
                    webOverlay.cleanup();
                    break;
                }
            }
            rl.removeView((View)v.getParent());
        }

        // The orientation lock is lifted only when the publication allows both orientations.
        if (publicationsettings.getBothOrientations().equals("both")) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        isWeboverlayShown = false;
        // Autoplay resumes after the overlay closes, subject to the isPreloaded gate in
        // startAutoPlay.
        startAutoPlay();
    }

    /**
     * Returns the long page's interactiveContainer field or the container of the paged view's
     * current page, and null while neither scroll view exists.
     */
    public RelativeLayout getInteractiveContainer() {
        ScrollView scrollview = getScrollView();

        if (scrollview == null) {
            return null;
        } else {
            RelativeLayout layout;
            if (scrollview instanceof  TWXLongpageScrollview) {
                TWXLongpageScrollview lp = (TWXLongpageScrollview) scrollview;
                layout = lp.interactiveContainer;
            }
            else
            {
                TWXArticleScrollview as = (TWXArticleScrollview) scrollview;
                layout = as.getCurrentInteractiveContainer();
            }
            return  layout;
        }
    }

    public TWXArticle getCurrentArticle() {
        return this.article;
    }

    public TWXPage getCurrentPageObject() {
        final TWXArticle article = getCurrentArticle();

        if (article == null) {
            return null;
        } else {
            // When the stored position is outside the page list, the error is logged and a blank
            // TWXPage is returned, so callers get null only when no article is loaded.
            ArrayList<TWXPage> thepages = TWXUtil.getCorrectPages(article, isPortrait);
            TWXPage page = new TWXPage();
            try {
                page = thepages.get(getCurrentPagePosition());
            }catch (Exception e)
            {
                TWXLogger.error("Error getting the pages for the current article");
            }
            return page;
        }
    }

    /**
     * Passes the movie id to the container of whichever scroll view is active; any other container
     * type is ignored.
     */
    public void stopMovieBecauseSoundStarted(int movieId) {
        RelativeLayout rl = getInteractiveContainer();
        if (rl instanceof TWXPageInteractiveContent) {
            TWXPageInteractiveContent ic = (TWXPageInteractiveContent) rl;
            ic.stopMovieBecauseSoundStarted(movieId);
        }
        else if (rl instanceof TWXLongpageInteractiveContainer) {
            TWXLongpageInteractiveContainer ic = (TWXLongpageInteractiveContainer) rl;
            ic.stopMovieBecauseSoundStarted(movieId);
        }

    }

    /**
     * showTopbar starts true and each checker sets it to false on a hit, so the checks run in the
     * order buttons, movies, sounds, multistates and stop at the first one that handles the tap;
     * if none does, the navigation tools are toggled.
     */
    public void tapCheck(double x, double y) {
        TWXPage p = getCurrentPageObject();
        if (p!=null) {
            this.showTopbar = true;
            // While a multistate is full screen, page elements are not tested and the navigation
            // tools are not toggled.
            if (!this.isMultistateFullscreen) {
                checkForButtons(p, (int) x, (int) y);
                if (this.showTopbar) {
                    checkForMovies(x, y, p);
                }
                if (this.showTopbar) {
                    checkForSounds(p, (int) x, (int) y);
                }
                if (this.showTopbar) {
                    checkForMultistates((int) x, (int) y, p);
                }
            }

            if (this.showTopbar && !this.isMultistateFullscreen) {
                onDetailPageToggleNavigationTools();
            }
        }
    }


    /**
     * Same first-hit chain as tapCheck but for a scrollable's content, without multistates; it
     * returns true when a button, movie or sound consumed the tap.
     */
    public boolean tapCheckScrollable(TWXScrollable s, RelativeLayout childContainer, int x, int y) {
        this.interactionTriggerAfterTap = false;

        checkForButtonsInScrollable(s, x, y, childContainer);

        if (!this.interactionTriggerAfterTap) {
            checkForMoviesInScrollable(s, x, y, childContainer);
        }

        if (!this.interactionTriggerAfterTap) {
            checkForSoundsInScrollable(s, x, y);
        }
        return this.interactionTriggerAfterTap;
    }

    /**
     * Each rectangle is mapped to pixels as offset plus XML coordinate times scale, for example
     * button x 100 with scale 1.40625 and offsetX 0 starts at 140.6 px, and y 200 with offsetY 180
     * starts at 461.25 px.
     */
    private void checkForButtons(TWXPage p, int x, int y) {
        for (int j = 0; j < p.getButtons().size(); j++) {
            if (this.showTopbar) {
                TWXButton button = p.getButtons().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (offsetX + (button.getX() * scale)), offsetY + (button.getY() * scale), (button.getH() * scale), (button.getW() * scale))) {

                    // A button with a normal-state image also toggles its on-screen view, which is
                    // found by that image name used as a tag.
                    if (!button.getNormal().equals("")) {
                        RelativeLayout interactiveContainer = getInteractiveContainer();
                        if (interactiveContainer!=null) {
                            TWXUIButton uiButton = interactiveContainer.findViewWithTag(button.getNormal());
                            if (uiButton != null) {
                                uiButton.toggle();
                            }
                        }
                    }
                    // The page is passed as the action holder with identifier 0; clearing
                    // showTopbar makes the remaining loop iterations skip every other button.
                    this.doActions(button, p, 0);
                    this.showTopbar = false;
                }
            }
        }
    }

    private void checkForButtonsInScrollable(TWXScrollable scrollable, int x, int y, RelativeLayout childContainer) {
        for (int j = 0; j < scrollable.getButtons().size(); j++) {

            if (!this.interactionTriggerAfterTap) {
                TWXButton button = scrollable.getButtons().get(j);
                // No page offset is added because tap coordinates here are relative to the
                // scrollable's child container, only scaled from XML units.
                if (TWXUtil.tapAreaCheck(x, y, (button.getX() * scale), (button.getY() * scale), (button.getH() * scale), (button.getW() * scale))) {

                    if (!button.getNormal().equals("")) {
                        TWXUIButton uiButton = childContainer.findViewWithTag(button.getNormal());
                        if (uiButton != null) {
                            uiButton.toggle();
                        }
                    }

                    // Here the scrollable, not the page, is the holder handed to the actions.
                    this.doActions(button, scrollable, 0);
                    this.interactionTriggerAfterTap = true;
                }
            }
        }
    }

    private void checkForSounds(TWXPage p, int x, int y) {
        for (int j = 0; j < p.getSounds().size(); j++) {

            if (this.showTopbar) {
                TWXSound sound = p.getSounds().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (offsetX + sound.getX() * scale), offsetY + sound.getY() * scale, sound.getH() * scale, sound.getW() * scale)) {
                    // The sound is created with identifier 0, and the first hit ends the chain
                    // through showTopbar.
                    TWXUISound.createAudio(this, sound, 0);
                    this.showTopbar = false;
                }
            }
        }
    }

    private void checkForSoundsInScrollable(TWXScrollable s, int x, int y) {
        for (int j = 0; j < s.getSounds().size(); j++) {

            if (!this.interactionTriggerAfterTap) {
                TWXSound sound = s.getSounds().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (sound.getX() * scale), (sound.getY() * scale), sound.getH() * scale, sound.getW() * scale)) {
                    TWXUISound.createAudio(this, sound, 0);
                    this.interactionTriggerAfterTap = true;
                }
            }
        }
    }

    private void checkForMovies(double x, double y, TWXPage p) {
        ArrayList<TWXMovie> movies = p.getMovies();
        for (TWXMovie m : movies) {
            if (this.showTopbar) {
                double moviex = m.getX();
                double moviey = m.getY();
                double moview = m.getW();
                double movieh = m.getH();
                // The movie rectangle is mapped to pixels the same way as buttons, with offset
                // plus XML coordinate times scale.
                if (TWXUtil.tapAreaCheck(x, y, (offsetX + (scale * moviex)), offsetY + (scale * moviey), (movieh * scale), (moview * scale))) {
                        this.showTopbar = false;
                    // Calls stopMovieBecauseSoundStarted on the current container with the tapped
                    // movie's id, then starts the movie area tagged "movie" plus that id.
                    RelativeLayout rl = getInteractiveContainer();
                    if (rl instanceof TWXPageInteractiveContent)
                        ((TWXPageInteractiveContent)rl).stopMovieBecauseSoundStarted(m.getId());
                    else if (rl instanceof TWXLongpageInteractiveContainer)
                        ((TWXLongpageInteractiveContainer)rl).stopMovieBecauseSoundStarted(m.getId());

                    TWXMovieArea movieArea;
                    movieArea = this.getInteractiveContainer().findViewWithTag("movie" + m.getId());
                    movieArea.startMovie();
                }
            }
        }

    }

    private void checkForMoviesInScrollable(TWXScrollable scrollable, int x, int y, RelativeLayout childContainer) {


        for (int j = 0; j < scrollable.getMovies().size(); j++) {
            if (!this.interactionTriggerAfterTap) {
                TWXMovie movie = scrollable.getMovies().get(j);
                if (TWXUtil.tapAreaCheck(x, y, (movie.getX() * scale), (movie.getY() * scale), (movie.getH() * scale), (movie.getW() * scale))) {

                    RelativeLayout rl = getInteractiveContainer();
                    if (rl instanceof TWXPageInteractiveContent)
                        ((TWXPageInteractiveContent)rl).stopMovieBecauseSoundStarted(movie.getId());
                    else if (rl instanceof TWXLongpageInteractiveContainer)
                        ((TWXLongpageInteractiveContainer)rl).stopMovieBecauseSoundStarted(movie.getId());

                    TWXMovieArea movieArea;
                    // The scrollable's view is looked up in the current page container by the tag
                    // "scrollable" plus its file; both view types keep an interactiveContainer
                    // that holds the movie area tagged "movie" plus the movie id.
                    ScrollView sv = this.getInteractiveContainer().findViewWithTag("scrollable" + scrollable.getFile());
                    if (sv != null) {
                        if (sv instanceof TWXScrollableView) {
                            TWXScrollableView scrollableView = (TWXScrollableView)sv;
                            movieArea = scrollableView.interactiveContainer.findViewWithTag("movie" + movie.getId());
                            movieArea.startMovie();
                        }
                        else if (sv instanceof TWXScrollableZoomView) {
                            TWXScrollableZoomView scrollableView = (TWXScrollableZoomView)sv;
                            movieArea = scrollableView.interactiveContainer.findViewWithTag("movie" + movie.getId());
                            movieArea.startMovie();
                        }

                    }
                }
            }

        }

    }

    private void checkForMultistates(double x, double y, TWXPage p) {
        ArrayList<TWXMultistate> multistates = p.getMultistates();
        for (TWXMultistate m : multistates) {
            if (this.showTopbar) {
                    RelativeLayout interactiveContainer = getInteractiveContainer();
                    if (interactiveContainer!=null) {
                        // The flipper is found by a view id equal to the multistate id; its
                        // tapCheck receives the tap relative to the multistate's top-left corner,
                        // for example tap x 500 with offsetX 0, m.x 100 and scale 1.40625 gives
                        // 359.
                        TWXMultistateViewFlipper vf = interactiveContainer.findViewById(m.getId());
                        if (vf != null) {
                            // A true result from the flipper means it consumed the tap, which
                            // clears showTopbar and stops any further multistate checks.
                            this.showTopbar = !vf.tapCheck((int) (x - offsetX - (m.getX() * scale)), (int) (y - offsetY - (m.getY() * scale)));

                    }
                }
            }
        }

    }

    /**
     * The shared static player is released and replaced by a new MediaPlayer, so
     * TWXUISound.audiostream is not left null; the current sound reference is cleared as well.
     */
    public void stopCurrentAudio() {
        if (TWXUISound.audiostream != null) {
            TWXUISound.audiostream.release();
            TWXUISound.audiostream = new MediaPlayer();
            TWXUISound.mSound = null;
        }
    }

    public void startAutoPlay() {
        // The flag is set even before loading ends, so startLoading can start autoplay once the
        // page is ready; both scroll views are triggered when both exist.
        doAutoPlay = true;
        if (isPreloaded) {
            if (articleScrollview != null)
                articleScrollview.runAutoPlay();
            if (longpageScrollview != null)
                longpageScrollview.runAutoPlay();
        }
    }

    /**
     * Leaves doAutoPlay unchanged, so a later startLoading can still start autoplay again.
     */
    public void stopAutoPlay() {
        if (isPreloaded) {
            if (articleScrollview != null)
                articleScrollview.stopAutoPlay();
            if (longpageScrollview != null)
                longpageScrollview.stopAutoPlay();
        }
    }

    // Runs every action attached to the button
    public void doActions(TWXButton btn, Object holder, int identifier) {
        // A null button does nothing; each action is handed to a new TWXUIAction together with
        // this fragment, the holder (page or scrollable) and the identifier, and the object is not
        // kept afterwards.
        if (btn != null) {
            for (TWXAction action : btn.getActions()) {
                new TWXUIAction(this, action, holder, identifier);
            }
        }
    }

    /** Loads a url in the Android browser or in a webview.
     */
    public void doWeblink(String url) {
        try {

            // PDF links are handled before the URL is rewritten for the webview, with spaces
            // encoded as %20.
            if (url.endsWith(".pdf")) {
                TWXPdfUtil.handlePdf(this, url.replace(" ", "%20"));
            } else {

                // After TWXFile rewrites the URL using the article file, the checks run in order:
                // mail, phone, external-browser marker, special links recognised by TWXLinkUtil,
                // Facebook schemes, and then the general navigation.
                url = TWXFile.getWebviewUrl(url, articleFile);

                if (url.startsWith("mailto:")) {
                    TWXNavigator.navigateToEmailSheet(Uri.parse(url), getContext());
                } else if (url.startsWith("tel:") || url.startsWith("callto:")) {
                    TWXNavigator.navigateToCall(getContext(), url);
                } else if (url.contains(TWXUIWebview.EXTERNAL_BROWSER_STRING)) {
                    TWXNavigator.navigateToURL(Uri.parse(url), this.contentItem.getProject(), getContext());
                } else if (TWXLinkUtil.detectLink(this, url)) {
                    TWXLogger.warn("Special tp link detected : " + url);
                } else {

                    try {
                        // Facebook links are handed to the native app
                        Uri uri = Uri.parse(url);
                        // A URL without a scheme makes getScheme return null, which throws here;
                        // the inner catch logs it and the URL continues to the connection check.
                        if (uri.getScheme().equals("fb") || uri.getScheme().equals("facebook")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return;
                        }

                    } catch (Exception e) {
                        TWXLogger.error(e.toString());

                    }
                    // Check if a connection is needed for this url
                    if (connectionNeededUrl(url)) {
                        // Network-bound URLs open only when a connection exists; otherwise a
                        // dialog is shown and nothing is navigated.
                        if (!TWXUtil.hasNetworkConnection(getContext())) {
                            showNoConnectionDialog();
                        } else {
                            TWXNavigator.navigateToURL(Uri.parse(url), this.contentItem.getProject(), context);
                        }
                    } else {
                        TWXNavigator.navigateToURL(Uri.parse(url), this.contentItem.getProject(), context);
                    }
                }
            }

        } catch (Exception e) {
            TWXLogger.error("Failed to load URL: " + url);
            TWXAlerter.showError(R.string.error_failed_loading_weblink, getContext());
        }
    }

    /**
     * Checks whether the url needs a network connection.
     */
    public boolean connectionNeededUrl(String newUrl) {
        // The "http" prefix also matches "https" URLs; a "file:" URL returns false unless it
        // contains the widget marker.
        return newUrl.startsWith("http") || newUrl.contains("com.allalin.widget");
    }

    /**
     * Shows a dialog telling that there is no internet connection.
     */
    public void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog cannot be dismissed by tapping outside; the OK button only closes it.
        builder.setMessage(R.string.error_no_internet_connection).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void checkForTpPagelink(String url) {
        // Hands the URL to the inherited onLoadURL unchanged.
        this.onLoadURL(url);
    }

    public ScrollView getScrollView() {
        // When both scroll views exist, the long-page view is returned.
        if (longpageScrollview!=null)
            return longpageScrollview;
        return articleScrollview;
    }

    /**
     * Sizes a view to w by h and places its top-left corner at (x, y) through the left and top
     * margins.
     */
    public RelativeLayout.LayoutParams getRelativeParam(int x, int y, int w, int h, boolean defaultPage) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x, y, 0, 0);

        return params;
    }

    /**
     * calculateScale divides the screen size by these XML dimensions, so they must be set before
     * calculateScaleAndOffset runs.
     */
    public void setDimensions(int w, int h) {
        this.xmlWidth = w;
        this.xmlHeight = h;
    }

    public void setOrientationAndWidthHeight(FragmentActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int wPix = dm.widthPixels;
        int hPix = dm.heightPixels;

        // A square screen counts as portrait; the usable height excludes the status bar, converted
        // to pixels.
        this.isPortrait = wPix <= hPix;

        this.width = wPix;
        this.height = hPix - TWXPixelKit.scaledPixel(TWXDeviceKit.getStatusBarHeight(context), context);

    }

    public void calculateScaleAndOffset() {
        // Scale is computed first because both offset methods multiply by it.
        calculateScale();
        if (isPortrait) {
            calculateOffSetPortrait();
        } else {
            calculateOffSetLandscape();
        }
    }

    /**
     * Fits the page inside the screen by taking the smaller ratio; in portrait the XML width and
     * height are swapped, for example a 1080x1800 screen against 1024x768 XML with no correction
     * gives min(1800/1024, 1080/768) = 1.40625.
     */
    private void calculateScale() {
        this.screenDensity = getResources().getDisplayMetrics().density;
        double horizontalScale;
        double verticalScale;
        if (isPortrait) {
            horizontalScale = this.width / this.xmlHeight;
            verticalScale = this.height / (this.xmlWidth - getXmlCorrection());
            this.scale = Math.min(verticalScale, horizontalScale);
        } else {
            horizontalScale = this.width / this.xmlWidth;
            verticalScale = this.height / (this.xmlHeight - getXmlCorrection());
            this.scale = Math.min(verticalScale, horizontalScale);
        }
    }

    public int getScreenWidth(Context context)
    {
        return  TWXDeviceKit.getScreenWidth(context);
    }

    public int getScreenHeight(Context context)
    {
        return  TWXDeviceKit.getScreenHeight(context);
    }

    /**
     * Centres the scaled page and clamps at 0 when it is larger than the screen; for example a
     * 1920x1000 screen against 1024x768 XML gives scale 1.302, offsetX (1920 - 1333.3) / 2 = 293.3
     * and offsetY 0.
     */
    private void calculateOffSetLandscape() {
        double deltaw = this.width - (this.scale * this.xmlWidth);
        double deltah = this.height - (this.scale * (this.xmlHeight - getXmlCorrection()));
        this.offsetX = deltaw < 0 ? 0 : deltaw / 2;
        this.offsetY = deltah < 0 ? 0 : deltah / 2;
    }

    /**
     * Portrait counterpart with the XML axes swapped; in the 1080x1800 example, offsetX is 0 and
     * offsetY is (1800 - 1440) / 2 = 180.
     */
    private void calculateOffSetPortrait() {
        double deltaw = this.width - (this.scale * this.xmlHeight);
        double deltah = this.height - (this.scale * (this.xmlWidth - getXmlCorrection()));
        this.offsetX = deltaw < 0 ? 0 : deltaw / 2;
        this.offsetY = deltah < 0 ? 0 : deltah / 2;
    }

    /**
     * XML units subtracted from the vertical XML size before fitting: 20 for 1024x768 publications
     * that show the status bar, 0 for the three listed sizes, for 1024x768 without a status bar
     * and for an unknown type, and 48 for any other known type.
     */
    public int getXmlCorrection() {
        int DEFAULT_STATUSBAR_HEIGHT = 20;
        int DEFAULT_SYSTEMBAR_HEIGHT = 48;

        TWXPublicationUtil.XmlTypes xmlType = TWXPublicationUtil.getPublicationXmlType(publicationsettings.getPublicationXml());
        if (xmlType != null) {
            if (xmlType.getName().equalsIgnoreCase("1024x768")) {
                boolean showStatusBar = false;
                // A failure while reading the status-bar setting is logged and treated as false,
                // so the correction becomes 0.
                try {
                    showStatusBar = this.publicationsettings.isShowStatusBar();
                } catch (Exception e) {
                    TWXLogger.error("Failed to get isShowStatusBar", e);
                }

                if (showStatusBar) {
                    return DEFAULT_STATUSBAR_HEIGHT;
                } else {
                    return 0;
                }
            } else if (xmlType.getName().equalsIgnoreCase("568x320")
                    || xmlType.getName().equalsIgnoreCase("667x375")
                    || xmlType.getName().equalsIgnoreCase("736x414")) {
                return 0;
            } else {
                return DEFAULT_SYSTEMBAR_HEIGHT;
            }

        } else {
            return 0;
        }
    }

    public void previousArticle() {
        // Moves to another article by sending a special URL through the page delegate instead of
        // changing pages here.
        this.getPageDelegate().onLoadURL("tp-previous-article://show");
    }

    public void nextArticle() {
        this.getPageDelegate().onLoadURL("tp-next-article://show");
    }

    @Override
    public void consumeNotification(TWXNotification notification) {
        // Notifications for other items are ignored; progress info is parsed as an integer,
        // completion loads the article from disk, and failure shows the info text as the error
        // message.
        if (notification.getItemId().equals(this.contentItem.getId())) {
            if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
                didUpdateProgress(Integer.parseInt(notification.getInfo()));
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
                makeEmptyForContent();
                startLoading();
            } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
                failedProcessingContentItem(notification.getInfo());
            }
        }
    }

}
