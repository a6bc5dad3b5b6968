/*
 * Base screen that shows a paged grid with an optional pull-to-refresh frame, a "load more" footer
 * and an empty view. A subclass implements loadData(fromRefresh) and reports progress through
 * onLoadStart and onLoadComplete. refresh and loadMore set the loading flag before calling
 * loadData, and only onLoadComplete clears it, so at most one load runs at a time. Loads start
 * from a pull, a footer click, an idle scroll near the end, a short grid after a refresh, or
 * onResume finding an empty adapter. View changes are posted through mHandler, while the flags
 * change on the calling thread.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.view.GridViewWithHeaderAndFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class AbstractGridViewActivity extends AbstractBaseActivity {
	protected PtrClassicFrameLayout ptrFrame;
	protected View footerView;

	private View emptyView;
	private GridViewWithHeaderAndFooter gridView;
	private ListAdapter adapter;

	/**
	 * True from the moment refresh or loadMore calls loadData until onLoadComplete. If a subclass
	 * never calls onLoadComplete, no further load can start.
	 */
	private boolean loading;
	/**
	 * Set by the last onLoadComplete. While true, idle scrolling stops paging and the footer is
	 * removed.
	 */
	private boolean noMore;

	/**
	 * Mirrors scrollListener != null, so the internal listener forwards events only when an
	 * outside listener exists.
	 */
	private boolean scrollListenerSet;
	private OnScrollListener scrollListener;
	private OnClickListener footerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AbstractGridViewActivity.this.refresh();
		}
	};
	
	public ListAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * The outside listener is chained behind internalScrollListener rather than replacing it, so
	 * paging keeps working. Passing null only stops the forwarding.
	 */
	public void setScrollListener(final OnScrollListener onScrollListener) {
		this.scrollListener = onScrollListener;
		scrollListenerSet = onScrollListener != null;

		if (scrollListenerSet)
			gridView.setOnScrollListener(internalScrollListener);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;

		// The footer is added once, since the count is checked first. It stays GONE until the
		// first refresh completes.
		if (this.hasLoadMore()) {
			if (this.gridView.getFooterViewCount() == 0) {
				this.gridView.addFooterView(footerView);
				footerView.setVisibility(View.GONE);
			}
		}

		this.gridView.setAdapter(adapter);
	}

	public abstract void loadData(boolean fromRefresh);

	/**
	 * The flags are updated right away, but all view work runs later inside the posted runnable.
	 */
	public synchronized void onLoadComplete(final boolean fromRefresh,
			boolean noMore) {
		loading = false;
		this.noMore = noMore;
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				AbstractGridViewActivity.this.getActivityHelper().hideLoading();
				

				// A refresh scrolls back to the top and closes the pull header. It shows the
				// footer and adds it again if an earlier "no more" removed it while more data now
				// exists.
				if (fromRefresh) {
					gridView.setSelection(0);

					if (isPullToRefresh() && ptrFrame.isRefreshing())
						ptrFrame.refreshComplete();
					
					if (hasLoadMore()) {
						if (footerView.getVisibility() == View.GONE) {
							footerView.setVisibility(View.VISIBLE);
						}

						if (gridView.getFooterViewCount() == 0 && !AbstractGridViewActivity.this.noMore)
							gridView.addFooterView(footerView, null, true);
					}
				} else {
					// A finished page load turns the footer back from its loading state into the
					// "click to load more" prompt.
					if (hasLoadMore()) {
						footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView)footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
					}
				}

				if (AbstractGridViewActivity.this.noMore && hasLoadMore()) {
					if (gridView.getFooterViewCount() > 0) {
						gridView.removeFooterView(footerView);
					}
				}
				
				// The list is empty
				if (fromRefresh && AbstractGridViewActivity.this.noMore && getAdapter().isEmpty() && isEmptyViewEnabled()) {
					if (gridView.getEmptyView() == null) {
						if (emptyView == null) {
							emptyView = createEmptyView();
						}
						
						if (isPullToRefresh()) {
							ptrFrame.removeView(getGridView());
							ptrFrame.removeView(emptyView);
							ptrFrame.addView(emptyView);
							ptrFrame.setContentView(emptyView);
							emptyView.setVisibility(View.VISIBLE);
							getGridView().setEmptyView(null);	
						} else {
							final ViewGroup parent = (ViewGroup) getGridView().getParent();
							parent.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							getGridView().setEmptyView(emptyView);							
						}
					}
				} else if (isPullToRefresh() && ptrFrame.getContentView() == emptyView && !getAdapter().isEmpty()) {
					ptrFrame.removeView(getGridView());
					ptrFrame.removeView(emptyView);
					ptrFrame.addView(getGridView());
					ptrFrame.setContentView(getGridView());
				} 
				
				// A refresh that yields a short page triggers the next page at once. For example,
				// 6 items with noMore false calls loadMore, which passes its guard because loading
				// was cleared above.
				if (fromRefresh && !AbstractGridViewActivity.this.noMore && AbstractGridViewActivity.this.adapter != null
						&& AbstractGridViewActivity.this.adapter.getCount() < 10 && isAutoLoadEnabled() && hasLoadMore()) {
					// Append more items if autoLoadEnabled

					if (pendingLoads == 0)
						loadMore();
				}
			}
		});
	}
	
	 /**
     * @return The GridView shown by this activity.
     */
    public GridView getGridView() {
        return gridView;
    }

	/**
	 * loading is set before posting, so the autoRefresh below, whose handler calls refresh, cannot
	 * start a second load: refresh sees loading already true.
	 */
	public final synchronized void onLoadStart(final boolean fromRefresh) {
		loading = true;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (fromRefresh) {
					gridView.setSelection(0);

					// Without pull-to-refresh, the empty view added by a previous empty result is
					// removed before the new data arrives.
					if (emptyView != null && !isPullToRefresh()) {
						ViewGroup parent = (ViewGroup) getGridView().getParent();
						parent.removeView(emptyView);
						
						getGridView().setEmptyView(null);
					}
					
					if (isPullToRefresh()) {
						if (!ptrFrame.isRefreshing())
							ptrFrame.autoRefresh();
					} else if (shouldShowProgress()) {
						getActivityHelper().setStatusFromResId(R.string.text_loading);
					}
				} else {
					// During a page load the footer shows the progress bar and the loading text.
					// onLoadComplete resets both.
					footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
					((TextView)footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
				}
			}
		});		
	}

	/**
	 * Overridable feature switches. isPullToRefresh is read both in onCreate and in later calls,
	 * so its answer must not change over the activity's life.
	 */
	protected boolean hasLoadMore() {
		return true;
	}

	protected boolean isPullToRefresh() {
		return true;
	}

	protected boolean isEmptyViewEnabled() {
		return true;
	}

	/**
	 * Override this method to create & initialize your empty view.
	 */
	protected View createEmptyView() {
		// The view is inflated without a parent. It gets the empty text only if the layout's root
		// is a TextView.
		final View emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
		
		if (emptyView instanceof TextView) {
			((TextView)emptyView).setText(getEmptyText());
		}
		
		return emptyView;
	}
	
	protected String getEmptyText() {
		return getString(R.string.text_list_empty);
	}

	/**
	 * Written by internalScrollListener. refreshDelayed schedules nothing unless this is idle.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public final int getScrollState() {
		return this.scrollState;
	}

	private final OnScrollListener internalScrollListener = new OnScrollListener() {

		// Index just past the last visible item, taken from the latest onScroll.
		private int lastVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			AbstractGridViewActivity.this.scrollState = scrollState;

			if (hasLoadMore() && scrollState == SCROLL_STATE_IDLE && !isNoMore()) {
				// Trying to load more data
				if (lastVisible >= view.getCount() - 3)
					loadMore();
			}

			if (scrollListenerSet)
				scrollListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisible = firstVisibleItem + visibleItemCount;

			if (scrollListenerSet)
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
		}
	};
	
	protected boolean isAutoLoadEnabled() {
		return true;
	}
	
	protected boolean shouldShowProgress() {
		return true;
	}
	
	/**
	 * Setting loading before loadData makes repeated calls, such as from the pull handler or
	 * footer, no-ops until onLoadComplete.
	 */
	public void refresh() {
		if (!isLoading()) {
			loading = true;
			loadData(true);
		}
	}

	/**
	 * Call this when the grid view is empty and we want to load data later.
	 */
	public final void refreshDelayed() {
		// If the grid is scrolling, nothing is scheduled at all. Otherwise refresh runs after 250
		// ms.
		if (getScrollState() == OnScrollListener.SCROLL_STATE_IDLE) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AbstractGridViewActivity.this.refresh();	
				}
			}, 250);
		}
	}

	public void loadMore() {
		if (!isLoading()) {
			loading = true;
			loadData(false);
		}
	}

	public boolean isLoading() {
		return this.loading;
	}

	public boolean isNoMore() {
		return this.noMore;
	}
	
	private int pendingLoads = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// find ptr frame
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
		gridView.setOnScrollListener(internalScrollListener);

		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		
		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AbstractGridViewActivity.this.loadMore();
			}
		});
		
		// Without pull-to-refresh the frame is dropped and the grid is moved into the frame's old
		// parent. The grid must leave the frame before it is added, since a view can have only one
		// parent.
		if (!isPullToRefresh()) {
			final ViewGroup parent = (ViewGroup) ptrFrame.getParent();

			if (parent != null) {
				parent.removeView(ptrFrame);
				ptrFrame.removeView(gridView);
				parent.addView(gridView);
			}
		}

		if (ptrFrame != null && isPullToRefresh()) {
			
			// set last refresh time identy based on object in this activity
			ptrFrame.setLastUpdateTimeRelateObject(this);

			// Pulling calls refresh, and a pull is allowed only when the content cannot scroll
			// further up.
			ptrFrame.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					AbstractGridViewActivity.this.refresh();
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
						View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}				
			});

			ptrFrame.setResistance(1.7f);
			ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
			ptrFrame.setDurationToClose(100);
			ptrFrame.setDurationToCloseHeader(500);
			ptrFrame.setPullToRefresh(false);
			ptrFrame.setKeepHeaderWhenRefresh(true);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only adapters of the AbstractBaseAdapter type have their image cache cleared.
		if (this.adapter != null && this.adapter instanceof AbstractBaseAdapter) {
			((AbstractBaseAdapter)this.adapter).clearImageCache();
		}
	}
	
    @Override
    protected void onResume() {
    	
    	if (gridView.getVisibility() != View.VISIBLE) {
    		gridView.setVisibility(View.VISIBLE);
    	}
    	
    	// An adapter that is set but empty, with no load running, triggers a load. With
    	// pull-to-refresh this is an autoRefresh after 100 ms, which calls refresh through the
    	// handler. Otherwise it goes through refreshDelayed. A null adapter triggers nothing.
    	if (getAdapter() != null && getAdapter().isEmpty() && !loading) {
			if (isPullToRefresh()) {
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
    	
    	super.onResume();

    }
}
