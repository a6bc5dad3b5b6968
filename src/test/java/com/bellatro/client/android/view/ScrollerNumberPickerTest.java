/*
 * Drives a ScrollerNumberPicker with synthetic touches and checks the row it settles on, through
 * both the select listener and the getters. setUp starts the picker at index 1, so each drag is
 * measured from "b".
 */
package com.bellatro.client.android.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollerNumberPickerTest {

	ScrollerNumberPicker picker;
	String chosen;

	/**
	 * Sends DOWN at fromY, one MOVE at the midpoint and UP at toY, all at x 50 with one timestamp;
	 * for 125 to 30 the MOVE lands at 77.5.
	 */
	private void drag(float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Before
	public void setUp() {
		picker = new ScrollerNumberPicker(RuntimeEnvironment.getApplication());
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(picker);
		// Five rows of 50 px are visible.
		picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 100, 250);
		picker.setData(new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e")));
		picker.setDefault(1);
		picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void onSelected(int index, String text) {
				// Joins index and text, so row 3 reads "3d".
				chosen = index + text;
			}
		});
	}

	@Test
	public void dragUpTwoRowsChoosesTheValueTwoBelow() {
		// 95 px upward is 1.9 rows of 50 px, and the test expects the picker to settle two rows
		// on, from index 1 to index 3.
		drag(125, 30);
		assertEquals("3d", chosen);
		assertEquals(3, picker.getSelected());
		assertEquals("d", picker.getSelectedText());
	}

	@Test
	public void dragPastTheEndStopsAtTheFirstValue() {
		// 215 px downward is 4.3 rows, more than the one row above "b", and the test expects the
		// first value.
		drag(25, 240);
		assertEquals("0a", chosen);
		assertEquals("a", picker.getSelectedText());
	}
}
