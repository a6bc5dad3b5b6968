/*
 * Draws a vertical wheel of strings with the selected row centred and the two rows above and below
 * it. State is the selected index plus a transient dragOffset. A drag converts its pixel offset to
 * whole rows using itemHeight (view height / SHOW_COUNT). Moves report onSelecting, and a release
 * or cancel fixes the new index, resets the offset to 0 and reports onSelected then onSelectEnd.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器: shows SHOW_COUNT rows of the data with the selected one in the middle; dragging
 * moves the rows, and on release the row nearest the middle becomes the selection.
 */
public class ScrollerNumberPicker extends View {

	/**
	 * Selection callbacks: while dragging (onSelecting), and once the wheel stops (onSelected,
	 * then onSelectEnd). Implement the ones needed.
	 */
	public interface OnSelectListener {
		default void onSelecting(int index, String text) {
		}

		default void onSelected(int index, String text) {
		}

		default void onSelectEnd(int index, String text) {
		}
	}

	/** Rows visible at once; the middle one is the selection. */
	public static final int SHOW_COUNT = 5;

	private final ArrayList<String> data = new ArrayList<String>();

	/**
	 * Always an index into data when data is non-empty; setData and indexForOffset clamp it.
	 */
	private int selected = 0;

	/** Drag distance in pixels since the touch went down (positive = dragged down). */
	private float dragOffset = 0;

	/**
	 * Y of the last ACTION_DOWN; every move is measured from it, not from the previous move.
	 */
	private float downY;

	private OnSelectListener onSelectListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScrollerNumberPicker(Context context) {
		super(context);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(ArrayList<String> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		// Keeps the old selection if it still fits, otherwise moves it to the last row. Empty data
		// gives 0.
		selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
		dragOffset = 0;
		invalidate();
	}

	public void setDefault(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			dragOffset = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.onSelectListener = listener;
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		return selected >= 0 && selected < data.size() ? data.get(selected) : "";
	}

	private float itemHeight() {
		// Before layout the height is 0, and 1 avoids a division by zero in indexForOffset.
		return getHeight() > 0 ? (float) getHeight() / SHOW_COUNT : 1f;
	}

	/** The row nearest the middle for the current drag. */
	private int indexForOffset(float offset) {
		// Dragging down brings earlier rows to the middle, hence the subtraction. Example: height
		// 250 gives itemHeight 50; with selected 4, a drag of +80 px is round(1.6) = 2 rows,
		// giving index 2.
		int index = selected - Math.round(offset / itemHeight());
		// Example: a drag of -130 px from 4 is round(-2.6) = -3, giving 7, which is clamped to the
		// last index if fewer rows exist.
		return Math.max(0, Math.min(data.size() - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes touches without effect when empty, which also keeps the data.get calls below in
		// range.
		if (data.isEmpty()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset = event.getY() - downY;
			if (onSelectListener != null) {
				int index = indexForOffset(dragOffset);
				onSelectListener.onSelecting(index, data.get(index));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel keeps the offset from the last move instead of reading the event's Y.
			dragOffset = event.getAction() == MotionEvent.ACTION_UP ? event.getY() - downY : dragOffset;
			selected = indexForOffset(dragOffset);
			dragOffset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.onSelected(selected, data.get(selected));
				onSelectListener.onSelectEnd(selected, data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.isEmpty()) {
			return;
		}
		float itemHeight = itemHeight();
		float middle = getHeight() / 2f;
		paint.setTextSize(itemHeight * 0.45f);
		for (int i = 0; i < data.size(); i++) {
			// Row i sits (i - selected) rows from the middle, shifted by the live drag. Example:
			// height 250, selected 2, row 3, offset 0 gives 125 + 50 = 175.
			float centerY = middle + (i - selected) * itemHeight + dragOffset;
			// Skips rows lying more than one row outside the view.
			if (centerY < -itemHeight || centerY > getHeight() + itemHeight) {
				continue;
			}
			float distance = Math.min(1f, Math.abs(centerY - middle) / (getHeight() / 2f));
			// The threshold is 0.2 of half the height, which is half a row. With height 250, rows
			// centred within 25 px of the middle are drawn black.
			paint.setColor(distance < 0.5f / SHOW_COUNT * 2 ? Color.BLACK : Color.GRAY);
			String text = data.get(i);
			// Centred horizontally; the baseline drops a third of the text size below the row
			// centre so the glyphs sit roughly on it.
			canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2f, centerY + paint.getTextSize() / 3f, paint);
		}
		paint.setColor(Color.LTGRAY);
		// These two lines frame the middle, selected row.
		canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, paint);
		canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
	}
}
