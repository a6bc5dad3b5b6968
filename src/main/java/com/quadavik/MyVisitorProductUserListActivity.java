/*
 * Lists the visitors of one product, chosen by the extra_productId intent extra, paging 20 users
 * at a time with load-more enabled. loadData records whether this is a refresh and requests a page
 * through loadProductVisitors. The callback hands the JSON to updateUserList, and parseUsers turns
 * Result.UserArray into adapter beans. When appending, parseUsers drops users already in the
 * adapter and uses the shared refreshing flag to tell the two cases apart.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的访客列表 */
public class MyVisitorProductUserListActivity extends AbstractUserListActivity {

	/** 指定的产品标识 */
	private int productId;

	/** 表明当前是刷新 */
	private boolean refreshing;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(final JSONObject source) throws JSONException {
		final JSONObject jsonObject = JSONUtils.getJSONObject(source, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray userArray = JSONUtils.getJSONArray(jsonObject, "UserArray", JSONUtils.EMPTY_JSONARRAY);
		final List<UserAdapterBean> parsedList = UserAdapterBean.createList(this, userArray, false);
		// 加载更多时与已有数据去重
		UserAdapterBean.removeDuplicatesByUid(refreshing ? null : (List) adapter.getItems(), parsedList, 0);
		return parsedList;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return true;
	}

	@Override
	public void loadData(final boolean isRefresh) {
		// The callback reads this field when it runs, so a later loadData call changes what a
		// pending callback sees.
		refreshing = isRefresh;
		prepareForLaunchData(refreshing);

		// 加载用户列表
		getAppService().loadProductVisitors(productId, getPage(refreshing), 20, new DelegatingCallback() {

			public void handleResult(final JSONObject parsed, final LoadCallback.LoadState loadState) throws Exception {
				final int result = updateUserList(refreshing, parsed);
				// result == 0 tells notifyLaunchDataCompleted that this page came back empty.
				notifyLaunchDataCompleted(refreshing, result == 0);
			}

			@Override
			public void onError(final Exception error) {
				notifyLaunchDataFail(error);
			}

			@Override
			public void onFinish(final Object data, final LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) data, loadState);
			}

		});
	}

	/**
	 * 初始化对象
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		// A missing extra gives productId 0, and that value is still sent to loadProductVisitors.
		productId = getIntent().getIntExtra("extra_productId", 0);
		getNavigationBarHelper().titleLabel.setText(R.string.v2_text_visitor_product);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

}
