package com.quadavik.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Compound drawable helpers.
 */
public final class DrawableHelper {

	private DrawableHelper() {
	}

	/**
	 * Puts the drawable resId on the left of the text, at its own size.
	 */
	public static void setIcon(TextView textView, int resId) {
		Drawable drawable = textView.getResources().getDrawable(resId);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		textView.setCompoundDrawables(drawable, null, null, null);
	}
}
