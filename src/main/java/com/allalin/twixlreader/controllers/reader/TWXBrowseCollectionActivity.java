/*
 * Shows one content collection in browse mode inside a pull-to-refresh container and keeps it in
 * step with the server. onCreate loads the collection named by the collectionId extra, sets up the
 * swipe container, empty view and analytics, then calls fullReload. fullReload reuses stored
 * content while the project's next reload time is still in the future; otherwise it asks the API
 * to reload the project and then returns to the main thread. Both paths end in reloadData, which
 * re-reads the collection and redirects if its opening mode changed. Otherwise it applies paywall,
 * empty-view and item state, then preloads in the background. Tapped weblink items are dispatched
 * by URI scheme; other items open directly.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.browse.TWXBrowseCollectionView;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import io.realm.Realm;
import io.realm.RealmResults;

import needle.Needle;

public final class TWXBrowseCollectionActivity extends TWXBaseActivity {

  /**
   * The same object as this, kept so anonymous callbacks can pass the activity as a Context.
   */
  private Context context;

  private String collectionId = null;
  /**
   * A Realm-backed collection, replaced by a fresh lookup on each reloadData; it must be non-null
   * from onCreate onward because it is dereferenced without checks.
   */
  private TWXCollection collection = null;
  private TWXErrorWithButtonView emptyView = null;
  private SwipeRefreshLayout swipeContainer = null;
  /**
   * Tracks whether paywallView is attached to collectionView. actionShowPaywall sets it; the
   * paywall's OK callback or actionHidePaywall clears it.
   */
  private boolean paywallVisible = false;
  /**
   * Captured once in onCreate and used in reloadData to look the root collection up again by
   * project id.
   */
  private boolean isRootCollection = false;

  private TWXBrowseCollectionView collectionView;

// =================================================================================================
// MARK: - Constructors
// =================================================================================================

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;

    // The extra must name a stored collection, since the result is dereferenced immediately.
    collectionId = getIntent().getStringExtra("collectionId");
    collection = TWXContentRepository.collectionById(collectionId, this);

    isRootCollection = collection.isRoot();

    setBarTitle(collection.getTitle());
    configureWithProjectId(collection.getProjectId());

    // Swipe to refresh
    swipeContainer = new SwipeRefreshLayout(this);
    // A pull-to-refresh clears the next reload time first, so fullReload always calls the API
    // instead of reusing stored content.
    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        forceFullReload();
      }
    });

    // The collection view is the swipe container's only child, and the container becomes the whole
    // content view.
    collectionView = new TWXBrowseCollectionView(context);
    collectionView.setBackgroundColor(Color.WHITE);
    swipeContainer.addView(collectionView);
    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setContentView(swipeContainer, lParams);

    // Empty view
    emptyView = new TWXErrorWithButtonView(this, R.string.error_view_nothing_here, R.string.error_view_no_articles_in_collection, R.string.error_view_refresh, new TWXCallback() {
      @Override
      public void callback() {
        // The empty view's refresh button clears the reload time in the same way as a swipe, which
        // forces a network reload.
        collection.getProject().setNextFullReload(null, context);
        fullReload(true);
      }
    });

    // The analytics session is started for the project before the collection view is tracked.
    TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(collection.getProjectId());
    TWXAnalytics.sharedAnalytics(context).trackCollectionIdView(collection.getId(), TWXAppConstants.kCollectionViewModeBrowse);
    fullReload(true);
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    int currentItem = collectionView.getCurrentItem();
    // Saves the visible item index so a recreated activity, for example after rotation, can
    // restore it.
    savedInstanceState.putInt("currentPosition", currentItem);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    if (savedInstanceState != null) {
      // Defaults to 0, the first item, when the key is absent.
      int currentItem = savedInstanceState.getInt("currentPosition", 0);
      collectionView.setCurrentItem(currentItem);
    }

  }

// =================================================================================================
// MARK: - Bar
// =================================================================================================

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Settings appear only in the plain app type, and only on the root collection.
    if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain && collection.isRoot()) {
      installSettingsButton(menu, collection.getProject());
    }

    // A background load replaces the reload button with a loading indicator; otherwise only the
    // reviewer app type gets a reload button.
    if (isLoadingBackground) {
      installLoadingButton(menu, null);
    }
    else if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
      installReloadButton(menu, collection.getProject());
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Menu taps are handled by TWXActivityKit with this collection's project id.
    return TWXActivityKit.onOptionsItemSelected(this, item, collection.getProjectId(), null);
  }

