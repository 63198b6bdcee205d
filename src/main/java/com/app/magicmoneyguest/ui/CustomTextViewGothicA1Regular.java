/*
 * A TextView whose three constructors, including those used by XML inflation, all apply the shared
 * AppGuestMM.gothicA1Regular typeface.
 */
package com.app.magicmoneyguest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.magicmoneyguest.AppGuestMM;

public class CustomTextViewGothicA1Regular extends TextView {

	public CustomTextViewGothicA1Regular(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTextViewGothicA1Regular(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTextViewGothicA1Regular(Context context) {
		super(context);
		init();
	}

	/**
	 * Runs during construction, so the static typeface field must be loaded before any of these
	 * views is created.
	 */
	private void init() {
		setTypeface(AppGuestMM.gothicA1Regular);
	}

}
