/*
 * Base for paged list screens: refresh and loadMore set a loading flag and call the subclass's
 * loadData, and only notifyLaunchDataCompleted and notifyLaunchDataFail clear that flag. Both
 * notify methods update flags at once and post view work through mHandler: they end the
 * pull-to-refresh animation, show or remove the footer that loads more, and swap an empty view in
 * or out. Scrolling near the end, tapping the footer or pulling the header all lead back to
 * loadMore or refresh. prepareForLaunchData sets the loading flag and shows progress for either
 * kind of load.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class AbstractListActivity extends AbstractBaseActivity {

	/**
	 * Delay in milliseconds before onResume starts the header's automatic refresh.
	 */
	private static final int DELAY = 100;

	private ListAdapter mAdapter;

	/** 第一页页码从1开始 */
	private int mPage;
	/**
	 * Stops refresh and loadMore from starting a second load while one is running.
	 */
	private boolean mIsLoading;
	protected PtrClassicFrameLayout mPtrFrameLayout;
	private ListView mListView;
	private View mEmptyView;
	private View mFootMoreView;
	private boolean mIsLastPage;

	private AbsListView.OnScrollListener mListViewOnScrollListener;
	/**
	 * True only while setOnScrollListener holds a non-null listener; the wrapper below forwards
	 * events only then.
	 */
	private boolean mHasOnScrollListenerOfCurrentListView;

	private View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	/**
	 * Installed on the list in place of any caller's listener; it tracks the last visible position
	 * and forwards every event to the caller's listener.
	 */
	private final AbsListView.OnScrollListener mCurrentListViewDefaultOnScrollListener = new AbsListView.OnScrollListener() {

		private int lastVisibleItem;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleItem = firstVisibleItem + visibleItemCount;

			if (mHasOnScrollListenerOfCurrentListView) {
				mListViewOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Loads more once scrolling stops within three rows of the end. For example, with
				// 50 rows (footer included), first visible 40 and 8 visible, lastVisibleItem is
				// 48, which is at least 47, so the next page loads.
				if (isNeedLoadMore() && !isLastPage() && lastVisibleItem >= view.getCount() - 3) {
					loadMore();
				}
			}
			if (mHasOnScrollListenerOfCurrentListView) {
				mListViewOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	};

	public int getCurrentPage() {
		return mPage;
	}

	/**
	 * 暂无任何内容的默认提示视图
	 */
	protected View getDefaultEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.listview_empty, null);
		if (view instanceof TextView) {
			((TextView) view).setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
		}

		return view;
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * 如果指定为重载数据时，将置页码为1并返回，随后自增页码
	 */
	public int getPage(boolean refresh) {
		if (refresh) {
			mPage = 0;
		}

		return ++mPage;
	}

	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_list_empty);
	}

	public final boolean isAdapterDataEmpty() {
		return mAdapter == null || mAdapter.isEmpty();
	}

	/**
	 * 默认返回true，即在onResume中若列表数据为空则自动刷新
	 */
	protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
		return true;
	}

	protected boolean isDefaultLoadMore() {
		return true;
	}

	public boolean isLastPage() {
		return mIsLastPage;
	}

	public boolean isLoadFirstPage() {
		return mPage == 1;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return true;
	}

	protected boolean isNeedLoadMore() {
		return true;
	}

	/**
	 * 是否需要刷新头部视图，如果需要则提供<code>mPtrFrameLayout</code>实例
	 */
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}

	/**
	 * 当{@link #isNeedRefreshHeaderView()}返回false时，判断是否需要使用传统加载框，默认需要使用
	 */
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return true;
	}

	public abstract void loadData(boolean refresh);

	public void loadMore() {
		if (!isLoading()) {
			mIsLoading = true;
			loadData(false);
		}
	}

	private int mTryLoadDataFailCounter = 0;

	/**
	 * Sets the flags on the calling thread, so loadMore and isLastPage see them before the posted
	 * view updates run.
	 */
	public synchronized void notifyLaunchDataCompleted(final boolean success, final boolean isLastPage) {
		mIsLoading = false;
		mIsLastPage = isLastPage;
		this.mHandler.post(new Runnable() {

			@Override
			public void run() {
				getActivityHelper().hideLoading();

				if (success) {
					if (isLoadFirstPage()) {
						mListView.setSelection(0);
					}

					if (isNeedRefreshHeaderView()) {
						if (mPtrFrameLayout.isRefreshing()) {
							mPtrFrameLayout.refreshComplete();
						}
					}

					if (isNeedLoadMore()) {
						// The footer stays hidden after setListAdapter until the first successful
						// load.
						if (mFootMoreView.getVisibility() == View.GONE) {
							mFootMoreView.setVisibility(View.VISIBLE);
						}
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(mFootMoreView, null, true);
						}
					}

				} else {
					if (isNeedLoadMore()) {
						mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView) mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
					}
				}

				// On the last page the footer is removed, so tapping it can no longer call
				// loadMore.
				if (mIsLastPage && isNeedLoadMore()) {
					mListView.removeFooterView(mFootMoreView);
				}

				// With the pull frame, the empty view replaces the list as the frame's content, so
				// the empty screen can still be pulled to refresh; without it, the empty view is
				// added next to the list and set as its empty view.
				if (success && mIsLastPage && getListAdapter().isEmpty() && isNeedEmptyViewIfAdapterDataIsEmpty()) {
					if (mListView.getEmptyView() == null) {
						if (mEmptyView == null) {
							mEmptyView = getDefaultEmptyView();
						}

						if (isNeedRefreshHeaderView()) {
							mPtrFrameLayout.removeView(getListView());
							mPtrFrameLayout.removeView(mEmptyView);
							mPtrFrameLayout.addView(mEmptyView);
							mPtrFrameLayout.setContentView(mEmptyView);
							mEmptyView.setVisibility(View.VISIBLE);
							getListView().setEmptyView(null);

						} else {
							((ViewGroup) getListView().getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							getListView().setEmptyView(mEmptyView);
						}
					}
				} else if (isNeedRefreshHeaderView() && mPtrFrameLayout.getContentView() == mEmptyView
						&& !getListAdapter().isEmpty()) {
					mPtrFrameLayout.removeView(getListView());
					mPtrFrameLayout.removeView(mEmptyView);
					mPtrFrameLayout.addView(getListView());
					mPtrFrameLayout.setContentView(getListView());
				}

				// Requests the next page while the adapter holds fewer than 10 rows and more pages
				// remain, but not once any automatic retry has been counted.
				if (success && !mIsLastPage && mAdapter != null && mAdapter.getCount() < 10 && isDefaultLoadMore()
						&& isNeedLoadMore() && mTryLoadDataFailCounter == 0) {
					loadMore();
				}
			}
		});
	}

	public synchronized void notifyLaunchDataFail(final Exception ex) {
		mIsLoading = false;
		// Steps the page back so the next getPage asks for the same page again. For example, a
		// failed page 3 leaves mPage at 2, and loadMore then requests 3. A failed first page
		// leaves 0, which selects the header branch below.
		--mPage;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mPage > 0 && isNeedLoadMore()) {
					if (isNeedLoadMore()) {
						mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView) mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
					}
				} else if (isNeedRefreshHeaderView()) {
					if (mPtrFrameLayout.isRefreshing()) {
						mPtrFrameLayout.refreshComplete();
					}
				}
			}
		});

		getActivityHelper().hideLoading();

		// Only an HttpStatusException on the first page is retried, by refresh, while fewer than
		// three retries are counted; the counter rises in the posted runnable, and nothing is
		// retried once the activity is finishing.
		final boolean willRetry = ex instanceof HttpStatusException && mPage <= 0 && mTryLoadDataFailCounter < 3;
		if (willRetry) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						++mTryLoadDataFailCounter;
						refresh();
					}
				}
			});
		}

		// Exceptions that are not retried are passed to handleError. Retried ones are only logged.
		if (!willRetry) {
			getActivityHelper().handleError(ex);
		} else {
			LogUtils.printStackTrace(ex);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);

		mListView = (ListView) findViewById(R.id.list);
		mFootMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mFootMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		// Without a refresh header, the list is moved out of the pull frame into the frame's
		// former parent.
		if (!isNeedRefreshHeaderView()) {
			ViewGroup parent = (ViewGroup) mPtrFrameLayout.getParent();
			if (parent != null) {
				parent.removeView(mPtrFrameLayout);
				mPtrFrameLayout.removeView(mListView);
				parent.addView(mListView);
			}
		}

		if (isNeedLoadMore()) {
			mListView.setOnScrollListener(mCurrentListViewDefaultOnScrollListener);
		}

		// Header settings apply only when the frame was found in the layout and a header is
		// wanted.
		if (mPtrFrameLayout != null && isNeedRefreshHeaderView()) {
			// set up PullRefreshLoad
			mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
			mPtrFrameLayout.setPtrHandler(new PtrHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					refresh();
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});

			mPtrFrameLayout.setResistance(1.7f);
			mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
			mPtrFrameLayout.setDurationToClose(100);
			mPtrFrameLayout.setDurationToCloseHeader(500);
			mPtrFrameLayout.setPullToRefresh(false);
			mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null && mAdapter instanceof AbstractBaseAdapter) {
			((AbstractBaseAdapter) mAdapter).clearImageCache();
		}
	}

	@Override
	protected void onResume() {
		if (mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		}

		// Starts loading on resume only when an adapter is set, holds no rows and no load is
		// running; the header's own refresh is used when present.
		if (getListAdapter() != null && getListAdapter().isEmpty() && !mIsLoading && isDefaultLoadDataAtRefreshWithAdapterIsEmpty()) {
			if (isNeedRefreshHeaderView()) {
				mPtrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPtrFrameLayout.autoRefresh();
					}
				}, DELAY);
			} else {
				postRefresh();
			}
		}

		super.onResume();
	}

	/**
	 * Delays the refresh by 250 milliseconds through mHandler.
	 */
	public final void postRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refresh();
			}
		}, 250);
	}

	/**
	 * Sets the loading flag at once, then shows progress on the UI thread: a refresh scrolls to
	 * the top, removes a side-by-side empty view and starts the header animation or the status
	 * text, while a load-more shows the footer spinner.
	 */
	public final synchronized void prepareForLaunchData(final boolean refresh) {
		mIsLoading = true;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (refresh) {
					mListView.setSelection(0);

					if (mEmptyView != null && !isNeedRefreshHeaderView()) {
						((ViewGroup) getListView().getParent()).removeView(mEmptyView);
						getListView().setEmptyView(null);
					}

					if (isNeedRefreshHeaderView()) {
						if (!mPtrFrameLayout.isRefreshing()) {
							mPtrFrameLayout.autoRefresh();
						}
					} else {
						if (isNeedSimpleLoadDialogIfNoRefreshHeaderView()) {
							getActivityHelper().setStatusFromResId(R.string.text_loading);
						}
					}
				} else {
					mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
					((TextView) mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
				}
			}
		});
	}

	public void refresh() {
		if (!isLoading()) {
			mIsLoading = true;
			loadData(true);
		}
	}

	/**
	 * The footer is added before setAdapter and then hidden; notifyLaunchDataCompleted shows it
	 * after the first successful load.
	 */
	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (isNeedLoadMore() && mListView.getFooterViewsCount() == 0) {
			mListView.addFooterView(mFootMoreView);
			mFootMoreView.setVisibility(View.GONE);
		}
		mListView.setAdapter(adapter);
	}

	public final void setNavRightGroupToRefresh() {
		if (getNavigationBarHelper().navRightLayout != null) {
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_refresh);
			getNavigationBarHelper().navRight.setOnClickListener(mRefreshOnClickListener);

			if (getNavigationBarHelper().navRight2 != null) {
				getNavigationBarHelper().navRight2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the caller's listener for the wrapper to forward to rather than installing it
	 * directly, so the scroll-to-end check keeps working.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mListViewOnScrollListener = l;
		mHasOnScrollListenerOfCurrentListView = mListViewOnScrollListener != null;

		if (mHasOnScrollListenerOfCurrentListView) {
			mListView.setOnScrollListener(mCurrentListViewDefaultOnScrollListener);
		}
	}
}
