/*
 * Replaces the gallery's fling with a single simulated left or right key press, so a fling of any
 * speed moves by exactly one item.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Banner gallery: a fling moves exactly one page, like a pager.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 一次只翻一页
		boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
		// A swipe that ends to the right of where it began shows the previous item. A fling with a
		// missing event counts as a swipe to the left and moves forward.
		onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