// =================================================================================================
// MARK: - Reloading
// =================================================================================================

  public void forceFullReload() {
    // Clearing the next reload time makes the future-date check in fullReload fail, so the API is
    // always called.
    if (collection != null) {
      TWXProject project = collection.getProject();
      if (project != null) {
        project.setNextFullReload(null, context);
      }
    }

    fullReload(true);
  }

  /**
   * Performs the same steps as forceFullReload.
   */
  public void forceFullReloadFromButton() {
    if (collection != null) {
      TWXProject project = collection.getProject();
      if (project != null) {
        project.setNextFullReload(null, context);
      }
    }

    fullReload(true);
  }

  private void fullReload(boolean showMessage) {
    // The project is read fresh from the repository by id rather than through
    // collection.getProject().
    final TWXProject project = TWXContentRepository.projectById(collection.getProjectId(), context);

    // Stored content is reused only while a next reload time exists and lies in the future. For
    // example, a reload time one hour ahead skips the network, while null or a past time triggers
    // the API call.
    if (project.getNextFullReload() != null && TWXDateKit.twxIsInTheFuture(project.getNextFullReload())) {
      TWXLogger.info("Collection doesn't need reload, next reload at " + project.getNextFullReload());
      reloadData();
    }
    else {
      TWXProgressHUD.showMessage(translate(R.string.loading), context);

      // The HUD shown above stays up until reloadData dismisses it.
      TWXApplicationAPITask.reloadProject(project.getId(), context, new TWXCallbackCompletion() {
        @Override
        public void complete(final String errorMessage) {
          // Handling moves to the main thread, where views such as swipeContainer may be changed,
          // whichever thread the completion arrives on.
          Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
              // Runs before the error check, so the next reload time is updated and the swipe
              // spinner stops on success and failure alike.
              project.setNextFullReload(context);
              swipeContainer.setRefreshing(false);

              if (errorMessage == null) {
                reloadData();
              }
              else {
                TWXAlerter.showError(errorMessage, context);
                // The stored content is shown after a failed reload too
                reloadData();
              }
            }
          });
        }
      });

    }
  }

  private void reloadData() {
    // A Realm object deleted since it was loaded is no longer valid; in that case only the HUD is
    // dismissed and nothing is redrawn.
    if (!collection.isValid()) {
      TWXProgressHUD.dismiss();
    }
    else {
      // Refresh collection
      TWXLogger.info("Reloading browse page: " + collection.toString());
      // The root collection is looked up by its project id; other collections are looked up by
      // their own id.
      if (isRootCollection) {
        collection = TWXContentRepository.rootCollectionForProjectId(collection.getProjectId(), context);
      }
      else {
        collection = TWXContentRepository.collectionById(collection.getId(), context);
      }

      // Obey collection settings and refresh opening mode
      setBarTitle(collection.getTitle());
      configureWithProjectId(collection.getProjectId());
      emptyView.configureWithCollection(collection, context);

      // Open another activity if the opening mode changed
      if (!collection.getOpenCollectionAs().equals(collection.getPreviousOpenCollectionAs())) {
        // Realm writes must happen inside a transaction. Storing the current mode as the previous
        // one first means a later reload of this collection finds the two equal and does not
        // redirect again.
        Realm realm = TWXContentRepository.getRealm(this);
        realm.beginTransaction();
        collection.setPreviousOpenCollectionAs(collection.getOpenCollectionAs());
        realm.commitTransaction();

        // The HUD is dismissed before navigating away, and finish removes this screen so that
        // going back does not return to the old mode.
        TWXProgressHUD.dismiss();
        TWXNavigator.navigateToViewControllerForCollection(collection, null, context);
        finish();
      }
      else {
        Log.d("BROWSE_DEBUG", "Collection is purchased:" + collection.isFree() + " -- " + collection.getId());

        // Paywall
        if (!collection.isPurchased(context)) {
          // An unpurchased collection also disables pull-to-refresh while the non-closable paywall
          // is up.
          swipeContainer.setEnabled(false);
          actionShowPaywall(false);
        }
        else if (collection.isRequiresEntitlements() && !collection.getProject().hasEntitlementToken()) {
          // Collections that need entitlements but have no token show the paywall, yet keep swipe
          // refresh enabled.
          actionShowPaywall(false);
        }
        else {
          actionHidePaywall();
        }

        // Update watched content items
        collectionView.configureWithCollection(collection, (TWXBrowseCollectionActivity) context);

        // Empty view
        RealmResults<TWXContentItem> contentItems = TWXContentRepository.allBrowseContentItemsForCollectionId(collection.getId(), context);
        // The empty view is only considered when no paywall is shown, even if the collection has
        // no items.
        if (!paywallVisible) {
          showEmptyViewIfNeeded(contentItems.size(), swipeContainer, emptyView);
        }

        // Preload the collection
        final String collectionId = collection.getId();
        // Only the id string crosses to the background thread, because Realm objects are bound to
        // the thread that loaded them.
        Needle.onBackgroundThread().execute(new Runnable() {
          @Override
          public void run() {
            TWXContentRepository.preloadCollectionId(collectionId, context);
          }
        });

        // We're done =)
        TWXProgressHUD.dismiss();
      }
    }
  }

