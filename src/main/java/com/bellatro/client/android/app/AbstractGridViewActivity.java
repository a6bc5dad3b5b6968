/*
 * Base for grid screens that load pages through the subclass's loadData, started by
 * pull-to-refresh, a footer tap or scrolling near the bottom. A single loading flag guards refresh
 * and loadMore: each sets it before calling loadData, and later requests are dropped until
 * onLoadComplete clears it and records whether more pages exist. onResume caches the grid's
 * adapter and starts a first load when that adapter is empty.
 */
package com.bellatro.client.android.app;

import com.quadavik.AbstractBaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.view.GridViewWithHeaderAndFooter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import lombok.Getter;
import lombok.experimental.Accessors;

public abstract class AbstractGridViewActivity extends AbstractBaseActivity {

	protected View footerView;
	protected PtrClassicFrameLayout ptrFrame;

	private GridViewWithHeaderAndFooter gridView;

	/**
	 * Lombok generates getListAdapter() from this field, dropping the m prefix. The field is only
	 * filled in onResume, so it is null before the first resume.
	 */
	@Getter
	@Accessors(prefix = "m")
	private ListAdapter mListAdapter;
	private boolean loading;
	private boolean noMoreData;

	private AbsListView.OnScrollListener externalScrollListener;
	private boolean scrollListenerEnabled;

	private View.OnClickListener footerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			refresh();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	protected boolean isLoadMoreEnabled() {
		return true;
	}

	protected boolean isPullRefreshEnabled() {
		return true;
	}

	public final int getScrollState() {
		return scrollState;
	}

	private final AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {

		private int lastVisiblePosition;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Position just past the last visible cell. For example, first item 12 with 6 visible
			// gives 18.
			lastVisiblePosition = firstVisibleItem + visibleItemCount;
			if (scrollListenerEnabled) {
				externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int newState) {
			scrollState = newState;

			// load more when scrolling stops near the end of the grid
			if (isLoadMoreEnabled()) {
				if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isNoMoreData()) {
					// With 20 cells, 18 >= 17 triggers loadMore, so loading starts when scrolling
					// stops within three cells of the end. noMoreData stops it after the last
					// page.
					if (lastVisiblePosition >= (view.getCount() - 3))
						loadMore();
				}
			}
			if (scrollListenerEnabled) {
				externalScrollListener.onScrollStateChanged(view, newState);
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * loadData(true) restarts from the first page. The flag is set first, so a second trigger
	 * before onLoadComplete does nothing.
	 */
	public void refresh() {
		if (!isLoading()) {
			loading = true;
			loadData(true);
		}
	}

	private int refreshCount = 0;

	/**
	 * 延时刷新数据，延时250毫秒
	 */
	public final void refreshDelayed() {
		// Nothing is posted while the grid is scrolling or flinging, so a request made during
		// motion is dropped rather than queued.
		if (getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refresh();
				}
			}, 250);
		}
	}

	public abstract void loadData(boolean resetPageIndex);

	/**
	 * Fetches the next page through loadData(false) under the same loading guard as refresh.
	 */
	public void loadMore() {
		if (!isLoading()) {
			loading = true;
			loadData(false);
		}
	}

	/**
	 * Subclasses call this when loadData has finished, so the next refresh or loadMore can run.
	 */
	public synchronized void onLoadComplete(boolean noMoreData) {
		loading = false;
		this.noMoreData = noMoreData;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isNoMoreData() {
		return noMoreData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);

		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		gridView.setOnScrollListener(scrollHandler);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);

		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				loadMore();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		// without pull-to-refresh the grid replaces the refresh frame in the layout
		if (!isPullRefreshEnabled()) {
			// Moves the grid out of the refresh frame and into the frame's former parent, so no
			// pull gesture reaches it.
			ViewGroup parent = (ViewGroup) ptrFrame.getParent();
			if (parent != null) {
				parent.removeView(ptrFrame);
				ptrFrame.removeView(gridView);

				parent.addView(gridView);
			}
		}

		// onRefreshBegin calls refresh. Pulling is allowed only when PtrDefaultHandler finds the
		// grid scrolled to its top.
		if (ptrFrame != null && isPullRefreshEnabled()) {
			ptrFrame.setLastUpdateTimeRelateObject(this);
			ptrFrame.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					refresh();
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}

			});

			ptrFrame.setResistance(1.7f);
			ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
			ptrFrame.setDurationToClose(100);
			ptrFrame.setDurationToCloseHeader(500);
			// The refresh fires on release rather than while pulling, and the header stays shown
			// during the refresh.
			ptrFrame.setPullToRefresh(false);
			ptrFrame.setKeepHeaderWhenRefresh(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListAdapter != null) {
			if (mListAdapter instanceof AbstractBaseAdapter) {
				((AbstractBaseAdapter) mListAdapter).clearImageCache();
			}
		}
	}

	@Override
	protected void onResume() {
		if (gridView.getVisibility() != View.VISIBLE) {
			gridView.setVisibility(View.VISIBLE);
		}
		mListAdapter = gridView.getAdapter();

		// An empty adapter with no load running triggers a first load. With pull-to-refresh on,
		// autoRefresh runs after 100 ms, shows the header and calls refresh through
		// onRefreshBegin; otherwise refreshDelayed is used.
		if (getListAdapter() != null && getListAdapter().isEmpty()) {
			if (!loading) {
				if (isPullRefreshEnabled()) {
					ptrFrame.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrFrame.autoRefresh();
						}
					}, 100);
				} else {
					refreshDelayed();
				}
			}
		}
		super.onResume();
	}

}
