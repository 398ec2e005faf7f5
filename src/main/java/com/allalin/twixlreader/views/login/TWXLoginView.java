/*
 * Shows a login form: username and password fields, a login button and, in debug mode, a
 * demo-login button, stacked by RelativeLayout BELOW rules that point at each view's id. A login
 * tap hides the keyboard and checks for empty fields. It then either reports the error to
 * TWXCallbackLogin or calls loginWithUsername, which stores the username, shows a progress HUD and
 * starts the login API task. The task's completion dismisses the HUD and reports success with the
 * TWXUser or the error string. actionResetForm clears the password, focuses the first field still
 * to fill and opens the keyboard.
 */
package com.allalin.twixlreader.views.login;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.callbacks.TWXCallbackLogin;
import com.allalin.twixlreader.shared.distributionplatform.TWXLoginAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.base.TWXDebugButton;
import com.allalin.twixlreader.views.base.TWXProgressHUD;

public final class TWXLoginView extends RelativeLayout {

	/**
	 * Receives every outcome of the form: local empty-field errors, errors from the login API and
	 * success with the user that was sent.
	 */
	private TWXCallbackLogin twxCallbackLogin;

	AppCompatActivity activity;
	TWXLoginTextField usernameField;
	TWXLoginTextField passwordField;
	TWXButton loginButton;


	TWXDebugButton demoLoginButton;


	public TWXLoginView(final AppCompatActivity activity, TWXCallbackLogin twxCallbackLogin) {

		super(activity);
		this.twxCallbackLogin = twxCallbackLogin;

		this.activity = activity;

		setBackgroundColor(Color.WHITE);

		usernameField = new TWXLoginTextField(activity, TWXTranslationKit.translate(activity, R.string.login_user_name));
		// Prefilled with the last stored username, which loginWithUsername saves before each
		// attempt, so the name survives a failed login.
		usernameField.setText(TWXPreferences.lastLoginUserName(activity));
		// The password field's BELOW rule points at this id, so changing it breaks the vertical
		// stacking.
		usernameField.setId(R.id.my_text);
		usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		RelativeLayout.LayoutParams layoutParamsUsername = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParamsUsername.addRule(RelativeLayout.BELOW, R.id.my_lbl);
		layoutParamsUsername.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TWXPixelKit.setScaledMargins(layoutParamsUsername, 0, 30, 0, 0, activity);

		usernameField.setLayoutParams(layoutParamsUsername);
		addView(usernameField);


		passwordField = new TWXLoginTextField(activity, TWXTranslationKit.translate(activity, R.string.login_password));
		passwordField.setId(R.id.my_text_2);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		RelativeLayout.LayoutParams layoutParamsPassword = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParamsPassword.addRule(RelativeLayout.BELOW, R.id.my_text);
		layoutParamsPassword.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TWXPixelKit.setScaledMargins(layoutParamsPassword, 0, 15, 0, 0, activity);

		passwordField.setLayoutParams(layoutParamsPassword);
		addView(passwordField);


		loginButton = new TWXButton(activity, TWXTranslationKit.translate(activity, R.string.login_login_button_title));
		loginButton.setId(R.id.my_btn);

		RelativeLayout.LayoutParams layoutParamsLoginBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Stacking chain: password below username, login button below password, and the demo
		// button below the login button.
		layoutParamsLoginBtn.addRule(RelativeLayout.BELOW, R.id.my_text_2);
		layoutParamsLoginBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TWXPixelKit.setScaledMargins(layoutParamsLoginBtn, 0, 15, 0, 0, activity);

		loginButton.setLayoutParams(layoutParamsLoginBtn);
		addView(loginButton);

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TWXActivityKit.hideKeyboard(activity);
				// Only exactly empty text is rejected, so whitespace-only input goes to the API;
				// the username is checked first, so with both empty only the username error is
				// reported.
				if (usernameField.getText().toString().equals("")) {
					twxCallbackLogin.failedWithError(TWXTranslationKit.translate(activity,R.string.error_empty_username));
				} else if (passwordField.getText().toString().equals("")) {
					twxCallbackLogin.failedWithError(TWXTranslationKit.translate(activity,R.string.error_empty_password));
				} else {
					loginWithUsername(usernameField.getText().toString(), passwordField.getText().toString());
				}
			}
		});

		// Demo login shortcut, only shown in debug mode
		if (TWXDebugKit.isDebugMode()) {

			demoLoginButton = new TWXDebugButton(activity, TWXTranslationKit.translate(activity, R.string.login_demo_login_button_title));
			RelativeLayout.LayoutParams layoutParamsDemoBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsDemoBtn.addRule(RelativeLayout.BELOW, R.id.my_btn);
			layoutParamsDemoBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
			TWXPixelKit.setScaledMargins(layoutParamsDemoBtn, 0, 15, 0, 0, activity);

			demoLoginButton.setLayoutParams(layoutParamsDemoBtn);
			addView(demoLoginButton);

			demoLoginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TWXActivityKit.hideKeyboard(activity);
					// The demo button skips the empty-field checks and goes through the same
					// loginWithUsername path with fixed credentials.
					loginWithUsername("demo@reader.example", "DEMO_PASSWORD");
				}
			});
		}
	}

	public void actionResetForm() {
		// The password is always cleared, and focus goes to the username when it is empty,
		// otherwise to the password; after a failed login with a stored username, the cursor lands
		// in the password field.
		passwordField.setText("");
		if (TextUtils.isEmpty(usernameField.getText())) {
			usernameField.focus();
		} else {
			passwordField.focus();
		}
		TWXActivityKit.showKeyboard(activity);
	}

	private void loginWithUsername(String username, String password) {
		// Saved before the API call, so the name is kept even when the login fails.
		TWXPreferences.setLastLoginUserName(username, activity);
		TWXProgressHUD.showMessage(TWXTranslationKit.translate(activity, R.string.login_logging_in), activity);

		// The user is built once and captured, so the success callback receives the same object
		// that was sent to the API task.
		final TWXUser user = new TWXUser(username, password);

		TWXLoginAPITask.loginWithUser(user, activity, new TWXCallbackCompletion() {
			@Override
			public void complete(String error) {
				// The HUD is dismissed before either callback, so neither outcome leaves it on
				// screen; a null error means success and any non-null string, even an empty one,
				// is treated as failure.
				TWXProgressHUD.dismiss();

				if (error == null) {
					twxCallbackLogin.didSucceedWithUser(user);
				} else {
					twxCallbackLogin.failedWithError(error);
				}
			}
		});
	}
}
