/*
 * Base fragment for a paged grid. Subclasses implement loadData(boolean) and report back through
 * onLoadStart and onLoadFinish, which update pull-to-refresh, the load-more footer and an empty
 * view on the UI thread. refresh() and loadMore() share the loading flag: it is set before
 * loadData and cleared in onLoadFinish, so only one request runs at a time. The scroll listener
 * and onResume also start loads. gridView, footerView and ptrFrame must be assigned before
 * setListAdapter, onResume or any load callback runs.
 */
package com.quadavik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.view.GridViewWithHeaderAndFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public abstract class BaseListFragment  extends Fragment {

	protected PtrClassicFrameLayout ptrFrame;
	private ListAdapter listAdapter;
	/**
	 * Set by refresh, loadMore and onLoadStart, and cleared only by onLoadFinish. While it is
	 * true, refresh and loadMore do nothing and onResume skips its automatic refresh.
	 */
	private boolean loading;
	private boolean hasMore;
	/**
	 * Created on the first empty refresh and then reused; onLoadStart detaches it again on each
	 * new refresh.
	 */
	private View emptyView;
	/**
	 * Created in onCreate, so getDataLoader returns null before then.
	 */
	private DialogButtonListeners dataLoader;

	public View footerView;

	public GridViewWithHeaderAndFooter gridView;

	/**
	 * Bound to the thread that constructs the fragment; the load callbacks post their view work
	 * through it, even when called from a worker thread.
	 */
	public final Handler uiHandler = new Handler();

	public DialogButtonListeners getDataLoader() {
		return dataLoader;
	}

	public abstract void loadData(boolean requestFromStart);

	public ListAdapter getListAdapter() {
		return listAdapter;
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	private AbsListView.OnScrollListener externalScrollListener;
	private boolean externalScrollEnabled;
	/**
	 * 实现了滚动事件, 不允许外部调用者重写
	 */
	public final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// Index one past the last visible row, recorded on each scroll and checked when scrolling
		// stops.
		private int lastVisibleItem;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			if (externalScrollEnabled) {
				externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The trigger sits three rows from the end. With 20 items, first visible 12 and 5
				// visible, lastVisibleItem is 17, and 17 >= 20 - 3 starts loadMore if the flag
				// checks also pass.
				if (isLoadMoreEnabled() && !hasMoreData() && lastVisibleItem >= view.getCount() - 3) {
					loadMore();
				}
			}
			if (externalScrollEnabled) {
				externalScrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	};

	private int requestCount = 0;

	/**
	 * The flags are set at once under the lock, so a following refresh or loadMore can start,
	 * while all view changes wait for uiHandler.
	 */
	public synchronized void onLoadFinish(final boolean refresh, final boolean hasMore) {
		this.loading = false;
		this.hasMore = hasMore;

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				getDataLoader().hideLoading();

				if (refresh) {
					// gridView首先滚回顶部
					gridView.setSelection(0);
					
					if ( isPullToRefreshEnabled() &&
						ptrFrame.isRefreshing() ) {
					  ptrFrame.refreshComplete();
					}
					
					// After a refresh the footer is shown again and re-added if an earlier finish
					// removed it.
					if (isLoadMoreEnabled()) {
						if (footerView.getVisibility() == View.GONE) {
							footerView.setVisibility(View.VISIBLE);
						}
						if (gridView.getFooterViewCount() == 0) {
							gridView.addFooterView(footerView, null, true);
						}
					}
				} else {
					// After a load-more the footer goes from the loading state set in onLoadStart
					// back to the click-to-load text.
					if (isLoadMoreEnabled()) {
						footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView) footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
					}
				}

				if ( BaseListFragment.this.hasMore && isLoadMoreEnabled() ) {
					gridView.removeFooterView(footerView);
				}

				if ( refresh && BaseListFragment.this.hasMore ) {
					if ( getListAdapter().isEmpty() ) {
						// The empty view is attached at most once: it is added to the grid's
						// parent at full size and set as the grid's empty view, and onLoadStart
						// removes both.
						if ( isEmptyViewEnabled() && gridView.getEmptyView() == null ) {
							if (emptyView == null) {
								emptyView = createEmptyView();
							}
							((ViewGroup) getGridView().getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							getGridView().setEmptyView(emptyView);
						}
					}
				}

				// 数据加载结果少于指定数目时,自动加载更多
				if (refresh && !BaseListFragment.this.hasMore && listAdapter != null
						&& listAdapter.getCount() < 10 && isAutoLoadEnabled() && isLoadMoreEnabled() 
						&& requestCount==0) {
					// When the other checks pass, a refresh that yields fewer than 10 rows (for
					// example 6) goes straight on to loadMore.
					loadMore();
				}
			}
		});
	}

	public final synchronized void onLoadStart(final boolean refresh) {
		this.loading = true;

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if ( refresh ) {
					// gridView首先滚回顶部
					gridView.setSelection(0);

					if ( emptyView != null ) {
						((ViewGroup) getGridView().getParent()).removeView(emptyView);
						getGridView().setEmptyView(null);
					}

					if ( isPullToRefreshEnabled() ) {
						// autoRefresh runs only if the frame is not already refreshing, so a pull
						// in progress is not restarted.
						if ( !ptrFrame.isRefreshing() ) {
							ptrFrame.autoRefresh();
						}
					} else {
						if ( shouldShowLoadingText() )
							getDataLoader().setStatusFromResId(R.string.text_loading);
					}
				} else {
					footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
					((TextView) footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
				}
			}});
	}

	public GridViewWithHeaderAndFooter getGridView() {
		return gridView;
	}

	/**
	 * The footer is added once and hidden; the first refresh that finishes makes it visible.
	 */
	public void setListAdapter(ListAdapter adapter) {
		this.listAdapter = adapter;

		if (isLoadMoreEnabled() && gridView.getFooterViewCount() == 0) {
			gridView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
		}
		gridView.setAdapter(adapter);
	}

	/**
	 * These hooks return true by default; subclasses override them to turn off a feature.
	 */
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	protected boolean isPullToRefreshEnabled() {
		return true;
	}

	protected boolean isEmptyViewEnabled() {
		return true;
	}

	protected View createEmptyView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.listview_empty, null);
		if ( view instanceof TextView ) ((TextView)view).setText(getEmptyText());
		return view;
	}

	protected String getEmptyText() {
		return getString(R.string.text_list_empty);
	}

	protected boolean isAutoLoadEnabled() {
		return true;
	}

	protected boolean shouldShowLoadingText() {
		return true;
	}

	/**
	 * Setting loading before loadData drops repeated calls until onLoadFinish clears it.
	 */
	public void refresh() {
		if ( !isLoading() ) {
			loading = true;
			loadData(true);
		}
	}

	/**
	 * The loading check happens when the 250 ms delay ends, not when the task is posted.
	 */
	public final void refreshDelayed() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, 250l);
	}

	public void loadMore() {
		if ( !isLoading() ) {
			loading = true;
			loadData(false);
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean hasMoreData() {
		return hasMore;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataLoader = new DialogButtonListeners(getActivity(), getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listAdapter != null && listAdapter instanceof AbstractBaseAdapter) {
			((AbstractBaseAdapter) listAdapter).clearImageCache();
		}
	}

	@Override
	public void onResume() {
		if ( gridView.getVisibility() != View.VISIBLE )
			gridView.setVisibility(View.VISIBLE);

		// An empty adapter with no load running starts a refresh, either through the
		// pull-to-refresh animation after 100 ms or through refreshDelayed. A null adapter starts
		// nothing.
		if ( ( getListAdapter()!=null && getListAdapter().isEmpty() && !loading ) ) {

			if ( isPullToRefreshEnabled() ) {
				ptrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrame.autoRefresh();
					}
				}, 100);
			} else
				refreshDelayed();
		}
		super.onResume();
	}

}
