package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTimerKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.TOC.TWXTOCMenuAdapter;
import com.allalin.twixlreader.views.TOC.TWXTOCMenuItem;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.TWXDetailPageDelegate;
import com.allalin.twixlreader.views.detail.TWXDetailPageMovie;
import com.allalin.twixlreader.views.detail.TWXDetailScrollView;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import needle.Needle;

public final class TWXDetailCollectionActivity extends TWXBaseActivity implements TWXTOCMenuAdapter.MenuItemSelectedListener, ViewPager.OnPageChangeListener, Observer, TWXDetailPageDelegate {

    /**
     * In this activity we'll render the items from a collection as a detail collection, allowing
     * swiping left/right and showing the detail of one item, instead of a list

     * Receives as arguments: collection id and content item id to load (optional)
     */

    // Intent passed values
    private boolean isRootCollection;
    private TWXCollection collection;
    private TWXContentItem initialContentItem;      // A content item we should open when the activity starts

    // UI Layout
    private RelativeLayout container;
    private TWXDetailScrollView twxDetailScrollView;
    private TWXErrorWithButtonView emptyView;
    private RecyclerView menuListview;
    private TWXTOCMenuAdapter tocMenuAdapter;

    // Content
    RealmResults<TWXContentItem> items;             // All items which are set to detail, so a user can swipe through these items
    RealmResults<TWXContentItem> tocItems;          // All items which contain a TOC title (which we'll show in the menu)

    // Other
    private Context context;
    /**
     * This tracks the settled pager position. It is changed only in onPageScrolled and
     * scrollToArticle.
     */
    private int currentIndex = 0;
    /**
     * These flags are reset each time the pager settles, so each neighbour is rendered at most
     * once per visit.
     */
    private boolean leftItemRendered = false;
    private boolean rightItemRendered = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set. Overlay mode lets the
        // pages draw under the action bar.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        TWXTimerKit.startTimer();
        context = this;

        // Store arguments we receive here, we have a collection id and an optional
        // content item id (which we'll need to load instead of the first one)
        Intent myIntent = getIntent();
        final String collectionId = myIntent.getStringExtra("collectionId");
        final String contentItemId = myIntent.getStringExtra("contentItemId");

        // Store the collection, and check what to initially render first
        collection = TWXContentRepository.collectionById(collectionId, context);
        // This is stored once, so reloadData keeps following the project's root collection even if
        // a reload returns a different root collection object.
        isRootCollection = collection.isRoot();
        if (!TextUtils.isEmpty(contentItemId)) {
            initialContentItem = TWXContentRepository.contentItemById(contentItemId, context);
        }

        // Set up the actionbar / title
        setBarTitle(collection.getTitle());                 // Set the title
        configureWithProjectId(collection.getProjectId());  // Set colors using the project id

        // Render ViewPager
        final TWXCollectionStyle style = collection.getCollectionStyle();
        container = new RelativeLayout(context);
        twxDetailScrollView = new TWXDetailScrollView(context, contentItemId);
        twxDetailScrollView.setId(R.id.my_viewpager);
        twxDetailScrollView.addOnPageChangeListener(this);
        twxDetailScrollView.setPageDelegate(this);

        // Without a style, the pager keeps its default background, paging and scrollbar settings.
        if (style != null) {
            twxDetailScrollView.setBackgroundColor(TWXColorKit.parseColor(style.getBackgroundColor()));
            twxDetailScrollView.setPagingEnabled(collection.getCollectionStyle().getAllowSwipingInDetailView());     // Can disable horizontal paging
            twxDetailScrollView.setDefaultPagingEnabled(collection.getCollectionStyle().getAllowSwipingInDetailView());
            twxDetailScrollView.setHorizontalScrollBarEnabled(collection.getCollectionStyle().getShowScrollbars());
        }
        twxDetailScrollView.setVerticalScrollBarEnabled(false);

        // Add the ViewPager, filling the whole container
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        twxDetailScrollView.setLayoutParams(lParams);
        container.addView(twxDetailScrollView);
        setContentView(container, lParams);

