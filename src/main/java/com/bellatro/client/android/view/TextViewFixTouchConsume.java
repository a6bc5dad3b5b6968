package com.bellatro.client.android.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans take the touch (a span click opens the span) while a touch
 * elsewhere stays a click of the view; touchConsumed tells whether the last touch went to a
 * span.
 */
public class TextViewFixTouchConsume extends TextView {

	public boolean touchConsumed;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		ClickableSpan span = findSpan(event);
		if (action == MotionEvent.ACTION_DOWN) {
			touchConsumed = span != null;
		}
		if (span != null) {
			if (action == MotionEvent.ACTION_UP) {
				span.onClick(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan findSpan(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
