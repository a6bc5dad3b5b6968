/*
 * Runs a paged ListView inside a pull-to-refresh frame for subclasses that implement loadData.
 * refresh and loadMore set mIsLoading and call loadData; getPage hands out page numbers,
 * prepareForLaunchData shows loading state, and notifyLaunchDataCompleted or notifyLaunchDataFail
 * clear the flag and post UI changes through mHandler. Those changes close the refresh header, add
 * or remove the load-more footer, and swap the list for an empty or network-error view inside the
 * frame or the list's parent. A scroll listener starts loadMore near the list end and moves an
 * optional sticky header between the list and mListViewParentContentView. mPage, mIsLoading and
 * mIsLastPage are the state every path reads.
 */
package com.bellatro.client.android.app;

import com.quadavik.AbstractBaseActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.network.NetworkException;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 封装{@link ListView}的抽象Activity
 */
public abstract class AbstractListActivity extends
		AbstractBaseActivity {
	/**
	 * Both are assigned outside the constructor: the list in onCreate, the adapter only in
	 * setListAdapter, so mAdapter stays null until then.
	 */
	private ListView mListView;
	private ListAdapter mAdapter;

	/**
	 * The sticky header and the FrameLayout row that wraps it are both null unless
	 * setStickyListHeadView was called; every sticky branch checks the wrapper for null first.
	 */
	private View mStickyListHeadViewView;
	private FrameLayout mStickyListHeadViewParentView;
	/**
	 * Also assigned by findViewById in onCreate, so it is set whether or not the annotation is
	 * processed.
	 */
	@ViewInject(R.id.listview_parent_content)
	protected ViewGroup mListViewParentContentView;
	
	/**当前页*/
	protected int mPage;
	/**当前是否在加载*/
	private boolean mIsLoading;
	/**是否为最后一页*/
	private boolean mIsLastPage;

	/**此{@link View}必须放到{@link #mListView}的父容器中*/
	private View mEmptyView;
	/**
	 * Created lazily by notifyLaunchDataFail the first time a network-type failure has to be
	 * shown.
	 */
	private View mEmptyNetworkErrorView;

	/**
	 * Inflated in onCreate; a click calls loadMore, and the load paths switch its loading bar and
	 * text between a loading state and a click-to-load-more state.
	 */
	private View mFootMoreView;
	/**是否添加了{@link #mFootMoreView}*/
	private boolean mIsAddLoadMoreFootView;

	/**
	 * Starts idle so postRefresh works before the user has scrolled at all.
	 */
	private int mCurrentListViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Mirrors mListViewOnScrollListener != null, so both callbacks forward only when a listener
	 * was set.
	 */
	private boolean mHasOnScrollListenerOfCurrentListView;
	private AbsListView.OnScrollListener mListViewOnScrollListener;
	/**
	 * Note:<br>
	 * <pre>
	 * 默认情况下，该类在ListView的滚动状态为{@link AbsListView.OnScrollListener#SCROLL_STATE_IDLE}，
	 * 且已滚动到列表末尾附近时执行加载更多；
	 * 通过{@link #setOnScrollListener(AbsListView.OnScrollListener)}设置的监听会被同时回调。
	 * @see {@link #isNeedLoadMore()} {@link #loadMore()} {@link #requestLoadMore()}
	 * </pre>
	 * */
	private final AbsListView.OnScrollListener mCurrentListViewDefaultOnScrollListener = new AbsListView.OnScrollListener() {

		// One past the last visible row: first 17 with 3 visible gives 20.
		private int lastVisibleItem;

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			// Sticky handling only runs while the list itself is the frame's content, not an empty
			// or error view.
			if (mPtrFrameLayout.getContentView() == getListView() && mStickyListHeadViewParentView != null) {
				int Top = mStickyListHeadViewParentView.getTop();
				try {
					int position = view
							.getPositionForView(mStickyListHeadViewParentView);
					// Position 0 means the wrapper is the first row; it is passed true while its
					// top is still at or below the list's top edge and false once it has scrolled
					// above it.
					if (position == 0) {
						if (Top >= 0) {
							// 如果offset为正，那么说明还没有到到最上。
							getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, true);
						} else {
							getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, false);
						}
					} else {
						// Skipped only when the top is 0, the wrapper has no list position (-1)
						// and the list is at row 0 together; otherwise true when the wrapper row
						// lies below the first visible row.
						if (Top != 0 || position != -1 || firstVisibleItem != 0) {
							if (position > firstVisibleItem) {
								getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, true);
							} else {
								getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, false);
							}
						}
					}
				} catch (Exception e) {
					// If getPositionForView throws, the choice falls back to the sign of the
					// wrapper's top alone.
					LogUtils.printStackTrace(e);
					if (Top >= 0) {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, true);
					} else {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, false);
					}
				} catch (Error e) {
					LogUtils.printStackTrace(e);
					if (Top >= 0) {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, true);
					} else {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, false);
					}
				}
			}
			// Forwarded after the built-in handling, so a caller's listener sees the same events.
			if (mHasOnScrollListenerOfCurrentListView) {
				mListViewOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}

		@SuppressWarnings("deprecation")
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Stored for postRefresh, which refuses to refresh unless this is idle.
			mCurrentListViewScrollState = scrollState;
			// Loads more only when the list settles within three rows of its end: with getCount
			// 20, lastVisibleItem 17 triggers and 16 does not.
			if (isNeedLoadMore() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLastPage() && lastVisibleItem >= view.getCount() - 3) {
				loadMore();
			}
			if (mHasOnScrollListenerOfCurrentListView) {
				mListViewOnScrollListener.onScrollStateChanged(view,
						scrollState);
			}
		}
	};
	/**
	 * 下拉刷新框架
	 * */
	public PtrClassicFrameLayout mPtrFrameLayout;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply listview_parent_content, ptr_frame and list; a missing list
		// leaves mListView null and the next line throws.
		mListViewParentContentView = (ViewGroup)findViewById(R.id.listview_parent_content);
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		mListView = (ListView) findViewById(R.id.list);
		// The default listener is installed here; setOnScrollListener later only swaps the
		// forwarding target.
		mListView.setOnScrollListener(mCurrentListViewDefaultOnScrollListener);
		// Inflated without a parent, so it appears only once added as a footer.
		mFootMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		mFootMoreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				loadMore();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		// Without a pull header the frame is detached and the list moved into the frame's former
		// parent; mPtrFrameLayout stays referenced, so later getContentView calls still work on
		// the detached frame.
		if (!isNeedRefreshHeaderView()) {
			ViewGroup parent = (ViewGroup) mPtrFrameLayout.getParent();
			if (parent != null) {
				parent.removeView(mPtrFrameLayout);
				mPtrFrameLayout.removeView(mListView);
				parent.addView(mListView);
			}
		}
		if (mPtrFrameLayout != null && isNeedRefreshHeaderView()) {
			// header
			mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
			// onRefreshBegin goes through refresh, which does nothing while mIsLoading is set, so
			// the autoRefresh issued from prepareForLaunchData during a load does not start a
			// second load.
			mPtrFrameLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					refresh();
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
						View header) {
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
							header);
				}
			});
			// Pull resistance 1.7, release past 1.2 times the header height to refresh, 100 ms and
			// 500 ms close animations; with pullToRefresh false the refresh fires on release
			// rather than while pulling.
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
		// Only AbstractBaseAdapter instances have an image cache to clear; other adapters are left
		// alone.
		if (mAdapter != null
				&& mAdapter instanceof AbstractBaseAdapter) {
			((AbstractBaseAdapter) mAdapter)
					.clearImageCache();
		}
	}

	/**
	 * @see #refresh()
	 * @see #loadMore()
	 * */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		if (mListView.getVisibility() != View.VISIBLE) {
			mListView.setVisibility(View.VISIBLE);
		}
		// Automatic first load happens only when an adapter is set but empty and nothing is
		// loading: via the header's autoRefresh after 100 ms, or postRefresh after 250 ms without
		// a header.
		if (getListAdapter() != null && getListAdapter().isEmpty() && !mIsLoading && isDefaultLoadDataAtRefreshWithAdapterIsEmpty()) {
			if (isNeedRefreshHeaderView()) {
				mPtrFrameLayout.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mPtrFrameLayout.autoRefresh();
					}
				}, 100);
			} else {
				postRefresh();
			}
		}
		super.onResume();
	}
	
	public final void postRefresh() {
		// A refresh asked for while the list is scrolling or flinging is dropped, not queued.
		if (getCurrentListViewScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			}, 250);
		}
	}

	public final int getCurrentListViewScrollState() {
		return mCurrentListViewScrollState;
	}
	
	/**  
	 * @return 默认返回{@code true}，即在{@link #onResume()}中，若列表数据为空则自动刷新
	 * @see {@link #onResume()}
	 * */
	protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
		return true;
	}
	/** 请求数据方法，每次加载一页 */
	public abstract void loadData(boolean isRefresh);

	/** 返回当前页 */
	public int getCurrentPage() {
		return mPage;
	}

	/** 
	 * 刷新数据，一般情况下无需调用此方法，默认在{@link #onResume()}中加载 
	 * @see {@link #prepareForLaunchData(boolean)}
	 * */
	public void refresh() {
		// The flag is set before loadData so calls made during it are ignored; only the notify
		// methods clear it, so a loadData that reports neither blocks every later refresh and
		// loadMore.
		if (!isLoading()) {
			mIsLoading = true;
			loadData(true);
		}
	}

	/** 加载更多 */
	public void loadMore() {
		if (!isLoading()) {
			mIsLoading = true;
			loadData(false);
		}
	}
	/**
	 * 延迟加载更多
	 * */
	public void requestLoadMore() {
		// Unlike postRefresh this ignores scroll state; loadMore still checks mIsLoading when it
		// runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMore();
			}
		}, 250);
	}

	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_list_empty);
	}

	/**
	 * @return Note 默认返回{@code true}
	 * */
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}

	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return true;
	}

	protected boolean isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError() {
		return true;
	}

	protected boolean isNeedScrollTopAtPrepareForLaunchData() {
		return true;
	}

	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return true;
	}

	/** 在开始请求数据之前，准备加载数据 */
	@SuppressWarnings("deprecation")
	public final synchronized void prepareForLaunchData(final boolean isRefresh) {
		// The flag is set at once on the calling thread, while view changes are posted;
		// synchronized on the activity together with the notify methods.
		mIsLoading = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isRefresh) {
					if (isNeedScrollTopAtPrepareForLaunchData()) {
						mListView.setSelection(0);
					}
					// With a header only the network-error view is taken out of the frame here;
					// without one both empty views leave the list's parent and the list's empty
					// view is cleared.
					if (mEmptyView != null) {
						if (isNeedRefreshHeaderView()) {
							mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
						} else {
							((ViewGroup) getListView().getParent()).removeView(mEmptyView);
							((ViewGroup) getListView().getParent()).removeView(mEmptyNetworkErrorView);
							getListView().setEmptyView(null);
						}
					}
					if (isNeedRefreshHeaderView()) {
						// Skipped if the refresh came from the user's pull, so the header isn't
						// restarted.
						if (!mPtrFrameLayout.isRefreshing()) {
							mPtrFrameLayout.autoRefresh();
						}
					} else {
						if (isNeedSimpleLoadDialogIfNoRefreshHeaderView()) {
							getActivityHelper().setStatusFromResId(R.string.text_loading);
						}
					}
					// At refresh start the sticky header is switched with true, as the list will
					// begin at its top.
					if (mPtrFrameLayout.getContentView() == getListView() && mStickyListHeadViewParentView != null) {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, true);
					}
				} else {
					// A load-more request shows the footer's spinner and loading text instead.
					mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
					((TextView) mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_loading);
				}
			}
		});
	}


	@SuppressWarnings("deprecation")
	public synchronized void notifyLaunchDataFail(Exception exception) {
		mIsLoading = false;
		// Undoes getPage's increment: a failed refresh returns mPage from 1 to 0, a failed page 3
		// returns it to 2 so the next loadMore asks for page 3 again.
		--mPage;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// With pages already loaded only the footer is reset to click-to-load-more; a
				// failed first page closes the header or the loading indicator instead.
				if (mPage > 0 && isNeedLoadMore()) {
					if (isNeedLoadMore()) {
						mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView) mFootMoreView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
					}
				} else {
					if (isNeedRefreshHeaderView()) {
						if (mPtrFrameLayout.isRefreshing()) {
							mPtrFrameLayout.refreshComplete();
						}
					} else {
						getActivityHelper().hideLoading();
					}
				}
			}
		});
		getActivityHelper().hideLoading();

		// Automatic retry needs a NetworkException, no loaded page (mPage <= 0) and fewer than 3
		// earlier retries; nothing shown resets the counter, so the activity retries at most three
		// times in total.
		final boolean willRetry = exception instanceof NetworkException && mPage <= 0
				&& mTryLoadDataFailCounter < 3;
		if (willRetry) {
			mHandler.post(new Runnable() {
				public void run() {
					// No retry once the activity is finishing.
					if (!isFinishing()) {
						mTryLoadDataFailCounter++;
						refresh();
					}
				}
			});
		}

		// Exceptions that are not retried are passed to handleException and the error view
		// shown. Retried ones are just logged.
		if (!willRetry) {
			getActivityHelper().handleError(exception);

			// Only network and I/O failures get the error view; other exceptions go to handleError
			// alone.
			if (exception instanceof NetworkException || exception instanceof FileNotFoundException || exception instanceof IOException) {
				mHandler.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						if (mEmptyNetworkErrorView == null) {
							mEmptyNetworkErrorView = getDefaultNetworkErrorEmptyView();
						}
						// After the decrement, isLoadFirstPage is true when a page-2 load failed,
						// so that case also shows the error view; mAdapter must already be set
						// here.
						if ((mAdapter.isEmpty() || isLoadFirstPage()) && isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError()) {
							// With a header the error view replaces the list as the frame's
							// content; without one it is added over the list's parent and made the
							// list's empty view.
							if (isNeedRefreshHeaderView()) {
								mPtrFrameLayout.removeView(getListView());
								mPtrFrameLayout.removeView(mEmptyView);
								mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
								mPtrFrameLayout.addView(mEmptyNetworkErrorView);
								mPtrFrameLayout.setContentView(mEmptyNetworkErrorView);
								mEmptyNetworkErrorView.setVisibility(View.VISIBLE);
								getListView().setEmptyView(null);
							} else {
								getListView().setEmptyView(null);
								((ViewGroup) getListView().getParent()).removeView(mEmptyView);
								((ViewGroup) getListView().getParent()).removeView(mEmptyNetworkErrorView);
								((ViewGroup) getListView().getParent()).addView(mEmptyNetworkErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								getListView().setEmptyView(mEmptyNetworkErrorView);
							}
						}
					}
				});
			}
		} else {
			LogUtils.printStackTrace(exception);
		}

	}

	/**
	 * Counts automatic retries; also blocks the short-page auto load-more once any retry has
	 * happened.
	 */
	private int mTryLoadDataFailCounter = 0;

	/*** 加载数据成功之后，通知更新界面 */
	@SuppressWarnings({ "deprecation", "unused" })
	public synchronized void notifyLaunchDataCompleted(
			final boolean loadDataSuccess, final boolean lastPage) {
		// Flags change immediately so a new load can start; UI work is posted.
		mIsLoading = false;
		mIsLastPage = lastPage;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				getActivityHelper().hideLoading();
				if (loadDataSuccess) {
					if (isNeedRefreshHeaderView()) {
						if (mPtrFrameLayout.isRefreshing()) {
							mPtrFrameLayout.refreshComplete();
						}
					}
					// The footer is shown after success and added only once and only while more
					// pages remain.
					if (isNeedLoadMore()) {
						if (mFootMoreView.getVisibility() == View.GONE) {
							mFootMoreView.setVisibility(View.VISIBLE);
						}
						if (!mIsAddLoadMoreFootView && !mIsLastPage) {
							mListView.addFooterView(mFootMoreView, null, true);
							mIsAddLoadMoreFootView = true;
						}

					}
				} else {
					if (isNeedLoadMore()) {
						mFootMoreView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView) mFootMoreView
								.findViewById(R.id.ask_for_more))
								.setText(R.string.text_click_load_more);
					}
				}
				// On the last page the footer is removed and the flag reset so setListAdapter
				// could add it again.
				if (mIsLastPage && isNeedLoadMore() && mListView.getFooterViewsCount() > 0) {
					try {
						mListView.removeFooterView(mFootMoreView);
						mIsAddLoadMoreFootView = false;
					} catch (ClassCastException e) {
						// not the footerview
					}
				}
				// Shown only after a successful last-page load that left the adapter empty; in
				// header mode the list's empty view is set back to null, so this runs every time,
				// and removing before adding keeps a single copy in the frame.
				if (loadDataSuccess && mIsLastPage && getListAdapter() != null && getListAdapter().isEmpty() && isNeedEmptyViewIfAdapterDataIsEmpty()) {
					if (mListView.getEmptyView() == null) {
						if (mEmptyView == null) {
							mEmptyView = getDefaultEmptyView();
						}
						if (isNeedRefreshHeaderView()) {
							mPtrFrameLayout.removeView(getListView());
							mPtrFrameLayout.removeView(mEmptyView);
							mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
							mPtrFrameLayout.addView(mEmptyView);
							mPtrFrameLayout.setContentView(mEmptyView);
							mEmptyView.setVisibility(View.VISIBLE);
							getListView().setEmptyView(null);
						} else {
							getListView().setEmptyView(null);
							((ViewGroup) getListView().getParent()).removeView(mEmptyView);
							((ViewGroup) getListView().getParent()).removeView(mEmptyNetworkErrorView);
							((ViewGroup) getListView().getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							getListView().setEmptyView(mEmptyView);
						}
					}
				} else {
					// Once data exists again, the list replaces an empty or error view as the
					// frame's content and fades in.
					if (isNeedRefreshHeaderView()
							&& (mPtrFrameLayout.getContentView() == mEmptyView || mPtrFrameLayout.getContentView() == mEmptyNetworkErrorView)
							&& getListAdapter() != null
							&& !getListAdapter().isEmpty()) {
						mPtrFrameLayout.removeView(getListView());
						mPtrFrameLayout.removeView(mEmptyView);
						mPtrFrameLayout.removeView(mEmptyNetworkErrorView);
						mPtrFrameLayout.addView(getListView());
						mPtrFrameLayout.setContentView(getListView());
						getListView().setAnimation(AnimationUtils.loadAnimation(AbstractListActivity.this, android.R.anim.fade_in));
					}
				}
				// The frame's layout params must be MarginLayoutParams; when an empty view is the
				// content, the frame is pushed down by the wrapper's height.
				if (loadDataSuccess && mStickyListHeadViewParentView != null) {
					// 头部可见
					if (mPtrFrameLayout.getContentView() == getListView()) {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, true);
						ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mPtrFrameLayout.getLayoutParams();
						marginLayoutParams.topMargin = 0;
						mPtrFrameLayout.setLayoutParams(marginLayoutParams);
					} else {
						getActivityHelper().switchContainer(mStickyListHeadViewParentView, mListViewParentContentView, mStickyListHeadViewView, false);
						ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mPtrFrameLayout.getLayoutParams();
						marginLayoutParams.topMargin = mStickyListHeadViewParentView.getHeight();
						mPtrFrameLayout.setLayoutParams(marginLayoutParams);
					}
				}
				// Chains loads while pages are short: page 1 bringing 6 rows and not last calls
				// loadMore at once; at 10 or more rows it stops. Any earlier retry disables this.
				if (loadDataSuccess && !mIsLastPage && mAdapter != null && mAdapter.getCount() < 10 && isDefaultLoadMore() && isNeedLoadMore() && mTryLoadDataFailCounter == 0) {
					loadMore();
				}
			}
		});
		
	}

	protected boolean isDefaultLoadMore() {
		return true;
	}

	/** 是否加载第一页 */
	public boolean isLoadFirstPage() {
		return mPage == 1;
	}

	/** 返回是否为最后一页 */
	public boolean isLastPage() {
		return mIsLastPage;
	}

	/** 是否在加载 */
	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * Treats a missing adapter as empty.
	 */
	public final boolean isAdapterDataEmpty() {
		return mAdapter == null || mAdapter.isEmpty();
	}

	/**增加[headerView]**/
	public void setStickyListHeadView(View headerView) {
		// Only one sticky header at a time; later calls are ignored until
		// removeStickyListHeadView. The wrapper uses AbsListView params because it becomes a list
		// row.
		if (headerView != null && (mStickyListHeadViewView == null)) {
			mStickyListHeadViewParentView = new FrameLayout(this);
			mStickyListHeadViewParentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			mStickyListHeadViewView = headerView;
			mStickyListHeadViewParentView.addView(mStickyListHeadViewView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			getListView().addHeaderView(mStickyListHeadViewParentView);
		}
	}
	/**移除sticky头部容器**/
	public void removeStickyListHeadView(View headerView) {
		// Compared by identity, so passing any other view does nothing.
		if (mStickyListHeadViewView == headerView) {
			getListView().removeHeaderView(mStickyListHeadViewParentView);
			this.mStickyListHeadViewParentView = null;
			this.mStickyListHeadViewView = null;
		}
	}
	
	protected View getDefaultEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.listview_empty, null);
		// The empty text is applied only when the layout's root is itself a TextView.
		if (view instanceof TextView) {
			((TextView) view).setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
		}
		return view;
	}
	
	protected View getDefaultNetworkErrorEmptyView() {
		View view = getLayoutInflater().inflate(
				R.layout.listview_empty_network_error, null);
		if (view instanceof TextView) {
			((TextView) view).setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
		}
		// Tapping the error view goes through postRefresh, so it does nothing while the list
		// scrolls.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				postRefresh();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return view;
	}
	
	/**
	 * text and btn are string resource ids; any of the three children missing from the layout is
	 * skipped.
	 */
	protected View createDefaultEmptyView(boolean containsImage, int imageRes, boolean containsText, int text, boolean containsBtn, int btn, View.OnClickListener onClickListener) {
		View view = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.text_hint);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_hint);
		Button button = (Button) view.findViewById(R.id.btn_hint);
		if (imageView != null) {
			if (containsImage) {
				imageView.setImageResource(imageRes);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
		if (textView != null) {
			if (containsText) {
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
		if (button != null) {
			if (containsBtn) {
				button.setText(btn);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(onClickListener);
			} else {
				button.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	public final View.OnClickListener mRefreshOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			postRefresh();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	public final void setNavRightGroupToRefresh() {
		// navRight is assumed non-null whenever navRightLayout is; navRight2 is hidden so only the
		// refresh button shows.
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
	
	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Passing null stops forwarding; the default listener stays installed either way, so
		// load-more and sticky handling keep working.
		mListViewOnScrollListener = l;
		mHasOnScrollListenerOfCurrentListView = mListViewOnScrollListener != null;
		if (mHasOnScrollListenerOfCurrentListView) {
			mListView.setOnScrollListener(mCurrentListViewDefaultOnScrollListener);
		}
	}

	/** 返回是否需要加载更多 */
	protected boolean isNeedLoadMore() {
		return true;
	}

	/**
	 * @param isRefresh
	 *            true 时从第一页重新开始
	 * @return 下一页的页码
	 * */
	public int getPage(boolean isRefresh) {
		// A refresh returns 1, each later call 2, 3 and so on; notifyLaunchDataFail steps it back
		// by one.
		if (isRefresh) {
			mPage = 0;
		}
		return ++mPage;
	}

	/**
	 * @param adapter
	 *            继承至{@link AbstractBaseAdapter<T>} 则在
	 *            {@link #onDestroy()}中，调用其
	 *            {@link AbstractBaseAdapter#clearImageCache()}
	 *            方法
	 * */
	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// 在setAdapter之前添加FootMoreView，并先隐藏
		if (isNeedLoadMore() && !mIsAddLoadMoreFootView) {
			mListView.addFooterView(mFootMoreView);
			mIsAddLoadMoreFootView = true;
			mFootMoreView.setVisibility(View.GONE);
		}
		mListView.setAdapter(adapter);
	}
}