        // Create our emptyview, we'll show this if there are no items to show
        emptyView = new TWXErrorWithButtonView(TWXDetailCollectionActivity.this, R.string.error_view_nothing_here, R.string.error_view_no_articles_in_collection, R.string.error_view_refresh, new TWXCallback() {
            // The refresh button always reloads, whatever the next reload date is.
            @Override public void callback() { forceFullReload(); }
        });

        // Re-load if needed
        if (collection.isRoot() && collection.getOpenCollectionAs().equals("detail")) {
            fullReload(true);
        } else {
            reloadData();
        }

        // Create our TOC menu
        menuListview = new RecyclerView(context);
        // On phones the TOC menu takes the full width. On other devices it is 380 scaled pixels
        // wide.
        int menuWidth = TWXDeviceKit.isPhone(context) ? ViewGroup.LayoutParams.MATCH_PARENT : TWXPixelKit.scaledPixel(380, context);
        RelativeLayout.LayoutParams listViewParams =  new RelativeLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin of one action bar height keeps the menu below the overlaid bar.
        TWXPixelKit.setScaledMargins(listViewParams, 0, TWXDeviceKit.getActionBarHeight(context), 0, 0, context);
        listViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuListview.setVisibility(View.INVISIBLE);
        menuListview.setLayoutParams(listViewParams);
        menuListview.setLayoutManager(new LinearLayoutManager(this));
        menuListview.setItemAnimator(new DefaultItemAnimator());
        tocMenuAdapter = new TWXTOCMenuAdapter(this);
        menuListview.setAdapter(tocMenuAdapter);

        // TOC colors
        TWXProject project = TWXContentRepository.projectById(collection.getProjectId(), context);
        int backgroundColor = TWXColorKit.parseColor(project.getNavBarBackgroundColor());
        int foregroundColor = TWXColorKit.parseColor(project.getNavBarForegroundColor());
        menuListview.setBackgroundColor(backgroundColor);
        tocMenuAdapter.setForegroundColor(foregroundColor);

        // Finish setting up the TOC
        container.addView(menuListview);
        tocMenuAdapter.setMenuItems(getMenuItems(), this);

        // Render our initial content item
        if (items != null && items.size() > 0) {
            if (initialContentItem == null) {
                initialContentItem = items.get(0);
            }
            // Page 0 opens each item at its first page.
            moveToContentItem(initialContentItem, 0);
        }

        // Listen for notifications
        TWXObservableObject.getInstance().addObserver(this);

        // Track in analytics as well
        TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(collection.getProjectId());
        TWXAnalytics.sharedAnalytics(context).trackCollectionIdView(collection.getId(), TWXAppConstants.kCollectionViewModeDetail);
        TWXTimerKit.printElapsed("Detail collection view startup", context);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onStop stopped the notifications, so coming back listens again (a second add is ignored)
        TWXObservableObject.getInstance().addObserver(this);

