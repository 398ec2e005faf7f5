/*
 * Shows a web page in a full-screen web view, with back, forward, reload and stop actions in the
 * options menu. The URL and an optional project id come from the launching intent. The activity
 * registers itself as the web view's callback. Load start, finish and error events set the
 * isLoading flag and invalidate the menu, and onPrepareOptionsMenu reads that flag to swap stop
 * for reload and to enable or disable history navigation. A project found by id supplies the tint
 * colour. Without one, the reader-wide navigation bar tint is used.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackWebView;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXMenuItemKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXWebView;

/**
 * TWXWebBrowserViewController
 * <p/>
 * Internal web browser controller.
 */
public final class TWXWebBrowserViewController extends TWXBaseActivity implements TWXCallbackWebView {


    private Context mContext;
    private TWXWebView mWebView;
    private TWXProject project;
    /**
     * These items are created in onCreateOptionsMenu and read in onPrepareOptionsMenu, so they are
     * null until the menu has first been built.
     */
    private MenuItem mMenuBack, mMenuForward, mMenuReload, mMenuStop;
    /**
     * Written only by the web view callbacks; it decides whether stop or reload is visible and
     * whether back and forward are enabled.
     */
    private boolean isLoading = false;
    /**
     * Item ids passed to Menu.add and matched in onOptionsItemSelected; the four values must stay
     * distinct or one action would shadow another.
     */
    private int kPreviousMenuId = 0;
    private int kNextMenuId = 1;
    private int kReloadMenuId = 2;
    private int kStopMenuId = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        String url = getIntent().getStringExtra("url");
        String projectId = getIntent().getStringExtra("projectId");
        project = null;
        // TextUtils.isEmpty treats a missing extra (null) and an empty id alike, so in both cases
        // project stays null and the default tint applies.
        if (!TextUtils.isEmpty(projectId)) {
            project = TWXContentRepository.projectById(projectId, mContext); /* Fetch project from id (optional) to provide custom colors */
        }
        // Placeholder title, replaced when the page reports its own title through onReceivedTitle.
        setBarTitle(R.string.loading);
        configureWithProject(project);
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setBackgroundColor(Color.WHITE);

        mWebView = new TWXWebView(this, project);
        // The callback is set before loadUrl so the first page's start and finish events already
        // reach this activity.
        mWebView.webViewCallback = this;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(mWebView, layoutParams);
        mWebView.loadUrl(url);

        setContentView(rl, lParams);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Default tint from reader settings; a resolved project overrides it with its own app tint
        // colour.
        int appTintColor = TWXReaderSettings.navBarTintColor(this);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getAppTintColor());
        }

        // Phones get the collapse-action-view flag instead of if-room for all four items.
        int showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        if (TWXDeviceKit.isPhone(this)) {
            showAsAction = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;
        }

        // Each item follows the same steps: add with its id and translated title, set the icon,
        // tint the icon, and apply the chosen show-as-action mode.
        mMenuBack = menu.add(Menu.NONE, kPreviousMenuId, Menu.NONE, translate(R.string.webview_back_button_title));
        mMenuBack.setIcon(R.mipmap.ic_arrow_back);
        TWXDrawableKit.setTintColor(mMenuBack.getIcon(), appTintColor);
        mMenuBack.setShowAsAction(showAsAction);


        mMenuForward = menu.add(Menu.NONE, kNextMenuId, Menu.NONE, translate(R.string.webview_forward_button_title));
        mMenuForward.setIcon(R.mipmap.ic_arrow_forward);
        TWXDrawableKit.setTintColor(mMenuForward.getIcon(), appTintColor);
        mMenuForward.setShowAsAction(showAsAction);


        mMenuReload = menu.add(Menu.NONE, kReloadMenuId, Menu.NONE, translate(R.string.webview_reload_button_title));
        mMenuReload.setIcon(R.mipmap.ic_refresh);
        TWXDrawableKit.setTintColor(mMenuReload.getIcon(), appTintColor);
        mMenuReload.setShowAsAction(showAsAction);


        mMenuStop = menu.add(Menu.NONE, kStopMenuId, Menu.NONE, translate(R.string.webview_stop_button_title));
        mMenuStop.setIcon(R.mipmap.ic_stop);
        TWXDrawableKit.setTintColor(mMenuStop.getIcon(), appTintColor);
        mMenuStop.setShowAsAction(showAsAction);


        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // While a page loads, back and forward are disabled and stop replaces reload; otherwise
        // back and forward follow the web view's history and reload is shown.
        if (this.isLoading) {
            TWXMenuItemKit.setEnabled(mMenuBack, false);
            TWXMenuItemKit.setEnabled(mMenuForward, false);
            mMenuStop.setVisible(true);
            mMenuReload.setVisible(false);
        } else {
            TWXMenuItemKit.setEnabled(mMenuBack, this.mWebView.canGoBack());
            TWXMenuItemKit.setEnabled(mMenuForward, this.mWebView.canGoForward());
            mMenuStop.setVisible(false);
            mMenuReload.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id maps to one web view action and consumes the event; any other id returns
        // false so default handling continues.
        if (item.getItemId() == kPreviousMenuId) {
            this.mWebView.goBack();
            return true;
        }

        if (item.getItemId() == kNextMenuId) {
            this.mWebView.goForward();
            return true;
        }

        if (item.getItemId() == kReloadMenuId) {
            this.mWebView.reload();
            return true;
        }

        if (item.getItemId() == kStopMenuId) {
            this.mWebView.stopLoading();
            return true;
        }

        return false;
    }

    // region ************************************************ TWXCallbackWebView ***********************************

    @Override
    public void onReceivedTitle(String title) {
        setBarTitle(title);
        // The project configuration is applied again after each title change, as it is in onCreate
        // after the placeholder title.
        configureWithProject(project);
    }

    @Override
    public void onStartLoading() {
        isLoading = true;
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new flag.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onFinishedLoading() {
        isLoading = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onError(String error) {
        // An error also ends loading, so stop is hidden and reload becomes available again.
        isLoading = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCloseWindow() {
        // When the page closes its window, the whole browser activity finishes.
        finish();
    }

    // endregion

}
