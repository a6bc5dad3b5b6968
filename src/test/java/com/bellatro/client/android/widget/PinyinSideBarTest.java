/*
 * Lays a PinyinSideBar out at 20 by 270 px, drags a finger down it and records each letter its
 * listener reports. The test expects a report only when the letter under the finger changes.
 */
package com.bellatro.client.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinSideBarTest {

	/**
	 * x 5 lies inside the 20 px wide bar, so only y varies between events.
	 */
	private static MotionEvent event(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 5, y, 0);
	}

	@Test
	public void touchReportsTheLetterUnderTheFingerOncePerChange() {
		PinyinSideBar bar = new PinyinSideBar(RuntimeEnvironment.getApplication());
		// 27 words over 270 px: 10 px a word, "#" first.
		bar.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 20, 270);
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				letters.add(letter);
			}
		});

		bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 3));
		// y 3 and y 8 both fall in the first 10 px, so "#" is reported once.
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 8));
		// 105 px is word 10 (10.5 rounded down); counting "#" as 0 and A as 1, word 10 is J.
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 105));
		// 400 lies below the 270 px bar; the test expects the last letter, Z, and no further
		// report at UP.
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400));
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 400));

		assertEquals("[#, J, Z]", letters.toString());
	}
}