        // Refresh the view for the current item (hide/show the navigation tools, start any autoplay)
        configureForCurrentItem();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Remove observer
        TWXObservableObject.getInstance().deleteObserver(this);
    }

    @Override
    public void menuItemSelected(String menuItem, int position) {
        // The position indexes the TOC rows (tocItems). The adapter gets the target id too, in
        // case the fragment for that item doesn't exist yet.
        twxDetailScrollView.adapter.initialContentItemId = tocItems.get(position).getId();
        moveToContentItem(tocItems.get(position), 0);
        menuListview.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The settings button only appears in plain apps whose root collection opens as detail.
        if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain) {

            if (collection.isRoot() && collection.getOpenCollectionAs().equalsIgnoreCase("detail")) {
                installSettingsButton(menu, collection.getProject());
            }
        }

        // While a background load runs, a loading indicator takes the place of the reviewer reload
        // button.
        if (isLoadingBackground) {
            installLoadingButton(menu, null);
        } else {

            // Reviewer
            if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
                installReloadButton(menu, collection.getProject());
            }
        }

        // Show the share button, but only if we're not locked
        if (!paywallVisible) {
            installShareButton(menu, collection);

            // Show the TOC button
            installTocButton(menu, collection);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the currently shown content item along
        TWXContentItem contentItem = getCurrentContentItem();
        return TWXActivityKit.onOptionsItemSelected(this, item, collection.getProjectId(), contentItem != null ? contentItem.getId() : null);
    }

    // Catch notifications here (this is triggered by TWXObservableObject objects)
    @Override
    public void update(Observable observable, final Object data) {

        // Switch to the main thread so we can update the UI
        Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {

                twxDetailScrollView.sendNotification((TWXNotification) data);
            }
        });
    }

    public void forceFullReload() {

        // Request a full reload, ignores the next_reload date
        collection.getProject().setNextFullReload(null, context);
        fullReload(true);
    }

    public void forceFullReloadFromButton() {

        collection.getProject().setNextFullReload(null, context);
        fullReload(true);
    }

    // Reload the project, unless the next reload date is still in the future
    private void fullReload(final boolean showMessage) {

        TWXProject project = collection.getProject();
        // A null next reload date means a reload is due now. Clearing it is how the force-reload
        // paths skip the wait.
        if (project.getNextFullReload() != null && TWXDateKit.twxIsInTheFuture(project.getNextFullReload())) {

            // No reload needed for this moment
            TWXLogger.info("Collection doesn't need reload, next reload at " + project.getNextFullReload().toString());
            reloadData();
        } else {

            // Tell the user we're reloading
            TWXProgressHUD.showMessage(translate(R.string.loading), context);
            final String projectId = project.getId();
            TWXApplicationAPITask.reloadProject(project.getId(), context, new TWXCallbackCompletion() {
                @Override
                public void complete(final String error) {

                    // Success mode or error mode, we should reset the next_reload value so we don't keep reloading this
                    final TWXProject project = TWXContentRepository.projectById(projectId, context);
                    // The one-argument overload sets a new next reload date. It runs after both
                    // success and error, so a failing reload isn't retried immediately.
                    project.setNextFullReload(context);

                    // Load this if there wasn't an error
                    if (error == null) {
                        reloadData();
                    } else {
                        TWXAlerter.showError(error, context);
                        // The stored content is shown after a failed reload too
                        reloadData();
                    }
                }
            });
        }
    }

    private void reloadData() {

        // Check if this collection still applies, it might have changed or updated in the collection reloading process
        if (isRootCollection) {
            collection = TWXContentRepository.rootCollectionForProjectId(collection.getProjectId(), context);
        } else {
            collection = TWXContentRepository.collectionById(collection.getId(), context);
        }

        // Set the bar title
        setBarTitle(collection.getTitle());
        configureWithProjectId(collection.getProjectId());

        // The collection can change after a reload, so configure the empty view with the collection object again
        emptyView.configureWithCollection(collection, context);

        // Re-render to the browser as well if we need to, in this case we need
        // to navigate to our target collection again
        if (!collection.getOpenCollectionAs().equals(collection.getPreviousOpenCollectionAs())) {

            Realm realm = TWXContentRepository.getRealm(this);
            // Realm objects can only be modified inside a write transaction.
            realm.beginTransaction();
            collection.setPreviousOpenCollectionAs(collection.getOpenCollectionAs());
            realm.commitTransaction();

            TWXProgressHUD.dismiss();

            // Navigate to a new view controller
            TWXNavigator.navigateToViewControllerForCollection(collection, null, context);

            // And kill this activity
            finish();

        } else {

            // Reload data (which content items to show, this might have changed in the reload process)
            items = TWXContentRepository.allDetailContentItemsForCollectionId(collection.getId(), context);
            tocItems = TWXContentRepository.allTocContentItemsForCollectionId(collection.getId(), context);

            // Handle showing options menu items as well
            supportInvalidateOptionsMenu();

            // Reset our viewpager items
            twxDetailScrollView.reloadData(getSupportFragmentManager(), items);
            showEmptyViewIfNeeded(items.size(), twxDetailScrollView, emptyView);

            // Show the toolbar while the empty view is shown
            if (emptyView.getParent() != null) {
                onDetailPageShowNavigationTools();
            }

            // Refresh the TOC menu
            if (tocMenuAdapter != null) {
                tocMenuAdapter.setMenuItems(getMenuItems(), this);
            }

            // Preload the collection in the background
            final String collectionId = collection.getId();
            // Only the id is handed to the background thread, because Realm objects are confined
            // to the thread that read them.
            Needle.onBackgroundThread().execute(new Runnable() {
                @Override public void run() { TWXContentRepository.preloadCollectionId(collectionId, context); }
            });

            // Should we show the paywall as well?
            if (!collection.isPurchased(context)) {
                actionShowPaywall(false);
            } else if (collection.isRequiresEntitlements() && !collection.getProject().hasEntitlementToken()) {
                actionShowPaywall(false);
            } else {
                actionHidePaywall();
            }

            // Remove the progress view
            TWXProgressHUD.dismiss();
        }
    }

    private void actionShowPaywall(boolean allowClose) {
        if (collection.getOpenCollectionAs().equalsIgnoreCase("detail")) {

            // Show the paywall for this collection
            paywallView.configureWithCollection(collection, allowClose, new TWXCallbackCompletion() {
                @Override
                public void complete(String error) {

                    // Close paywall
                    paywallVisible = false;
                    container.removeView(paywallView);

                    // Refresh the view for the current item
                    configureForCurrentItem();

                    // Request a reload, reloading content + new paywall data
                    collection.getProject().setNextFullReload(null, context);
                    fullReload(true);
                }
            });

            // Add the paywall on top of everything if we didn't do that yet
            if (paywallView.getParent() == null) {

                // When the paywall is shown, we also show the toolbar
                paywallVisible = true;
                TWXActivityKit.showNavigationTools(this);
                container.addView(paywallView);
            }
        }
    }

    private void actionHidePaywall() {

        // Hiding does nothing when the paywall isn't shown. Otherwise the current item is
        // reconfigured, so articles hide the toolbar that the paywall forced on.
        if (paywallView.getParent() != null) {

            // Close paywall
            paywallVisible = false;
            container.removeView(paywallView);

            // Refresh the view for the current item
            configureForCurrentItem();
        }
    }
    
    private List<TWXTOCMenuItem> getMenuItems() {

        List<TWXTOCMenuItem> menuItems = new ArrayList<>();
        // A single TOC item yields an empty menu. Menu positions follow tocItems order.
        if (tocItems != null && tocItems.size() > 1) {      // Only show when there is more than 1 item
            for (int i = 0; i < tocItems.size(); i++) {

                TWXContentItem tocItem = tocItems.get(i);

                // Add a menu item
                String coverUrl = tocItem.getTocImageUrl();
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = tocItem.getCoverImageUrl();  // Fall back to the coverImageUrl
                }
                menuItems.add(new TWXTOCMenuItem(tocItem.getTocTitleText(), tocItem.getTocSubtitleText(), coverUrl));
            }
        }
        return menuItems;
    }

    @Nullable public TWXContentItem getCurrentContentItem() {

        // Return the content item which is currently shown, or return NULL
        if (items != null) {
            int currentItem = twxDetailScrollView.getCurrentItem();
            if (items.size() > currentItem) {
                return items.get(currentItem);
            }
        }
        return null;
    }

    @Nullable
    public TWXContentItem getContentItemByName(String contentItemName) {

        // Names are matched case-insensitively against the loaded detail items first. Anything
        // else, including an empty name, goes to the repository lookup by name or id.
        contentItemName = contentItemName.trim();

        // First try and see if we have this loaded internally (items = slimmed down list of 'detail' items)
        if (items != null && !TextUtils.isEmpty(contentItemName)) {
            for (TWXContentItem ci : items) {
                if (ci.getName().equalsIgnoreCase(contentItemName)) {
                    return ci;
                }
            }

            // If we couldn't find it here, try to load it from the repository
            return TWXContentRepository.contentItemByNameOrId(contentItemName, collection.getProjectId(), context);
        }

        // Try to load
        return TWXContentRepository.contentItemByNameOrId(contentItemName, collection.getProjectId(), context);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int position) { }

    /**
     * ViewPager reports position and offset on every scroll frame. A changed position with zero
     * pixel offset means the pager has settled on a new page, and only then is currentIndex moved
     * and the neighbour flags reset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Store the position
        if (position != currentIndex && positionOffsetPixels == 0) {

            // Settled on a new page, clean up the neighbouring pages
            currentIndex = position;

            // The neighbours of the new page are released. At the first or last page the index
            // passed here is -1 or items.size().
            twxDetailScrollView.cleanupItem(currentIndex - 1);
            twxDetailScrollView.cleanupItem(currentIndex + 1);

            rightItemRendered = false;
            leftItemRendered = false;

            // Update toolbars (hide/show)
            configureForCurrentItem();
        }

        // Prepare next/previous content items for paging
        else if (position == currentIndex && positionOffset > 0) {

            // Next page (always the right)
            if (!rightItemRendered && currentIndex < items.size() - 1) {
                rightItemRendered = true;
                twxDetailScrollView.renderItem(currentIndex + 1);
            }
        } else {

            // Previous page (always to the left), make sure it's rendered when it's being revealed
            if (!leftItemRendered && positionOffset > 0 && currentIndex > 0) {
                leftItemRendered = true;
                twxDetailScrollView.renderItem(currentIndex - 1);
            }
        }
    }

    // Update the view for the current item (title, analytics, navigation tools, autoplay)
    private void configureForCurrentItem() {

        // Any exception is logged and the remaining steps are skipped, so a bad item can't crash
        // page changes or onResume.
        try {

            // Set status and analytics code
            if (items != null && currentIndex < items.size()) {
                TWXContentItem contentItem = items.get(currentIndex);
                handleActionBarAndAnalytics(contentItem);

                // Hide the navigation tools for articles and images, show them for other content types
                String contentType = contentItem.getContentType();
                if (contentType.equalsIgnoreCase("indesign-article") || contentType.equalsIgnoreCase("image")) {
                    onDetailPageHideNavigationTools();
                } else {
                    onDetailPageShowNavigationTools();
                }

                // Set last visit date for currently visible TWXContentItem
                TWXContentRepository.updateLastVisitDateForContentItemId(contentItem.getId(), context);
            }

            // Start animation
            if (twxDetailScrollView.getDetailPage(currentIndex) instanceof TWXDetailPageMovie) {

                TWXDetailPageMovie detailMovie = (TWXDetailPageMovie)twxDetailScrollView.getDetailPage(currentIndex);
                detailMovie.startPlayingMovie();
            } else if (twxDetailScrollView.getDetailPage(currentIndex) instanceof TWXDetailPageArticle) {

                TWXDetailPageArticle detailArticle = (TWXDetailPageArticle)twxDetailScrollView.getDetailPage(currentIndex);
                detailArticle.startAutoPlay();
            }

            // Refresh the menu items in the toolbar
            supportInvalidateOptionsMenu();
        } catch (Exception e) {
            TWXLogger.error(e);
        }
    }

    // Move to a content item, in this collection or in another one
    private void moveToContentItem(TWXContentItem contentItem, int page) {

        // Handle status bar, title, color and analytics code
        if (contentItem == null) {
            return;
        }
        handleActionBarAndAnalytics(contentItem);

        // Try to switch to the correct ViewPager
        if (contentItem.getCollectionId().equals(collection.getId())) {

            // Open the article within our ViewPager, search for the correct index
            if (items != null && !items.isEmpty()) {
                // The loop doesn't stop at the first match. If an id appeared twice, each match
                // would scroll and the last one would win. An id not in items does nothing.
                for (int i = 0; i < items.size(); i++) {
                    TWXContentItem item = items.get(i);
                    if (item.getId().equals(contentItem.getId())) {

                        // Switch to this page in our viewpager
                        TWXLogger.debug("Scrolling to page: " + i);
                        scrollToArticle(i, page);
                    }
                }
            }
        } else {

            // Other collection, switch to that collection, that activity will handle which article it should open
            TWXNavigator.navigateToContentItem(contentItem, contentItem.getCollection(), context);
        }
    }

    private void handleActionBarAndAnalytics(TWXContentItem contentItem) {

        // Set actionbar title
        setBarTitle(contentItem.getTocTitleText());
        configureWithProjectId(collection.getProjectId());

        // Track in analytics as well
        TWXAnalytics.sharedAnalytics(context).trackContentItemIdView(contentItem.getId());
    }
    
    // Called from external link (via delegate)
    public void previous() {

        int index = currentIndex - 1;
        scrollToArticle(index);
    }

    public void next() {

        int index = currentIndex + 1;
        scrollToArticle(index);
    }

    public void first() {

        scrollToFirstArticle();
    }

    public void last() {

        scrollToLastArticle();
    }
    
    // Scroll to specific article
    private void scrollToFirstArticle() {

        scrollToArticle(0);
    }

    private void scrollToLastArticle() {

        scrollToArticle(this.items.size() - 1);
    }

    private void scrollToArticle(int articleIndex) {

        scrollToArticle(articleIndex, 0);
    }

    private void scrollToArticle(int articleIndex, int pageIndex) {

        // An out-of-range index is ignored. This covers previous() on the first item, next() on
        // the last, and last() on an empty list (-1).
        if (articleIndex >= 0 && articleIndex < this.items.size()) {
            // currentIndex is set before the pager moves, so onPageScrolled sees no change when it
            // settles. That is why configureForCurrentItem is called here directly.
            currentIndex = articleIndex;
            // A fragment that already exists is restarted. Otherwise the adapter is told which
            // item to start with when it creates the fragment.
            if (twxDetailScrollView.adapter.getRegisteredFragment(articleIndex) != null) {
                twxDetailScrollView.getDetailPage(articleIndex).startProcessingContentItem();
            } else {

                // The fragment doesn't exist yet, tell the adapter which content item to start with
                twxDetailScrollView.adapter.initialContentItemId = items.get(articleIndex).getId();
            }
            twxDetailScrollView.goToCurrentItem(articleIndex, pageIndex);

            configureForCurrentItem();
        }
    }

    // Interface item callback from detailpages
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDetailPageShowNavigationTools() {
        showNavigationTools();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDetailPageHideNavigationTools() {
        // The TOC is hidden together with the bars, so it never stays open without the bar above
        // it.
        menuListview.setVisibility(View.INVISIBLE);
        hideNavigationTools();
    }

    @Override
    public void onDetailPageToggleNavigationTools() {
        // Without a support action bar, toggling does nothing.
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                onDetailPageHideNavigationTools();
            } else {
                onDetailPageShowNavigationTools();
            }
        }
    }

    // Handle TOC
    @Override
    public void onDetailPageShowTOC() {

        // The bars are shown with the TOC, because the menu is positioned directly below the
        // action bar.
        onDetailPageShowNavigationTools();
        menuListview.setVisibility(View.VISIBLE);
    }

    public void onDetailPageHideTOC() {

        menuListview.setVisibility(View.INVISIBLE);
    }

    public void onDetailPageToggleTOC() {

        if (menuListview.getVisibility() == View.VISIBLE) {
            menuListview.setVisibility(View.INVISIBLE);
        } else {
            menuListview.setVisibility(View.VISIBLE);
        }
    }

    // Catch links loading (from the detail pages)
    @Override
    public void onLoadURL(String url) {

        Uri uri = Uri.parse(url.trim());

        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Schemes and hosts are compared case-insensitively. The paywall link only responds to the
        // host "show".
        if (scheme.equalsIgnoreCase("tp-paywall") && host.equalsIgnoreCase("show")) {
            actionShowPaywall(true);
        } else if (uri.getScheme().equalsIgnoreCase("tp-restore-purchases")) {

            // Nothing to do here

        } else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-signin")) {

            final TWXProject project = collection.getProject();
            TWXNavigator.navigateToEntitlementsForProject(project, false, new TWXCallback() {
                @Override
                public void callback() {

                    // Reset next_reload date and reload
                    collection.getProject().setNextFullReload(null, context);
                    fullReload(true);
                }
            }, context);

        } else if (scheme.equalsIgnoreCase("tp-next-article")) {

            // Next article
            next();
        } else if (scheme.equalsIgnoreCase("tp-previous-article")) {

            // Previous article
            previous();
        } else if (scheme.equalsIgnoreCase("tp-first-article")) {

            // First article
            first();
        } else if (scheme.equalsIgnoreCase("tp-last-article")) {

            // Last article
            last();
        } else if (scheme.equalsIgnoreCase("mailto")) {

            // Show email sheet
            TWXNavigator.navigateToEmailSheet(uri, context);
        } else if (scheme.equalsIgnoreCase("tp-collection")) {

            if (host.equalsIgnoreCase("parent")) {

                // Open parent collection (close this activity)
                finish();
            } else if (host.equalsIgnoreCase("root")) {

                // Open top-level activity
                TWXNavigator.navigateToRootCollection(collection.getProject(), this);
                finish();
            } else {

                // Open other collection, find texts
                String collectionName = uri.getHost().toLowerCase();
                String contentItemName = uri.getPath().toLowerCase().replaceAll("/", "");

                // Find collection
                TWXCollection collection = TWXContentRepository.collectionByNameOrId(collectionName, this.collection.getProjectId(), context);

                // Find content item
                TWXContentItem initialItem = TWXContentRepository.contentItemByNameOrId(contentItemName, this.collection.getProjectId(), context);

                // If we're opening a link to a list view in browse mode, we shouldn't keep the initial content item (remove it)
                if (collection != null && !collection.getOpenCollectionAs().equalsIgnoreCase("detail") && "browse".equalsIgnoreCase(uri.getQueryParameter("mode"))) {
                    initialItem = null;
                }

                // Open the collection
                if (collection != null) {
                    TWXNavigator.navigateToViewControllerForCollection(collection, initialItem, context);
                }
            }
        } else if (scheme.equalsIgnoreCase("tp-pagelink") || scheme.equalsIgnoreCase("navto")) {

            // The page stays 0 if the path or fragment isn't a number, since the parse error is
            // swallowed.
            int pageNumber = 0;

            // Get page
            try {

                if (scheme.equalsIgnoreCase("tp-pagelink")) {

                    // URL: tp-pagelink://flipbook/1
                    String page = TWXString.trimStringByString(uri.getPath(), "/");
                    pageNumber = Integer.valueOf(page) - 1;
                } else if (scheme.equalsIgnoreCase("navto")) {

                    // URL: navto://item#1
                    String page = TWXString.trimStringByString(uri.getFragment(), "#");
                    pageNumber = Integer.valueOf(page);
                }
            } catch (Exception e) {}

            // Check for content first
            TWXContentItem contentItem = getContentItemByName(host);
            if (contentItem != null) {

                // Found a content item, check if it's set to "detail" (collection mode), if that isn't the case
                // open pdf items as a single item
                if (contentItem.isShowInDetail()) {

                    // Move to page
                    moveToContentItem(contentItem, pageNumber);
                } else if (contentItem.getContentType().equalsIgnoreCase("pdf")) {

                    // Open pdf items as separate views
                    TWXNavigator.navigateToContentItem(contentItem, collection, context);

                }
            }
        } else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {

            // Open URL
            TWXNavigator.navigateToURL(uri, collection.getProject(), context);
        } else {

            // Any scheme not handled above is reported as unsupported, together with the full URL.
            String errorString = translate(R.string.error_unsupported_url) + ": " + url;
            TWXAlerter.showError(errorString, context);
        }
    }

    // Plain apps with a root collection opened as detail can't navigate back
    @Override
    public void onBackPressed() {

        // In a plain app whose root collection opens as detail, back is ignored, so this screen
        // can't be left that way.
        if (TWXReaderSettings.appType(this) != TWXReaderSettings.TWXAppType.TWXAppTypePlain || !collection.isRoot() || !collection.getOpenCollectionAs().equalsIgnoreCase("detail")) {
            super.onBackPressed();
        }
    }
}
