/*
 * A TextView whose three constructors, including those used by XML inflation, all apply the shared
 * AppGuestMM.centuryGothicBold typeface.
 */
package com.app.magicmoneyguest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;

public class CustomTextViewCenturyBold extends TextView {

	public CustomTextViewCenturyBold(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTextViewCenturyBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTextViewCenturyBold(Context context) {
		super(context);
		init();
	}

	/**
	 * Called from every constructor, so AppGuestMM must have loaded this typeface before the view
	 * is inflated.
	 */
	private void init() {
		setTypeface(AppGuestMM.centuryGothicBold);
	}

}
