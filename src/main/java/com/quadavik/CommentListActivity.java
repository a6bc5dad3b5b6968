/*
 * Shows the user's comments in a paged, pull-to-refresh list. On the first refresh with an empty
 * list, loadCachedComments reads the saved page from disk on a background thread and shows it
 * before asking the server. Later loads ask the server directly. Every server response goes
 * through dataListener, which clears the unread-comment count, parses the comments into the shared
 * list under its lock, and posts a copy to the adapter on the UI thread. A refresh that returns
 * data is written back to the disk cache.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.CommentAdapter;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListActivity extends AbstractListActivity {

	/**
	 * Written by loadData and read by callbacks on other threads to choose between replacing and
	 * appending items.
	 */
	private boolean refreshing;
	private CommentAdapter adapter;
	/**
	 * Both the cache reader and the response handler fill this list on background threads, each
	 * inside a block locked on it.
	 */
	final private List<CommentAdapterBean> comments = new ArrayList<CommentAdapterBean>();

	final private LoadCallback<JSONObject> dataListener = new DelegatingCallback() {

		public void handleData(JSONObject data, LoadCallback.LoadState loadState) throws Exception {
			/* !!!评论页面不需要再显示未读信息数，所以，必须在解析前先清空评论未读数 */
			getMessageCentre().setNewCommentCount(0);
			handleComments(data);
			if (refreshing && loadState.hasData) {
				/* 只有刷新并且有数据时才保存缓存 */
				getFileDiskCacheHelper().saveBytesByKey(".commentLists", loadState.data);
			}
		}

		@Override
		public void onError(Exception error) {
			notifyLaunchDataFail(error);
		}

		@Override
		public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
			handleData((JSONObject) data, loadState);
		}

		final void handleComments(JSONObject joResponse) throws JSONException {
			// This list is shared with the cache loader, so it holds only the page being delivered;
			// the UI thread reads a copy of it.
			final List<CommentAdapterBean> page;
			synchronized (comments) {
				comments.clear();
				comments.addAll(parseComments(joResponse));
				page = new ArrayList<CommentAdapterBean>(comments);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A refresh replaces all items and scrolls to the first row after the headers;
					// a load-more appends. An empty page marks the end of the list, so a load-more
					// that returns no comments stops paging.
					if (refreshing) {
						adapter.clearItems();
						adapter.addItems(page);
						adapter.notifyDataSetChanged();
						getListView().setSelection(getListView().getHeaderViewsCount());
					} else {
						adapter.addItems(page);
						adapter.notifyDataSetChanged();
					}
					notifyLaunchDataCompleted(refreshing, page.isEmpty());
				}
			});
		}
	};

	@Override
	protected Activity getMainActivity() {
		// Returns the parent activity, which the adapter and the comment parser receive as their
		// context.
		return getParent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.pull_to_refresh_listview);
		super.onCreate(savedInstanceState);
		getListView().setBackgroundResource(R.color.white);
		this.adapter = new CommentAdapter(getMainActivity(), getListView());
		this.adapter.mOnAvatarClickListener = getActivityHelper().profileClickListener;
		this.setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().commentItemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty list refreshes on resume only when unread comments are counted; an empty
		// list is left to the base class's loading.
		if (this.adapter != null && !this.adapter.isEmpty() && getMessageCentre().getNewCommentCount() > 0) {
			this.refresh();
		}
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.refreshing = isRefresh;
		prepareForLaunchData(this.refreshing);
		// The disk cache is read only for a refresh into an empty adapter; every other load goes
		// straight to the server with the next page.
		if (this.refreshing && this.adapter.isEmpty()) {
			/* 加载消息缓存列表到界面 */
			loadCachedComments();
		} else {
			getAppService().getCommentList(getPage(this.refreshing), dataListener);
		}
	}

	private void loadCachedComments() {
		if (refreshing) {
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					/* 在子线程中读取缓存 */
					final List<CommentAdapterBean> page;
					synchronized (comments) {
					comments.clear();
					JSONObject data = getFileDiskCacheHelper().readCachedByKey(
							".commentLists");
					if (JSONUtils.isNotEmpty(data)) {
						try {
							comments.addAll(parseComments(data));
						} catch (JSONException e) {
							LogUtils.printStackTrace(e);
						}
					}
					page = new ArrayList<CommentAdapterBean>(comments);
					}

					// A cached page is shown only if it parsed to some comments; a missing or
					// unreadable cache is logged and leaves the list untouched. The server request
					// then runs either way, from this background thread.
					if (!page.isEmpty()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.clearItems();
								adapter.addItems(page);
								adapter.notifyDataSetChanged();
							}
						});
					}
					
					getAppService().getCommentList(getPage(refreshing), dataListener);

				}
			});
		}
	}

	/**
	 * 把评论json中的数据解析成{@link CommentAdapterBean} 集合.
	 */
	final Collection<? extends CommentAdapterBean> parseComments(JSONObject joResponse)
			throws JSONException {
		// A missing Result or CommentArray turns into an empty array, so the parser returns no
		// comments rather than failing.
		JSONArray commentList = JSONUtils.getJSONArray(JSONUtils.getJSONObject(
				joResponse, "Result", JSONUtils.EMPTY_JSONOBJECT), "CommentArray",
				JSONUtils.EMPTY_JSONARRAY);
		return CommentAdapterBean.parseComments(getMainActivity(), commentList, true);
	}
}
