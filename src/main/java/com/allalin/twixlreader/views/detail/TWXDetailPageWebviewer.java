/*
 * Shows one content item in a web view as a detail page in the pager. onCreateView reads the item
 * id and auto-start flag from the fragment arguments and builds a hidden web view with its own
 * client classes. onStart begins processing once when the flag is set. A downloaded item with a
 * content URL loads at once. Any other item shows a preparing-download state and asks the download
 * task to reload it, then waits for consumeNotification to report progress, completion or failure.
 * Every navigation in the web view, and every request to open a new window, goes through
 * doLoadUrl, which handles app-specific links itself.
 */
package com.allalin.twixlreader.views.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXJavaScriptKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.views.base.TWXWebView;
import com.allalin.twixlreader.views.detail.article.util.TWXPdfUtil;

public final class TWXDetailPageWebviewer extends TWXDetailPage {

  private TWXWebView webView;
  private Context context;

  public TWXDetailPageWebviewer() {
    super();
  }

  /**
   * The argument keys written here must match the keys onCreateView reads back.
   */
  public static TWXDetailPageWebviewer newInstance(String id, boolean processOnInstantiateItem) {
    TWXDetailPageWebviewer fragment = new TWXDetailPageWebviewer();

    // Supply values as an arguments
    Bundle args = new Bundle();
    args.putString("contentItemId", id);
    args.putBoolean("processOnInstantiateItem", processOnInstantiateItem);
    fragment.setArguments(args);

    return fragment;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
    // Kept in a field because loading, the download request, the geolocation dialog and error
    // alerts all run after this method returns and need it.
    this.context = inflater.getContext();

    String id = getArguments().getString("contentItemId");
    contentItem = TWXContentRepository.contentItemById(id, context);
    processOnInstantiateItem = getArguments().getBoolean("processOnInstantiateItem");

    // The web view stays invisible until startLoading has set its margins and begun a load.
    webView = new TWXWebView(context, contentItem.getProject());
    webView.setVisibility(View.INVISIBLE);
    webView.setWebViewClient(new TWXDetailPageWebviewerClient());
    webView.setWebChromeClient(new TWXDetailPageWebChromeClient());

    rootView.addView(webView);

    configureColors();

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Loading a blank page on destroy stops the page that was running in the web view.
    webView.loadUrl("about:blank");
  }

  public void onStart() {
    super.onStart();

    // The flag is cleared before processing, so a later onStart on the same fragment does not
    // start processing a second time.
    if (processOnInstantiateItem) {
      processOnInstantiateItem = false;
      startProcessingContentItem();
    }
  }

  public void startProcessingContentItem() {
    super.startProcessingContentItem();

    // If it's downloaded, start loading immediately
    if (contentItem.isDownloaded(context) && contentItem.getContentUrlString() != null) {
      makeEmptyForContent();
      startLoading();

    }
    // Otherwise, show a label telling the user it's currently being downloaded
    else {
      // Uses the TOC title, or the plain title when the TOC title is empty.
      titleLabel.setText((contentItem.getTocTitleText().isEmpty() ? contentItem.getTitleText() : contentItem.getTocTitleText()));
      descriptionLabel.setText(translate(R.string.preparing_download));
      // The cover thumbnail is loaded unless the cell style's cover scaling is "none".
      if (!contentItem.getCellStyle().getCoverScaling().equals("none")) {
        Picasso.with(context).load(contentItem.getCoverImageUrl()).into(articleThumbnailView);
      }
      loadingRelativeLayout.setVisibility(View.VISIBLE);
      // The page stays in this loading state until consumeNotification gets a downloaded or failed
      // notification for this item.
      TWXDownloadAPITask.reloadContentItem(contentItem.getId(), false, context.getApplicationContext());
    }

  }

  /**
   * Blanks and hides the web view before prepareForReuse, so the old page is neither shown nor
   * left running.
   */
  public void stopProcessingContentItem() {
    webView.setVisibility(View.INVISIBLE);
    webView.loadUrl("about:blank");

    prepareForReuse();
  }

  // MARK: - Loading the view
  protected void startLoading() {
    String url = contentItem.getContentUrlString();

    // If it's packaged, then use the local URL
    if (contentItem.isPackaged()) {
      url = contentItem.localURL(context);
    }

    if (url.startsWith("http") || url.startsWith("https"))
      webView.loadUrl(url);
    else
      webView.loadUrl("file://" + url);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Move the webview down a bit, so we don't see the navigation bar
    int margin = TWXDeviceKit.getActionBarHeight(context);
    // The action bar height becomes the only margin, the top margin, scaled by the pixel kit.
    TWXPixelKit.setScaledMargins(params, 0, margin, 0, 0, context);
    webView.setLayoutParams(params); //causes layout update

    webView.setVisibility(View.VISIBLE);
  }

