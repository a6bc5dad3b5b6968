package com.bellatro.client.android.jmessage.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bellatro.client.android.widget.ExpandGridView;

/**
 * GridView that takes the height of all its rows (no scrolling of its own), for use inside a
 * ScrollView.
 */
public class NoScrollGridView extends ExpandGridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
