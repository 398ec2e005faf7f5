/*
 * Pager adapter that turns query results of content items into detail page fragments, chosen by
 * content type. instantiateItem records each live fragment by position and destroyItem removes it,
 * so getRegisteredFragment can reach the pages currently alive. The initial item id, or the first
 * item's id when none is given, marks the single fragment created with auto-start. After that the
 * id is cleared, so recreated fragments do not restart. Page events are forwarded to the delegate
 * when one is set.
 */
package com.allalin.twixlreader.views.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.allalin.twixlreader.shared.model.TWXContentItem;

import io.realm.RealmResults;

import java.util.ArrayList;

public final class TWXDetailScrollViewAdapter extends FragmentStatePagerAdapter implements TWXDetailPageDelegate {
  public ArrayList<TWXDetailPage> views;
  public String initialContentItemId;
  /**
   * Maps position to fragment for pages that are currently instantiated.
   */
  SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
  private TWXDetailPageDelegate pageDelegate;
  private RealmResults<TWXContentItem> items;

  public TWXDetailScrollViewAdapter(FragmentManager fm, RealmResults<TWXContentItem> items, String initialContentItemId) {
    super(fm);
    this.items = items;
    this.initialContentItemId = initialContentItemId;

    // With a null id and no items, the id stays null and no page starts processing on its own.
    if (initialContentItemId == null && items.size() > 0) {
      this.initialContentItemId = items.get(0).getId();
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    // Records the fragment returned by the superclass, whether newly created or restored.
    registeredFragments.put(position, fragment);
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removed before the superclass destroys the fragment, so lookups stop returning it.
    registeredFragments.remove(position);
    super.destroyItem(container, position, object);
  }

  public Fragment getRegisteredFragment(int position) {
    return registeredFragments.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    final TWXContentItem contentItem = items.get(position);
    TWXDetailPage view;

    // Check if the article is the initial article and we should tell it to start loading
    boolean processOnInstantiateItem = false;
    // Clearing the id after the first match means only one fragment ever auto-starts. If the
    // initial item sits at position 1, the first getItem(1) passes true, and a later recreation of
    // position 1 passes false.
    if (!TextUtils.isEmpty(initialContentItemId) && initialContentItemId.equals(contentItem.getId())) {
      processOnInstantiateItem = true;
      initialContentItemId = "";
    }

    // Content types are compared ignoring case. Any other type, unknown ones included, gets the
    // web viewer page.
    if (contentItem.getContentType().equalsIgnoreCase("indesign-article")) {
      view = TWXDetailPageArticle.newInstance(contentItem.getId(), processOnInstantiateItem);
    }
    else if (contentItem.getContentType().equalsIgnoreCase("image")) {
      view = TWXDetailPageImage.newInstance(contentItem.getId(), processOnInstantiateItem);
    }
    else if (contentItem.getContentType().equalsIgnoreCase("movie")) {
      view = TWXDetailPageMovie.newInstance(contentItem.getId(), processOnInstantiateItem);
    }
    else {
      view = TWXDetailPageWebviewer.newInstance(contentItem.getId(), processOnInstantiateItem);
    }

    // Set the delegates
    view.setPageDelegate(pageDelegate);

    return view;
  }

  public TWXDetailPageDelegate getPageDelegate() {
    return pageDelegate;
  }

  public void setPageDelegate(TWXDetailPageDelegate newDelegate) {
    pageDelegate = newDelegate;
  }

  // Implementation of TWXDetailPageDelegate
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
