/*
 * Callbacks for web view events: errors, the start and end of loading, received page titles and
 * requests to close the window.
 */
package com.allalin.twixlreader.callbacks;

public interface TWXCallbackWebView {

  public void onError(String message);

  public void onStartLoading();

  public void onFinishedLoading();

  public void onReceivedTitle(String title);

  public void onCloseWindow();

}
