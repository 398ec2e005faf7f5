/*
 * Hosts the reviewer login form on a white full-screen layout. A successful login opens the
 * projects list and finishes this activity. A failed login logs the error, shows it on the main
 * thread and hands a form reset to the alert. The back button is overridden to do nothing, and the
 * form is reset on creation and on every resume.
 */
package com.allalin.twixlreader.controllers.reviewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackLogin;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.views.login.TWXLoginView;

import needle.Needle;

public final class TWXLoginActivity extends TWXBaseActivity {

    Activity context;
    RelativeLayout rl;
    TWXLoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        boolean isTablet = TWXDeviceKit.isTablet(this);

        // Phones are locked to sensor portrait; tablets may rotate.
        if(!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);

        setBarTitle(TWXReaderSettings.fullAppName(this));
        configureWithProject(null);

        loginView = new TWXLoginView(this, new TWXCallbackLogin() {
            @Override
            public void didSucceedWithUser(TWXUser user) {
                // finish follows navigation so this screen is removed and cannot be returned to
                // from the projects list.
                TWXNavigator.navigateToProjects(context);
                finish();
            }

            @Override
            public void failedWithError(final String error) {
                TWXLogger.error(error);
                // The error alert is posted to the main thread through Needle before it is shown.
                Needle.onMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        TWXAlerter.showError(error, context, new TWXCallback() {
                            @Override
                            public void callback() {
                                // The reset is passed to the alert as its callback rather than run
                                // straight after showing it.
                                loginView.actionResetForm();
                            }
                        });
                    }
                });
            }
        });

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(loginView, lParams);

        setContentView(rl, lParams);
        // The form is reset once the view is attached; on first launch onResume resets it again
        // right after.
        loginView.actionResetForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen clears the form, so values typed earlier do not survive a
        // trip away.
        loginView.actionResetForm();
    }

    /**
     * Back presses are swallowed, so the login screen can only be left by logging in or through
     * other navigation.
     */
    @Override
    public void onBackPressed() {
        //Do Nothing
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Only the settings button is installed; this screen has no reload or loading indicator.
        installSettingsButton(menu, null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return TWXActivityKit.onOptionsItemSelected(this, item, null, null);
    }
}
