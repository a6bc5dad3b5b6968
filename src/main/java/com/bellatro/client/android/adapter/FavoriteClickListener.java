/*
 * Toggles the favorite state of the ProductAdapterBean stored on the clicked view under
 * R.id.tag_bean. It changes the bean's flag and count and redraws the list before calling the
 * favorite or unfavorite request on the adapter's app helper. Each request's callback parses
 * Result.result in onFinish into a field, and onComplete checks the value last stored there. If
 * that value is not a success code, onComplete reverses the optimistic change and redraws through
 * the adapter's handler.
 */
package com.bellatro.client.android.adapter;

import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.view.XListView;

import org.json.JSONObject;

class FavoriteClickListener implements View.OnClickListener {
	final WaterfallProductAdapter adapter;

	FavoriteClickListener(WaterfallProductAdapter adapter) {
		this.adapter = adapter;
	}
	
	/**
	 * Posts the redraw to the adapter's handler so it runs on that handler's thread and not
	 * directly inside the request callback.
	 */
	void refreshList() {
		adapter.mHandler.post(new Runnable() {
			public void run() {
				((XListView) adapter.mParent).refreshItems();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		final ProductAdapterBean tag = (ProductAdapterBean) view.getTag(R.id.tag_bean);
		if (tag != null) {
			if (tag.mIsFavorited) {
				// 取消收藏本商品
				tag.mIsFavorited = false;
				// Optimistic change made before the request; the count is clamped so it never goes
				// below zero.
				tag.mFavoriteCount--;
				if (tag.mFavoriteCount < 0) {
					tag.mFavoriteCount = 0;
				}
				((XListView)adapter.mParent).refreshItems();
				adapter.getAppHelper().unfavoriteProduct(tag.mId, new DelegatingCallback() {
					// Starts at -99, so if no result is ever parsed, onComplete treats the request
					// as failed and restores the favorite.
					int result = -99;
					public void parseResponse(JSONObject response,
							LoadState loadState) throws Exception {
						JSONObject jo = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
						result = JSONUtils.getInt(jo, "result", result);
					}

					@Override
					public void onComplete() {
						// Only 1 and 0 count as success; for example, -1 or the untouched -99 sets
						// the flag back to true and adds the count back.
						if (result == 1 || result == 0) {
							// 成功完成取消收藏任务
						} else {
							// 失败，撤销更改
							tag.mIsFavorited = true;
							tag.mFavoriteCount++;
							refreshList();
						}
					}

					@Override
					public void onFinish(Object response, LoadState loadState) throws Exception {
						parseResponse((JSONObject) response, loadState);
					}
				});
			} else {
				// 收藏本商品
				tag.mIsFavorited = true;
				tag.mFavoriteCount++;
				((XListView)adapter.mParent).refreshItems();
				adapter.getAppHelper().favoriteProduct(tag.mId, new DelegatingCallback() {
					// Starts at 0, which falls into the last else branch below, so a response that
					// was never parsed undoes the optimistic favorite.
					int result = 0;
					public void parseResponse(JSONObject response,
							LoadState loadState) throws Exception {
						JSONObject jo = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
						result = JSONUtils.getInt(jo, "result", result);
					}

					@Override
					public void onComplete() {
						if (result == 1) {
							// 首次收藏
							MobclickAgentUtils.onEvent(adapter.mContext, "LikeProduct", "瀑布流列表收藏点击");
						} else if (result == -1) {
							// 已经收藏过
							tag.mIsFavorited = true;
							tag.mFavoriteCount--;
							if (tag.mFavoriteCount < 0) {
								tag.mFavoriteCount = 0;
							}
							refreshList();
						} else {
							// 其他错误，撤销数据更改
							if (result != 1) {
								tag.mIsFavorited = false;
								tag.mFavoriteCount--;
								if (tag.mFavoriteCount < 0) {
									tag.mFavoriteCount = 0;
								}
								refreshList();
							}
						}
					}

					@Override
					public void onFinish(Object response, LoadState loadState) throws Exception {
						parseResponse((JSONObject) response, loadState);
					}
				});
			}
		}
		
	}

}
