/*
 * Checks XListView's callbacks by counting onRefresh and onLoadMore calls. It covers load-more,
 * which is guarded by its enable flag and by stopLoadMore, and pull-to-refresh, which only a long
 * enough downward drag on a list attached to an activity triggers. It also covers the header and
 * item counts once a content header is added. Each test gets a fresh list holding two rows.
 */
package com.bellatro.client.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

	XListView list;
	int loadMoreCalls;
	int refreshCalls;

	@Before
	public void setUp() {
		list = new XListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		list.setXListViewListener(new XListView.AdvanceXListViewListener() {
			@Override
			public void onRefresh() {
				refreshCalls++;
			}

			@Override
			public void onLoadMore() {
				loadMoreCalls++;
			}
		});
	}

	@Test
	public void loadMoreIsReportedOnceUntilStoppedAndNotWhenDisabled() {
		list.setPullLoadEnable(true);
		list.startLoadMore();
		// A second start while one is still running is not reported again.
		list.startLoadMore();
		assertEquals(1, loadMoreCalls);

		list.stopLoadMore();
		list.startLoadMore();
		assertEquals(2, loadMoreCalls);

		list.stopLoadMore();
		// Stopping first makes the disabled flag, not a running load, the thing that keeps the
		// next call from being reported.
		list.setPullLoadEnable(false);
		list.startLoadMore();
		assertEquals(2, loadMoreCalls);
		assertEquals(0, refreshCalls);
	}

	@Test
	public void pullingTheTopDownFarEnoughRefreshes() {
		// A list takes touches only while attached to a window.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
		// An 800 px height leaves room for the 390 px pull below.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 800);
		long now = SystemClock.uptimeMillis();
		// This first drag moves only 20 px, from y 10 to y 30.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 30, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 30, 0));
		// A short pull springs back.
		assertEquals(0, refreshCalls);

		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// This drag covers 390 px, from y 10 to y 400.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals(1, refreshCalls);
		assertTrue(list.isPullRefreshing());

		// stopRefresh ends the refreshing state that the pull began.
		list.stopRefresh();
		assertFalse(list.isPullRefreshing());
	}

	@Test
	public void headersCountBeforeTheRows() {
		list.addHeaderContentView(new android.widget.LinearLayout(RuntimeEnvironment.getApplication()));
		// The refresh header and the content header precede the first row.
		assertEquals(2, list.getHeaderViewsCount());
		// This counts two headers, the adapter's two rows and one more view; with the header count
		// at 2, that view is a footer.
		assertEquals(2 + 2 + 1, list.getCount());
		assertFalse(list.isPullRefreshing());
	}
}
