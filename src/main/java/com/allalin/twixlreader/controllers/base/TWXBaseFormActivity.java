/*
 * Builds a scrolling form screen in code, with its rows stacked vertically. onCreate reads the
 * projectId extra and configures the bar. It then creates a ScrollView, puts a vertical
 * LinearLayout inside it and makes the scroll view the content. Headers, description labels,
 * spacers and other views are appended to the inner layout in call order. Rows can only be added
 * after this onCreate has run, because mainLayout is null before then.
 */
package com.allalin.twixlreader.controllers.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.views.form.TWXFormDescriptionLabel;
import com.allalin.twixlreader.views.form.TWXFormHeader;

public class TWXBaseFormActivity extends TWXBaseActivity {

  /**
   * Set to this in onCreate and null before that, so the helpers that build views with it need
   * onCreate to have run.
   */
  protected Context context = null;

  /**
   * Outer container set as the content view; its single child is mainLayout.
   */
  private ScrollView scrollView;
  private LinearLayout mainLayout;

// =================================================================================================
// MARK: - Constructors
// =================================================================================================

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;

    String projectId = getIntent().getStringExtra("projectId");

    // The bar title starts as the fully qualified class name of the running subclass.
    setBarTitle(this.getClass().getName());
    configureWithProjectId(projectId);
    // The scroll view must exist before createMainLayout runs, because that method adds the inner
    // layout to it; swapping the two calls would throw a NullPointerException.
    createContentLayout();
    createMainLayout();

    setContentView(scrollView);

  }

  // =================================================================================================
  // MARK: - User actions
  // =================================================================================================

  public void addHeader(@StringRes int titleID) {
    // Resolves the string resource through the inherited translate helper, then delegates to the
    // String overload.
    String title = translate(titleID);
    addHeader(title);
  }

  public void addHeader(String title) {
    TWXFormHeader header = new TWXFormHeader(this, title);
    addView(header);
  }

  public void addSpacer() {
    View separatorView = new View(context);
    // A fixed 100 by 15 size, scaled by TWXPixelKit for this context, gives an empty gap between
    // rows.
    RelativeLayout.LayoutParams separatorViewParams = TWXPixelKit.layoutWithScaledSize(100, 15, context);
    separatorView.setLayoutParams(separatorViewParams);
    addView(separatorView);
  }

  public void addDescriptionLabel(@StringRes int titleID) {
    String title = translate(titleID);
    addDescriptionLabel(title);
  }

  public void addDescriptionLabel(String title) {
    TWXFormDescriptionLabel descriptionLabel = new TWXFormDescriptionLabel(context, title);
    addView(descriptionLabel);
  }

  public void addView(View child) {
    // Every add helper funnels through here, so rows appear top to bottom in the order they are
    // added.
    mainLayout.addView(child);
  }

// =================================================================================================
// MARK: - Private
// =================================================================================================

  private void createContentLayout() {
    scrollView = new ScrollView(this);
    RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    scrollView.setLayoutParams(contentLayoutParams);
    scrollView.setBackgroundColor(TWXColorKit.parseColor("#ECECEC"));
  }

  private void createMainLayout() {
    mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mainLayout.setLayoutParams(mainLayoutParams);
    // A ScrollView accepts only one direct child, so all rows go into this layout rather than into
    // the scroll view.
    scrollView.addView(mainLayout);
  }


}
