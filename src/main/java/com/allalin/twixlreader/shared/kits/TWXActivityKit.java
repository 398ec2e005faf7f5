/*
 * Static helpers for AppCompat activities. They show and hide the action bar and keyboard, swap in
 * an empty view, and color the bar from a project or from the reader defaults. They also add
 * tinted menu items and route the choices made on them. The install methods add items whose ids
 * are the k…MenuId fields, and onOptionsItemSelected dispatches on those same ids, so the two must
 * stay in step. Some choices call activity methods by name through TWXClassKit, so the activity
 * must provide them.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXCustomTypefaceSpan;

public final class TWXActivityKit {

    /**
     * Menu item ids shared by the install methods and onOptionsItemSelected: settings 0, share 1,
     * TOC 2, reload 3, loading 4.
     */
    public static int kSettingsMenuId = 0;
    public static int kShareMenuId = 1;
    public static int kTocMenuId = 2;
    public static int kReloadMenuId = 3;
    public static int kLoadingMenuId = 4;

    private TWXActivityKit() {
    }

    // helpers
    public static void configureTransitions(AppCompatActivity activity) {
        // Android applies this to the transition just started or finished, so it is called right
        // after startActivity or finish.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void hideNavigationTools(AppCompatActivity activity) {
        // getSupportActionBar is null for activities without an action bar, and then nothing
        // happens.
        if (activity.getSupportActionBar()!=null) {
            activity.getSupportActionBar().hide();
        }
    }

    public static void showNavigationTools(AppCompatActivity activity) {
        // Same null guard as hideNavigationTools.
        if (activity.getSupportActionBar()!=null) {
            activity.getSupportActionBar().show();
        }
    }

    public static void showKeyboard(AppCompatActivity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // This toggles rather than forces the keyboard, so calling it while the keyboard is up
            // can hide it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            TWXLogger.error(e);
        }
    }

    public static void hideKeyboard(AppCompatActivity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus is null; the resulting exception is caught and
            // logged, and the keyboard stays as it is.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            TWXLogger.error(e);
        }
    }

    /**
     * A zero count selects emptyView and any other count selects normalView. The content view is
     * replaced only if that view has no parent, so repeat calls in the same state do nothing. For
     * example, a count of 0 with emptyView already attached changes nothing.
     */
    public static void showEmptyViewIfNeeded(AppCompatActivity activity, int numberOfItems, View normalView, View emptyView) {
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (numberOfItems == 0) {
            if (emptyView != null && emptyView.getParent() == null) {
                activity.setContentView(emptyView, lParams);
            }
        } else {
            if (normalView != null && normalView.getParent() == null) {
                activity.setContentView(normalView, lParams);
            }
        }
    }


    // configure activities
    public static void configureWithProject(AppCompatActivity activity, ActionBar actionBar, Menu optionsMenu, TWXProject project) {
        // The home icon and home button are always turned off, with or without a project.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

        // custom colors?
        if (project == null) {
            // Without a project the reader-settings colors are used, menu icons keep their tint
            // and the orientation is left unchanged.
            setDefaultBarColors(activity, actionBar);
        } else {
            // Each color comes from a project string parsed by TWXColorKit.
            int backgroundColor = TWXColorKit.parseColor(project.getNavBarBackgroundColor());
            int foregroundColor = TWXColorKit.parseColor(project.getNavBarForegroundColor());
            int appTintColor = TWXColorKit.parseColor(project.getAppTintColor());

            Typeface font = null;
            if (project.getTitleFont() != null) {
                font = project.getTitleFont().getTypeface(activity);
            }
            // The title size is a relative scale, where 1.0 keeps the default size.
            float fontScale = project.getTitleFontSize();

            setBarBackgroundColor(activity, actionBar, backgroundColor);
            // This restyles the title that is set now, so a title set later loses the color, font
            // and scale.
            setBarForegroundColor(activity, actionBar, foregroundColor, font, fontScale);

            // icons color
            if (optionsMenu != null) {
                // Only items already in the menu are tinted, and they get the app tint color.
                // Items added by the install methods use the nav-bar tint color instead.
                for (int i = 0; i < optionsMenu.size(); i++) {
                    MenuItem item = optionsMenu.getItem(i);
                    if (item != null && item.getIcon() != null) {
                        TWXDrawableKit.setTintColor(item.getIcon(), appTintColor);
                    }
                }
            }

            // supported orientations
            if (project.getSupportedOrientations().equalsIgnoreCase("portrait")) {
                // "portrait" and "landscape" are matched ignoring case and use the sensor
                // variants, so both directions of that orientation stay allowed. Any other value
                // leaves the requested orientation as it was.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (project.getSupportedOrientations().equalsIgnoreCase("landscape")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }


    // customize the toolbar
    public static void setBarTitle(AppCompatActivity activity, ActionBar actionBar, CharSequence title) {
        if (actionBar!=null) {
            // A new title replaces any styled title, so setBarForegroundColor has to run again to
            // restyle it.
            actionBar.setTitle(title);
        }
    }
    /**
     * Resource-id variant; it also replaces any styled title.
     */
    public static void setBarTitle(AppCompatActivity activity, ActionBar actionBar, @StringRes int resId) {
        if (actionBar!=null) {
            actionBar.setTitle(resId);
        }
    }

    /**
     * Uses the reader-settings colors with no custom font and a scale of 1.0.
     */
    public static void setDefaultBarColors(AppCompatActivity activity, ActionBar actionBar) {
        setBarBackgroundColor(activity, actionBar, TWXReaderSettings.navBarBackgroundColor(activity));
        setBarForegroundColor(activity, actionBar, TWXReaderSettings.navBarForegroundColor(activity), null, 1.0f);
    }

    /**
     * Like configureWithProject's styling but without a font or any menu tinting.
     */
    public static void setBarColors(AppCompatActivity activity, ActionBar actionBar, int backgroundColor, int foregroundColor, float titleScale) {
        setBarBackgroundColor(activity, actionBar, backgroundColor);
        setBarForegroundColor(activity, actionBar, foregroundColor, null, titleScale);
    }

    /**
     * Wraps the current title in color, optional font and size spans covering the whole text. An
     * empty title is left untouched. A titleScale of 1.5 draws the title at one and a half times
     * the default size.
     */
    public static void setBarForegroundColor(AppCompatActivity activity, ActionBar actionBar, int foregroundColor, Typeface font, float titleScale) {
        if (actionBar != null) {
            Spannable text = new SpannableString(actionBar.getTitle());
            if (!TextUtils.isEmpty(text)) {
                text.setSpan(new ForegroundColorSpan(foregroundColor), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (font != null) {
                    text.setSpan(new TWXCustomTypefaceSpan("", font), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                text.setSpan(new RelativeSizeSpan(titleScale), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                actionBar.setTitle(text);
            }
        }

    }
    /**
     * Only the action bar takes backgroundColor; on Lollipop and later the status bar is always
     * set to black.
     */
    public static void setBarBackgroundColor(AppCompatActivity activity, ActionBar actionBar, int backgroundColor) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Android ignores setStatusBarColor unless translucent status is cleared and
            // system-bar backgrounds are drawn, so these two flags come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }


    // menu buttons
    public static void installSettingsButton(AppCompatActivity activity, Menu menu, TWXProject project) {
        // The tint defaults to the reader settings and is replaced by the project's nav-bar tint
        // when a project is given; the other install methods do the same.
        int appTintColor = TWXReaderSettings.navBarTintColor(activity);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getNavBarTintColor());
        }

        // Order Menu.NONE (0) places settings, reload and loading ahead of share (order 1) and TOC
        // (order 2).
        MenuItem settings = menu.add(Menu.NONE, kSettingsMenuId, Menu.NONE, "Settings");
        settings.setIcon(R.mipmap.ic_settings);
        TWXDrawableKit.setTintColor(settings.getIcon(), appTintColor);
        // The item shows in the bar when there is room and otherwise moves to the overflow menu.
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    public static void installReloadButton(AppCompatActivity activity, Menu menu, TWXProject project) {
        int appTintColor = TWXReaderSettings.navBarTintColor(activity);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getNavBarTintColor());
        }

        // Uses kReloadMenuId, so onOptionsItemSelected routes a tap to forceFullReloadFromButton.
        MenuItem reloadItem = menu.add(Menu.NONE, kReloadMenuId, Menu.NONE, "Reload");
        reloadItem.setIcon(R.mipmap.ic_refresh);
        TWXDrawableKit.setTintColor(reloadItem.getIcon(), appTintColor);
        reloadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    public static void installShareButton(AppCompatActivity activity, Menu menu, TWXProject project) {
        int appTintColor = TWXReaderSettings.navBarTintColor(activity);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getNavBarTintColor());
        }

        // Order 1 keeps share in front of the TOC item.
        MenuItem shareItem = menu.add(Menu.NONE, kShareMenuId, 1, "Share");
        shareItem.setIcon(R.mipmap.ic_share);
        TWXDrawableKit.setTintColor(shareItem.getIcon(), appTintColor);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    public static void installTocButton(AppCompatActivity activity, Menu menu, TWXProject project) {
        int appTintColor = TWXReaderSettings.navBarTintColor(activity);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getNavBarTintColor());
        }

        // Order 2 puts the TOC item after share.
        MenuItem tocItem = menu.add(Menu.NONE, kTocMenuId, 2, "Table-Of-Contents");
        tocItem.setIcon(R.mipmap.ic_toc);
        TWXDrawableKit.setTintColor(tocItem.getIcon(), appTintColor);
        tocItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    public static void installLoadingButton(AppCompatActivity activity, Menu menu, TWXProject project) {
        int appTintColor = TWXReaderSettings.navBarTintColor(activity);
        if (project != null) {
            appTintColor = TWXColorKit.parseColor(project.getNavBarTintColor());
        }

        MenuItem loadingItem = menu.add(Menu.NONE, kLoadingMenuId, Menu.NONE, "Loading");
        // A spinner replaces the icon, sized 30 scaled pixels square.
        ProgressBar progressBar = new ProgressBar(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(TWXPixelKit.scaledPixel(30, activity), TWXPixelKit.scaledPixel(30, activity));
        progressBar.setLayoutParams(params);
        // SRC_IN keeps the spinner's shape and fills it with the tint color.
        progressBar.getIndeterminateDrawable().setColorFilter(appTintColor, PorterDuff.Mode.SRC_IN);
        loadingItem.setActionView(progressBar);
        loadingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }


    /**
     * Returns true for the share, TOC and reload ids even when nothing happens, for example when
     * the content item is not found. Settings returns the navigator's result. Every other id,
     * loading included, returns false so the activity can handle it.
     */
    public static boolean onOptionsItemSelected(AppCompatActivity activity, MenuItem item, String projectId, String contentItemId) {
        boolean handled = true;
        TWXLogger.info("Menu selected: " + item.getItemId());
        if (item.getItemId() == kSettingsMenuId) {
            TWXProject project = null;
            if (!TextUtils.isEmpty(projectId)) {
                // An empty projectId passes a null project to the settings navigation.
                project = TWXContentRepository.projectById(projectId, activity);
            }
            handled = TWXNavigator.navigateToSettingsForProject(project, activity);
        } else if (item.getItemId() == kShareMenuId) {
            TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, activity);
            if (contentItem != null) {
                // The TOC is hidden by a call by name before the share screen opens.
                TWXClassKit.callMethod(activity, "onDetailPageHideTOC");
                TWXNavigator.navigateToShare(contentItem, activity);
            }
        } else if (item.getItemId() == kTocMenuId) {
            TWXClassKit.callMethod(activity, "onDetailPageToggleTOC");
        } else if (item.getItemId() == kReloadMenuId) {
            TWXClassKit.callMethod(activity, "forceFullReloadFromButton");
        } else {
            handled = false;
        }

        return handled;
    }
}
