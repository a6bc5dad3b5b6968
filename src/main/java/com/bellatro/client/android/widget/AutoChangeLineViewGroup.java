/*
 * Places the visible children in rows from left to right, and starts a new row when the next child
 * would pass the right padding edge. onMeasure and onLayout apply the same wrap rule, so the rows
 * that are measured match the rows that are placed. Both skip GONE children.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局: children are placed left to right and wrap onto a new line when the width is
 * used up; mViewMargin is the gap between children and between lines.
 */
public class AutoChangeLineViewGroup extends ViewGroup {

	/**
	 * Assigning this field does not request a layout by itself. It is added between children in a
	 * row and between rows.
	 */
	public int mViewMargin = 0;

	public AutoChangeLineViewGroup(Context context) {
		super(context);
	}

	public AutoChangeLineViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, every child stays on the first line.
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child wider than a whole line still gets a line of its own, because x is 0 there,
			// and it is not shrunk. Example: maxWidth 100, margin 10, two children 50 wide. After
			// the first child x is 60, and 60+50 > 100, so the second child wraps.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + mViewMargin;
				x = 0;
				lineHeight = 0;
			}
			x += w + mViewMargin;
			// Subtracting the margin drops the trailing gap after the last child of the widest
			// line.
			usedWidth = Math.max(usedWidth, x - mViewMargin);
			lineHeight = Math.max(lineHeight, h);
		}
		height += lineHeight;
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit is in the view's own coordinates, with x starting at the left padding.
		// This matches the maxWidth used in onMeasure, moved over by that padding.
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxWidth) {
				y += lineHeight + mViewMargin;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mViewMargin;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
