/*
 * A view pager of content item detail pages whose swipe paging can be turned off and restored.
 * reloadData needs a fragment manager and builds a new adapter, passing it the initial item id and
 * the current page delegate, so the delegate must be set before that call to reach the pages. Page
 * operations find fragments through the adapter's registry of instantiated positions and do
 * nothing for positions not yet created. Events from the pages are forwarded to the outer delegate
 * when one is set.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXNotification;

import io.realm.RealmResults;

import java.util.List;

public final class TWXDetailScrollView extends ViewPager implements TWXDetailPageDelegate {

	public TWXDetailScrollViewAdapter adapter;
  private TWXDetailPageDelegate pageDelegate;
  private FragmentManager fm;
  /**
   * Current paging state, changed by setPagingEnabled.
   */
  private boolean isPagingEnabled = true;
  /**
   * The state that resetPagingEnabled restores.
   */
  private boolean defaultPagingEnabled = true;
  /**
   * Passed to every adapter that reloadData builds, so that page starts processing on its own.
   */
  private String initialContentItemId;

  public TWXDetailScrollView(Context context, String initialContentItemId) {

		super(context);
    this.initialContentItemId = initialContentItemId;
  }

  public void reloadData(FragmentManager fm, RealmResults<TWXContentItem> items) {
    this.fm = fm;
    // A new adapter is built on each call. The delegate is copied into it now, so a later
    // setPageDelegate does not reach this adapter.
    adapter = new TWXDetailScrollViewAdapter(fm, items, initialContentItemId);
    adapter.setPageDelegate(pageDelegate);
    setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }


  // The ViewPager class doesn't handle disabling paging
  // This hook into the superclass allows us to.
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // While paging is disabled, touches return false and are not handled, so swipes do not change
    // the page.
    return isPagingEnabled && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // If the superclass throws while intercepting, the result falls back to the paging flag.
    try {
      if (isPagingEnabled && super.onInterceptTouchEvent(event)) {
        return true;
      }
    } catch (Exception e) {
      return isPagingEnabled;
    }

    return false;
  }

  public void setPagingEnabled(boolean pagingEnabled) {
    isPagingEnabled = pagingEnabled;
  }

  public void setDefaultPagingEnabled(boolean pagingEnabled) {
    defaultPagingEnabled = pagingEnabled;
  }

  public void resetPagingEnabled() {
    isPagingEnabled = defaultPagingEnabled;
  }

	public void goToCurrentItem(int itemIndex, int scrollToPage) {
		// Jumps without animation. The page may not exist yet, and in that case scrollToPage is
		// skipped.
		setCurrentItem(itemIndex, false); 

    TWXDetailPage page = getDetailPage(itemIndex);
    if (page != null) {
      // Set default page
      page.scrollToPage(scrollToPage);
    }
	}

  public void renderItem(int itemIndex) {
    // Does nothing if the fragment at this position has not been instantiated.
    TWXDetailPage page = getDetailPage(itemIndex);
    if (page != null) {
      page.startProcessingContentItem();
    }
	}
	
	public void cleanupItem(int itemIndex) {
    // Stop processing the pageview
    TWXDetailPage page = getDetailPage(itemIndex);
    if (page != null) {
      page.stopProcessingContentItem();
    }
	}

  // Passes the notification on to every page fragment
  public void sendNotification(TWXNotification notification) {
    // The fragment manager is null until reloadData runs, so notifications sent before then are
    // dropped.
    if (fm != null) {
      List<Fragment> fragments = fm.getFragments();
      if (fragments != null && fragments.size() > 0) {
        for (int i = 0; i < fragments.size(); i++) {
          TWXDetailPage page = (TWXDetailPage)fragments.get(i);

          if (page != null)
            page.consumeNotification(notification);
        }
      }
    }
  }

  public TWXDetailPage getDetailPage(int itemIndex) {
    // Needs reloadData to have set the adapter. Returns null for positions without a live
    // fragment.
    return (TWXDetailPage)adapter.getRegisteredFragment(itemIndex);
  }

  public TWXDetailPageDelegate getPageDelegate() {
    return pageDelegate;
  }

  public void setPageDelegate(TWXDetailPageDelegate newDelegate) {
    pageDelegate = newDelegate;
  }

  // MARK: - Implementation of TWXDetailPageDelegate
  public void onDetailPageShowNavigationTools() {
    if (pageDelegate != null)
      pageDelegate.onDetailPageShowNavigationTools();
  }

  public void onDetailPageHideNavigationTools() {
    if (pageDelegate != null)
      pageDelegate.onDetailPageHideNavigationTools();
  }

  public void onDetailPageToggleNavigationTools() {
    if (pageDelegate != null)
      pageDelegate.onDetailPageToggleNavigationTools();
  }

  public void onDetailPageShowTOC() {
    if (pageDelegate != null)
      pageDelegate.onDetailPageShowTOC();
  }

  public void onLoadURL(String url) {
    if (pageDelegate != null)
      pageDelegate.onLoadURL(url);
  }
}
