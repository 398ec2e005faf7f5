/*
 * Base activity whose lifecycle hooks and helpers mostly delegate to TWXActivityKit and the
 * content repository, passing the activity itself. onCreate builds a paywall view that a subclass
 * can attach or detach, and paywallVisible stops hideNavigationTools from hiding the bars while a
 * paywall is shown. Each install button helper records the menu in optionsMenu before installing
 * its button, so later configureWithProject calls can pass it on; until one has run, null is
 * passed. Activity results go to the in-app billing helper before the framework sees them.
 */
package com.allalin.twixlreader.controllers.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allalin.twixlreader.controllers.reader.TWXPaywallView;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.core.TWXTasks;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;

import io.realm.RealmResults;

public class TWXBaseActivity extends AppCompatActivity {

  protected TWXPaywallView paywallView = null;
  protected Menu optionsMenu = null;
  /**
   * While true, hideNavigationTools does nothing, so the navigation bars stay visible over a
   * paywall.
   */
  protected boolean paywallVisible = false;
  /**
   * TWXBrowseCollectionActivity reads this in onCreateOptionsMenu to show the loading button
   * instead of the reload button.
   */
  protected boolean isLoadingBackground = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    TWXActivityKit.configureTransitions(this);

    // Created once per activity instance; TWXBrowseCollectionActivity attaches it to and detaches
    // it from its collection view.
    paywallView = new TWXPaywallView(this);
  }

  @Override
	protected void onResume() {
		super.onResume();
    TWXTasks.performEnterForegroundTasks(this);
    // Forces onCreateOptionsMenu to run again, so the buttons reflect any state that changed while
    // the activity was in the background.
    supportInvalidateOptionsMenu();
	}

  @Override
  protected void onPause() {
    super.onPause();

    TWXActivityKit.configureTransitions(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    TWXLogger.debug("Destroying activity: " + this.getClass().getName());
  }

  protected String translate(@StringRes int lookup) {
    return TWXTranslationKit.translate(this, lookup);
  }

  protected void showNavigationTools() {
    TWXActivityKit.showNavigationTools(this);
  }

  protected void hideNavigationTools() {
    if (!paywallVisible) {
      TWXActivityKit.hideNavigationTools(this);
    }
  }

  protected void configureWithProjectId(String projectId) {
    // A null or empty id configures with no project instead of querying the repository.
    if (TextUtils.isEmpty(projectId)) {
      configureWithProject(null);
    }
    else {
      TWXProject project = TWXContentRepository.projectById(projectId, this);
      configureWithProject(project);
    }
  }

  protected void configureWithProject(TWXProject project) {
    TWXActivityKit.configureWithProject(this, getSupportActionBar(), optionsMenu, project);
  }

  protected void showEmptyViewIfNeeded(int numberOfItems, View normalView, View emptyView) {
    TWXActivityKit.showEmptyViewIfNeeded(this, numberOfItems, normalView, emptyView);
  }

  protected void setBarTitle(CharSequence title) {
    TWXActivityKit.setBarTitle(this, getSupportActionBar(), title);
  }

  protected void setBarTitle(@StringRes int resId) {
    TWXActivityKit.setBarTitle(this, getSupportActionBar(), resId);
  }

  protected void installSettingsButton(Menu menu, TWXProject project) {
    // Kept so configureWithProject can hand the current menu to TWXActivityKit; every install
    // helper sets it.
    optionsMenu = menu;
    TWXActivityKit.installSettingsButton(this, menu, project);
  }

  protected void installReloadButton(Menu menu, TWXProject project) {
    optionsMenu = menu;
    TWXActivityKit.installReloadButton(this, menu, project);
  }

  protected void installLoadingButton(Menu menu, TWXProject project) {
    optionsMenu = menu;
    TWXActivityKit.installLoadingButton(this, menu, project);
  }

  protected void installShareButton(Menu menu, TWXCollection collection) {
    optionsMenu = menu;

    TWXProject project = collection.getProject();
    // The collection's project is dereferenced without a check, so both the collection and its
    // project must be non-null. The share button appears only when sharing is allowed and the
    // collection has at least one TOC item; a null or empty result adds nothing.
    if (project.getAllowSocialSharing()) {
      RealmResults<TWXContentItem> items = TWXContentRepository.allTocContentItemsForCollectionId(collection.getId(), this);
      if (items != null && items.size() > 0) {
        TWXActivityKit.installShareButton(this, menu, project);
      }
    }

  }

  protected void installTocButton(Menu menu, TWXCollection collection) {
    optionsMenu = menu;

    // Same TOC query as the share button: no TOC items means no TOC button.
    RealmResults<TWXContentItem> tocItems = TWXContentRepository.allTocContentItemsForCollectionId(collection.getId(), this);
    if (tocItems != null && tocItems.size() > 0) {
      TWXActivityKit.installTocButton(this, menu, collection.getProject());
    }

  }

  /**
   * An overload that takes an extra project id, not an override of the framework callback, so it
   * runs only when called explicitly; it passes null as the last argument.
   */
  public boolean onOptionsItemSelected(MenuItem item, String projectId) {
    return TWXActivityKit.onOptionsItemSelected(this, item, projectId, null);
  }

  @Override
  public void onBackPressed(){
    super.onBackPressed();
    TWXActivityKit.configureTransitions(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // The billing helper sees the result first; only results it does not handle, signalled by
    // false, reach the superclass.
    if (!TWXInAppPurchasesKit.inAppBillingHelper.handleActivityResult(requestCode, resultCode, intent)) {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

}
