/*
 * Styles an EditText as a login input: centered hint and text, light gray fill, black text,
 * default font size and a fixed width scaled from the shared button width constant.
 */
package com.allalin.twixlreader.views.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

public final class TWXLoginTextField extends EditText {
	public TWXLoginTextField(Context context, String hint) {
		super(context);
		setHint(hint);
		setBackgroundColor(TWXColorKit.parseColor("EEEEEE"));
		setHintTextColor(TWXColorKit.parseColor("CCCCCC"));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setWidth(TWXPixelKit.scaledPixel(TWXAppConstants.kButtonWidth,context));
		setTextSize(TWXFontKit.kDefaultFontSize);

	}

	/**
	 * Focus in touch mode is enabled first because requestFocus on a view that cannot take focus
	 * in touch mode does not move focus there.
	 */
	public void focus(){
		setFocusableInTouchMode(true);
		requestFocus();
	}
}
