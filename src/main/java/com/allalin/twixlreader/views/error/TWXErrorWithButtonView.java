/*
 * Builds an error panel: a centered vertical stack with a title, a description and, only when a
 * button label is given, a button whose tap runs a completion callback on the main thread. Both
 * constructors end in the String one; the resource-id one translates its three ids first. Once
 * built, configureWithError swaps the description text, and configureWithCollection recolors the
 * view. It first resets to black text on white, then applies the collection's style colors and the
 * project tint where they exist. With an empty label refreshButton stays null, so every later use
 * of it checks for that.
 */
package com.allalin.twixlreader.views.error;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.base.TWXLabel;

import needle.Needle;

public final class TWXErrorWithButtonView extends RelativeLayout {

	private TWXLabel titleLabel;
	private TWXLabel descriptionLabel;
	private TWXButton refreshButton;

	public TWXErrorWithButtonView(Context context, @StringRes int title, @StringRes int description, @StringRes int buttonLabel, final TWXCallback completionCallback) {
		// Each string resource id is translated before delegating, so both constructors produce
		// the same layout.
		this(context, TWXTranslationKit.translate(context,title),TWXTranslationKit.translate(context,description),TWXTranslationKit.translate(context,buttonLabel),completionCallback);

	}

	public TWXErrorWithButtonView(Context context, String title, String description, String buttonLabel, final TWXCallback completionCallback) {

		super(context);

		setBackgroundColor(Color.WHITE);

		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containerLayout.setLayoutParams(containerLayoutParams);

		// CENTER_IN_PARENT on wrap-content params keeps the whole stack centered horizontally and
		// vertically inside this layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(containerLayout, params);

		// The title size is the default title size times 1.5 on phones and times 2 on tablets; a
		// default of 20 would give 30 or 40.
		float scale = 1.5f;
		if (TWXDeviceKit.isTablet(context)) {
			scale = 2;
		}

		titleLabel = new TWXLabel(context, title);
		titleLabel.setId(R.id.my_title);
		titleLabel.setTextSize(TWXFontKit.kDefaultTitleFontSize * scale);
		titleLabel.setTextColor(Color.BLACK);
		titleLabel.setGravity(Gravity.CENTER);
		TWXPixelKit.setScaledPadding(titleLabel, 0, 20, 0, 10, context);
		containerLayout.addView(titleLabel);

		descriptionLabel = new TWXLabel(context, description);
		descriptionLabel.setId(R.id.my_description);
		descriptionLabel.setTextColor(Color.BLACK);
		descriptionLabel.setGravity(Gravity.CENTER);
		TWXPixelKit.setScaledPadding(descriptionLabel, 0, 20, 0, 20, context);
		containerLayout.addView(descriptionLabel);

		// A null or empty label skips the button entirely and leaves refreshButton null, which
		// configureWithCollection and configureWithDefaults both test for.
		if (!TextUtils.isEmpty(buttonLabel)) {
			refreshButton = new TWXButton(context, buttonLabel);
			refreshButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The callback is posted through Needle's main-thread executor, so it runs on
					// the UI thread after this click handler returns; with a null callback a tap
					// does nothing.
					Needle.onMainThread().execute(new Runnable() {
						public void run() {
							if (completionCallback != null) {
								completionCallback.callback();
							}
						}
					});


				}
			});
			containerLayout.addView(refreshButton);
		}
	}

	/**
	 * Only the description text changes; the title and button keep their current text and colors.
	 */
	public void configureWithError(String error) {
		descriptionLabel.setText(error);
	}

	public void configureWithCollection(final TWXCollection collection, Context context) {

		// Resetting first means a collection without a style or project does not keep colors left
		// over from an earlier call.
		configureWithDefaults(context);

		if (collection != null) {

			TWXCollectionStyle collectionStyle = collection.getCollectionStyle();

			if (collectionStyle != null) {
				// Both labels get the same style text color, and the background comes from the
				// style's background color string.
				titleLabel.setTextColor(TWXColorKit.parseColor(collectionStyle.getTextColor()));
				descriptionLabel.setTextColor(TWXColorKit.parseColor(collectionStyle.getTextColor()));
				setBackgroundColor(TWXColorKit.parseColor(collectionStyle.getBackgroundColor()));
			}

			TWXProject project = collection.getProject();
			// The button takes the project's tint only when both the button and the project exist;
			// otherwise the reader-settings tint from the defaults stays.
			if (refreshButton != null && project != null) {
				refreshButton.setTextColor(TWXColorKit.parseColor( project.getAppTintColor()));
			}
		}
	}

	/**
	 * Restores the constructor's black text and white background, and gives the button the
	 * reader-settings tint, which the constructor itself never sets.
	 */
	private void configureWithDefaults(Context context) {
		titleLabel.setTextColor(Color.BLACK);
		descriptionLabel.setTextColor(Color.BLACK);
		if (refreshButton != null) {
			refreshButton.setTextColor(TWXReaderSettings.appTintColor(context));
		}
		this.setBackgroundColor(Color.WHITE);
	}
}
