/*
 * Wraps a platform ListView as the only child of this frame, and forwards adapter, count, position
 * and selection calls straight to it. Item clicks from the inner list are reported again through
 * performItemClick of the base adapter view. Scroll events are reported again to this class's own
 * OnScrollListener, with this view as the source. Subclasses reach the inner list through
 * mListView, for example to add header or footer views or a touch listener.
 */
package com.bellatro.client.android.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Scrolling list of the waterfall views. The rows are laid out by an inner ListView; positions
 * count header views first, as in ListView.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * These state values match the platform AbsListView scroll states, because
	 * onScrollStateChanged passes the inner list's state through unchanged.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * Created once in the constructor. It is protected so subclasses can add header views, footer
	 * views and touch handling to the list that does the layout.
	 */
	protected final ListView mListView;

	private OnScrollListener onScrollListener;

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		mListView.setDivider(null);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Positions reported here count the inner list's header views first, as the platform list
		// does, so a listener must subtract getHeaderViewsCount to index its own data.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performItemClick(view, position, id);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(PLA_AbsListView.this, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem and totalItemCount are passed exactly as the inner list gives
				// them, with header and footer views included.
				if (onScrollListener != null) {
					onScrollListener.onScroll(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mListView.getAdapter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// When the inner list has header or footer views, it wraps the adapter, so getAdapter may
		// then return that wrapper rather than the adapter passed here.
		mListView.setAdapter(adapter);
	}

	/**
	 * Number of rows, header and footer views included.
	 */
	@Override
	public int getCount() {
		return mListView.getCount();
	}

	public int getHeaderViewsCount() {
		return mListView.getHeaderViewsCount();
	}

	public int getFirstVisiblePosition() {
		return mListView.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return mListView.getLastVisiblePosition();
	}

	public void setSelection(int position) {
		mListView.setSelection(position);
	}
}
