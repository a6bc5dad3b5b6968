/*
 * Keeps the left and right shade images in step with the horizontal scroll position of a row of
 * columns. bindColumnViews stores the content view, both shades and a fallback width, and
 * updateShades is then re-run after binding, after every scroll change and after every layout.
 * Until bindColumnViews has been called, updateShades returns at once and the shades are never
 * touched.
 */
package com.bellatro.client.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 横向栏目条: a scrolling row of tabs; the left/right shade images show while there are tabs
 * hidden on that side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View columnContent;
	private ImageView leftShade;
	private ImageView rightShade;
	/**
	 * Used only when the view has not been laid out yet, since getWidth() is 0 until then.
	 */
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindColumnViews(Activity activity, int screenWidth, LinearLayout content, ImageView leftShade,
			ImageView rightShade, LinearLayout moreColumns, RelativeLayout column) {
		this.screenWidth = screenWidth;
		this.columnContent = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		updateShades(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades(getScrollX());
	}

	private void updateShades(int scrollX) {
		if (columnContent == null || leftShade == null || rightShade == null) {
			return;
		}
		// Example: content 1200 px wide, view 480 px, scrollX 720. Then 720 > 0 shows the left
		// shade, and 1200 > 720 + 480 is false, so the right shade is gone because the last tab is
		// fully visible.
		int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth;
		leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		rightShade.setVisibility(columnContent.getWidth() > scrollX + visibleWidth ? View.VISIBLE : View.GONE);
	}
}
