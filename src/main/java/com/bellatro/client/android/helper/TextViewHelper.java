package com.bellatro.client.android.helper;

import android.widget.TextView;

public final class TextViewHelper {

	/** Sets the text when the view is there. */
	public static void setText(TextView textView, String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}
}
