/*
 * Builds the whole settings form in onCreate, top to bottom. Each control writes its preference
 * through TWXPreferences as soon as it is touched, so there is no save step. The projectId extra
 * is read once into a field; it decides whether the test-device button appears, and it feeds both
 * the report screen and the registration call. The app type chooses between the analytics switch
 * and the status-overlay switch, and it decides whether a log-out button is offered. Clearing the
 * cache and registering the device are asynchronous, and their outcomes are shown from callbacks.
 */
package com.allalin.twixlreader.controllers.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseFormActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXRegisterTestDeviceAPITask;
import com.allalin.twixlreader.shared.kits.TWXCacheKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.form.TWXFormButton;

import needle.Needle;

/**
 * Reader settings, opened for a project (plain apps) or without one (reviewer app).
 */
public final class TWXSettingsActivity extends TWXBaseFormActivity {

    /**
     * Parallel arrays: index i names the stored mode in the first and its label in the second, so
     * both must keep the same length and order.
     */
    private static final String[] kPreloadModes = {TWXAppConstants.kPreferencePreloadModeNone, TWXAppConstants.kPreferencePreloadModeWiFi, TWXAppConstants.kPreferencePreloadModeAlways};
    private static final int[] kPreloadModeTitles = {R.string.settings_preload_none, R.string.settings_preload_wifi, R.string.settings_preload_always};

    /**
     * Null or empty when the screen is opened without a project. Every use checks it with
     * TextUtils.isEmpty, except registerTestDevice, which is reachable only through a button that
     * is added when the id is non-empty.
     */
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        projectId = getIntent().getStringExtra("projectId");
        // Computed once and used for two choices below: which switch to show, and whether to offer
        // log-out.
        boolean isReviewer = TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer;

        setBarTitle(R.string.settings_title);
        configureWithProjectId(projectId);

        // Article preloading
        addHeader(R.string.settings_article_preloading);
        RadioGroup preloadModes = new RadioGroup(this);
        preloadModes.setBackgroundColor(Color.WHITE);
        TWXPixelKit.setScaledPadding(preloadModes, 15, 5, 15, 5, this);
        // Read once; a button starts checked only on an exact match, so a stored value that
        // matches none of the three modes leaves every button unchecked.
        String currentMode = TWXPreferences.articlePreloadMode(this);
        for (int i = 0; i < kPreloadModes.length; i++) {
            // Copied into a final local so each anonymous listener keeps the mode of its own
            // iteration.
            final String mode = kPreloadModes[i];
            RadioButton modeButton = new RadioButton(this);
            modeButton.setText(translate(kPreloadModeTitles[i]));
            modeButton.setChecked(mode.equals(currentMode));
            modeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the mode at once; the RadioGroup itself unchecks the other buttons.
                    TWXPreferences.setArticlePreloadMode(mode, context);
                }
            });
            preloadModes.addView(modeButton);
        }
        addView(preloadModes);

        addSpacer();

        // Analytics are only sent by plain apps; status overlays only mark content for reviewers.
        if (isReviewer) {
            addSwitch(R.string.settings_show_status_overlays, TWXPreferences.showStatusOverlays(this), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TWXPreferences.setShowStatusOverlays(isChecked, context);
                }
            });
            addDescriptionLabel(R.string.settings_show_status_overlays_description);
        } else {
            addSwitch(R.string.settings_send_analytics, TWXPreferences.sendAnalyticsData(this), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TWXPreferences.setSendAnalyticsData(isChecked, context);
                }
            });
        }

        addSpacer();

        addButton(R.string.settings_clear_cache, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        addButton(R.string.report_a_problem_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id passes null, so the report screen opens without a project instead of
                // looking up an empty id.
                TWXNavigator.navigateToReportAProblemForProject(TextUtils.isEmpty(projectId) ? null : TWXContentRepository.projectById(projectId, context), context);
            }
        });

        // Registration is tied to a project, so the button is left out when there is none.
        if (!TextUtils.isEmpty(projectId)) {
            addButton(R.string.settings_register_test_device, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerTestDevice();
                }
            });
        }

        // Checked only while the form is built; logging in or out later does not add or remove the
        // button.
        if (isReviewer && TWXUserSession.isLoggedIn()) {
            addSpacer();
            addButton(R.string.settings_log_out, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session is reset before navigating, so the login screen starts logged
                    // out.
                    TWXUserSession.reset(context);
                    TWXNavigator.navigateToLogin(context);
                }
            });
        }

        addHeader(R.string.settings_version);
        addDescriptionLabel(TWXReaderSettings.fullAppName(this));
    }

    /**
     * setChecked runs before the listener is attached, so the initial state does not fire the
     * listener and rewrite the preference.
     */
    private void addSwitch(@StringRes int titleId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch row = new Switch(this);
        row.setText(translate(titleId));
        row.setChecked(checked);
        row.setBackgroundColor(Color.WHITE);
        TWXPixelKit.setScaledPadding(row, 15, 10, 15, 10, this);
        row.setOnCheckedChangeListener(listener);
        addView(row);
    }

    private void addButton(@StringRes int titleId, View.OnClickListener listener) {
        TWXFormButton button = new TWXFormButton(this, titleId);
        button.setOnClickListener(listener);
        addView(button);
    }

    /**
     * Removes all downloaded content, then makes every project reload from the server on its next
     * open.
     */
    private void clearCache() {
        // The refresh and the message run only after the cleanup reports that it is done, so the
        // repository is refreshed after the files are gone.
        TWXCacheKit.fullCleanup(context, new TWXCallback() {
            @Override
            public void callback() {
                TWXContentRepository.forceFullRefresh(context);
                TWXAlerter.showMessage(R.string.settings_cache_cleared, context);
            }
        });
    }

    private void registerTestDevice() {
        // The HUD is dismissed inside the callback on both the success and the error branch.
        TWXProgressHUD.showMessage(R.string.loading, context);
        TWXRegisterTestDeviceAPITask.registerTestDeviceForProject(projectId, TWXDeviceKit.getUUID(context), context, new TWXCallbackCompletion() {
            @Override
            public void complete(final String error) {
                // Moves to the main thread before touching the HUD and alerts, whichever thread
                // delivers the completion.
                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        TWXProgressHUD.dismiss();
                        // A null message means the device was registered; any other value is shown
                        // as the error.
                        if (error == null) {
                            TWXAlerter.showMessage(R.string.settings_test_device_registered, context);
                        } else {
                            TWXAlerter.showError(error, context);
                        }
                    }
                });
            }
        });
    }
}
