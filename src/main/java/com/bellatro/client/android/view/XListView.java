package com.bellatro.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.waterfall.PLA_AbsListView;

/**
 * 下拉刷新、上拉加载更多的列表: pulling the top down past the header's height starts a refresh,
 * the footer (tapped, or startLoadMore) loads the next page; both are reported to the
 * AdvanceXListViewListener and end with stopRefresh / stopLoadMore.
 */
public class XListView extends PLA_AbsListView {

	public interface AdvanceXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pulled distance is divided by this, so the header follows the finger more slowly. */
	private static final float OFFSET_RADIO = 1.8f;

	private AdvanceXListViewListener listener;

	private final LinearLayout headerView;
	private final LinearLayout headerContent;
	private final TextView headerHintText;
	private final TextView headerTimeText;
	private final int headerHeight;

	private final TextView footerView;

	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean pullRefreshing;
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);

		headerView = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHintText = new TextView(context);
		headerTimeText = new TextView(context);
		headerTimeText.setVisibility(View.GONE);
		headerContent.addView(headerHintText);
		headerContent.addView(headerTimeText);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mListView.addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setMinHeight((int) (48 * density));
		footerView.setText("查看更多");
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return handleTouch(ev);
			}
		});
	}

	public void setXListViewListener(AdvanceXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds a header view below the refresh header.
	 */
	public void addHeaderContentView(View view) {
		mListView.addHeaderView(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer must be in place before the adapter is set, so it is added for good and only
		// hidden when loading more is off.
		if (mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(footerView, null, false);
		}
		footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			pullLoading = false;
		}
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerView.setText("查看更多");
	}

	public boolean isPullLoading() {
		return pullLoading;
	}

	public boolean isPullRefreshing() {
		return pullRefreshing;
	}

	/**
	 * Loads the next page: tells the listener once, until stopLoadMore. Nothing happens while
	 * loading more is off or already running.
	 */
	public void startLoadMore() {
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		footerView.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerView.setText("查看更多");
		}
	}

	/**
	 * Shows the header in its refreshing state (the caller loads by itself).
	 */
	public void showRefreshHeader() {
		pullRefreshing = true;
		headerHintText.setText("正在刷新...");
		setHeaderVisibleHeight(headerHeight);
	}

	public void stopRefresh() {
		pullRefreshing = false;
		setHeaderVisibleHeight(0);
	}

	public void setRefreshTime(String time) {
		if (StringUtils.isNotEmpty(time)) {
			headerTimeText.setText("最后更新: " + time);
			headerTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The data changed: rebuild the rows.
	 */
	public void refreshItems() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * Rebinds the rows on screen.
	 */
	public void refreshVisibleItems() {
		mListView.invalidateViews();
	}

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!pullRefreshing && mListView.getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				headerHintText.setText(getHeaderVisibleHeight() > headerHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!pullRefreshing && getHeaderVisibleHeight() > 0) {
				// The gesture pulled the header, so the list must not treat its end as a row tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (getHeaderVisibleHeight() > headerHeight) {
					showRefreshHeader();
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return false;
	}
}
