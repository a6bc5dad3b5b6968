package com.bellatro.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: "#" and A to Z from top to bottom; touching or sliding over it reports the letter
 * under the finger.
 */
public class PinyinSideBar extends View {

	/**
	 * The index words in list order: "#" sorts before "A" (non-letters are grouped under it).
	 */
	public static String[] WORDS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private int choose = -1;

	private static final int CHOSEN_COLOR = Color.parseColor("#3399ff");

	private static final int WORD_COLOR = Color.parseColor("#666666");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PinyinSideBar(Context context) {
		super(context);
	}

	public PinyinSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinyinSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/**
	 * The index of the word at height y: the bar is split into WORDS.length equal rows; positions
	 * above or below the bar give the first or the last word.
	 */
	public int getWordIndex(float y) {
		int height = getHeight();
		if (height <= 0) {
			return 0;
		}
		int index = (int) (y / height * WORDS.length);
		return Math.max(0, Math.min(WORDS.length - 1, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float singleHeight = (float) height / WORDS.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < WORDS.length; i++) {
			paint.setColor(i == choose ? CHOSEN_COLOR : WORD_COLOR);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(WORDS[i]) / 2f;
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(WORDS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int index = getWordIndex(event.getY());
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		default:
			// A letter is reported once per change while the finger moves over the bar.
			if (index != choose) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(WORDS[index]);
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