  public void consumeNotification(TWXNotification notification) {
    // Notifications for other items are ignored. For progress notifications the info must be an
    // integer string; anything else makes parseInt throw NumberFormatException.
    if (notification.getItemId().equals(contentItem.getId())) {
      if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemProgress)) {
        didUpdateProgress(Integer.parseInt(notification.getInfo()));
      } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloaded)) {
        makeEmptyForContent();
        startLoading();
      } else if (notification.getType().equals(TWXAppConstants.kNotificationsContentItemDownloadFailed)) {
        // For a failed download, the notification info is passed on as the failure detail.
        failedProcessingContentItem(notification.getInfo());
      }
    }
  }

  // Returns true when the URL was handled here and the web view should not load it
  private boolean doLoadUrl(WebView view, String url) {
    // Starts as true, and only the final fallback branch sets it to false. Every intercepted case
    // therefore stops the web view from loading the URL, including a tp- URL that matches none of
    // the cases below.
    boolean wasHandled = true;
    final Uri uri = Uri.parse(url);
    // The scheme checks run before the ".pdf" check, so a mailto link ending in ".pdf" still opens
    // as mail.
    if (uri.getScheme().equalsIgnoreCase("tp-entitlements-get-token")) {
      // Run JS
      TWXJavaScriptKit.runGetEntitlementToken(uri, view, getContentItem().getProject());
    } else if (uri.getScheme().equalsIgnoreCase("tp-entitlements-clear-token")) {
      // Clear oAuth2 access token
      getContentItem().getProject().clearEntitlementToken(context);
    } else if (uri.getScheme().equalsIgnoreCase("mailto")) {
      // Open a mailto link natively
      onLoadURL(url);
    } else if (url.toLowerCase().endsWith(".pdf")) {
      // PDF links are handed to the PDF utility together with this fragment instead of loading in
      // the web view.
      TWXPdfUtil.handlePdf(TWXDetailPageWebviewer.this, url);
    } else if (url.startsWith("tp-")) {
      // Is it one of the special tp tags?
      if (url.equalsIgnoreCase("tp-toolbar://toggle")) {
        onDetailPageToggleNavigationTools();
      } else if (url.equalsIgnoreCase("tp-toolbar://show")) {
        onDetailPageShowNavigationTools();
      } else if (url.equalsIgnoreCase("tp-toolbar://hide")) {
        onDetailPageHideNavigationTools();
      } else if (url.equalsIgnoreCase("tp-article-top://show")) {
        view.scrollTo(0, 0);
      } else if (url.equalsIgnoreCase("tp-article-bottom://show")) {
        // Scrolls to the content height to reach the bottom of the article.
        view.scrollTo(0, view.getContentHeight());
      } else if (url.equalsIgnoreCase("tp-toc://show")) {
        onDetailPageShowTOC();
      } else if (uri.getScheme().equalsIgnoreCase("tp-pagelink")) {
        // Handles paging to a certain page
        onLoadURL(url);
      }
    } else {
      // See if it has the open-in-device-browser tag
      if (!url.contains("tp-open-in-device-browser=1")) {
        wasHandled = false;
      } else {
        // Links marked tp-open-in-device-browser=1 open in the device browser, not in the web view.
        try {
          // If no activity can open the URL, the exception is only logged, and the URL still
          // counts as handled.
          startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
          TWXLogger.error(e);
        }
      }
    }
    return wasHandled;
  }

  /**
   * Sends every navigation in the page through doLoadUrl. Returning true stops the web view from
   * loading that URL.
   */
  private class TWXDetailPageWebviewerClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return doLoadUrl(view, url);
    }
  }

  private class TWXDetailPageWebChromeClient extends WebChromeClient {

    public void onReceivedTitle(WebView view, String title) { }


    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      TWXLogger.debug("onGeolocationPermissionShowPrompt");

      // TODO: open from manifest?
      new AlertDialog.Builder(context)
        .setTitle(origin)
        .setMessage("Allow access to your location?")
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, true, false);
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            callback.invoke(origin, false, false);
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            callback.invoke(origin, false, false);
          }
        })
        .show();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      TWXLogger.debug("onConsoleMessage: " + consoleMessage.message());

      // Returning false leaves the web view's own console handling in place.
      return false;
    }

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      // New-window requests are routed through doLoadUrl using the tapped link; a link it leaves
      // to the web view loads in this view. Returning false creates no new window.
      WebView.HitTestResult target = view.getHitTestResult();

      try {
        // Try to open up URL
        if (!doLoadUrl(view, target.getExtra())) {
          view.loadUrl(target.getExtra());
        }
      }
      catch (Exception e) {
        // Any exception from routing or loading is logged and shown to the user as a translated
        // error that names the target URL.
        String message = TWXTranslationKit.translate(context, R.string.error_failed_to_navigate_to_url) + ": " + target.getExtra();
        TWXLogger.error(message, e);
        TWXAlerter.showError(message, context);
      }

      return false;
    }
  }
}