// =================================================================================================
// MARK: - Paywall
// =================================================================================================

  private void actionShowPaywall(boolean allowClose) {
    // The completion is replaced on every call. Only a message equal to OK, ignoring case, removes
    // the paywall and forces a full reload; any other message leaves it up.
    paywallView.configureWithCollection(collection, allowClose, new TWXCallbackCompletion() {
      @Override
      public void complete(String message) {
        if (message.equalsIgnoreCase("OK")) {
          paywallVisible = false;
          swipeContainer.setEnabled(true);
          collectionView.removeView(paywallView);

          // Make sure UI reflects current state
          configureWithProjectId(collection.getProjectId());

          collection.getProject().setNextFullReload(null, context);
          fullReload(true);
        }
      }
    });

    // The view is attached only when it has no parent, so repeated calls reconfigure it instead of
    // adding it twice.
    if (paywallView.getParent() == null) {
      paywallVisible = true;
      TWXActivityKit.showNavigationTools(this);
      collectionView.addView(paywallView);
    }
  }

  private void actionHidePaywall() {
    // Hiding is skipped unless the paywall is both attached and flagged as visible.
    if (paywallView.getParent() != null && paywallVisible) {
      paywallVisible = false;

      swipeContainer.setEnabled(true);
      collectionView.removeView(paywallView);

      // Make sure UI reflects current state
      configureWithProjectId(collection.getProjectId());
    }
  }

// =================================================================================================
// MARK: - User actions
// =================================================================================================

  public void contentItemClicked(TWXContentItem contentItem) {
    // Items that are not highlightable ignore taps.
    if (contentItem.isHighlightable()) {
      if (contentItem.getContentType().equals("weblink")) {

        try {

          // For weblinks the content data holds a URI. Its scheme, and for some schemes its host,
          // chooses the action.
          Uri uri = Uri.parse(contentItem.getContentData());

          if (uri.getScheme().equalsIgnoreCase("tp-paywall") && uri.getHost().equalsIgnoreCase("show")) {
            swipeContainer.setEnabled(false);
            actionShowPaywall(true);
          }
          else if (uri.getScheme().equalsIgnoreCase("tp-restore-purchases")) {
            // do nothing
          }
          else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-signin")) {
            // When entitlement sign-in finishes, the reload time is cleared and the collection is
            // reloaded from the API.
            TWXProject project = collection.getProject();
            TWXNavigator.navigateToEntitlementsForProject(project, false, new TWXCallback() {
              @Override
              public void callback() {
                collection.getProject().setNextFullReload(null, context);
                fullReload(true);
              }
            }, context );
          }
          else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-clear-token")) {
            // The token is cleared but the reload time is kept, so fullReload may reuse stored
            // content if the next reload is still in the future.
            collection.getProject().clearEntitlementToken(context);
            fullReload(true);
          }
          else if (uri.getScheme().equalsIgnoreCase("mailto")) {
            TWXNavigator.navigateToEmailSheet(uri, context);
          }
          else if (uri.getScheme().equalsIgnoreCase("tp-collection")) {
            // The parent host just closes this screen; the root host opens the project's root
            // collection and then closes this one.
            if (uri.getHost().equalsIgnoreCase("parent")) {
              finish();
            }
            else if (uri.getHost().equalsIgnoreCase("root")) {
              TWXNavigator.navigateToRootCollection(collection.getProject(), this);
              finish();
            }
            else {
              String collectionName = uri.getHost().toLowerCase();
              String contentItemName = uri.getPath().toLowerCase().replaceAll("/", "");

              // The local variable collection shadows the field, so the current project id is read
              // through this.collection.
              TWXCollection collection = TWXContentRepository.collectionByNameOrId(collectionName, this.collection.getProjectId(), context);
              TWXContentItem initialItem = TWXContentRepository.contentItemByNameOrId(contentItemName, this.collection.getProjectId(), context);

              // With mode=browse and a target that is not opened as detail, the initial item is
              // dropped, so no item is passed on.
              if (collection != null && !collection.getOpenCollectionAs().equalsIgnoreCase("detail") && "browse".equalsIgnoreCase(uri.getQueryParameter("mode"))) {
                initialItem = null;
              }

              // An unknown collection name does nothing.
              if (collection != null) {
                TWXNavigator.navigateToViewControllerForCollection(collection, initialItem, context);
              }
            }
          }
          else if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
            // http and https links are handed to the navigator together with the item's project.
            TWXNavigator.navigateToURL(uri, contentItem.getProject(), context);
          }
          else {
            TWXAlerter.showError(translate(R.string.error_unsupported_url) + ": " + uri.toString(), context);
          }

        }
        catch (Exception e) {
          // Any exception during dispatch, such as a URI without a scheme making getScheme return
          // null, is shown to the user as an error with its text.
          TWXAlerter.showError(e.toString(), context);
        }

      }
      else {
        TWXNavigator.navigateToContentItem(contentItem, collection, context);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // On the root collection of the plain app type, back moves the task to the background and ends
    // the process outright; everywhere else the normal back handling runs.
    if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain && collection.isRoot()) {
      moveTaskToBack(true);
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
    }
    else {
      super.onBackPressed();
    }
  }

}
