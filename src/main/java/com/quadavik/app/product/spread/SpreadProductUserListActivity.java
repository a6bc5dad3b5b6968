/*
 * Shows the full list of users reached by one product's promotion, using the same id and creation
 * time extras as the detail screen. loadData runs the base class's prepare and paging steps, sends
 * getPromotedUsers, and reports success or failure back to the base list. parseUsers turns the
 * Result.users array of a reply into user beans.
 */
package com.quadavik.app.product.spread;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractUserListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广产品的用户列表
 */
public class SpreadProductUserListActivity extends AbstractUserListActivity {

	/**
	 * Read from extra_productId and 0 when the extra is missing.
	 */
	private int productId;

	private long productCreateTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate, so it exists when the base class starts.
		super.setContentView(R.layout.listview);
		
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		productId = intent.getIntExtra("extra_productId", 0);
		productCreateTime = intent.getLongExtra("extra_productCreateTime", 0);

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().titleLabel.setText(R.string.text_spread_product_user_list);
		// INVISIBLE hides the left control but keeps its space in the bar.
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	private boolean refresh;
	
	// 加载产品推送用户列表数据
	@Override
	public void loadData(boolean refresh) {
		// The callback uses the flag captured when the request was made, so a later
		// loadData call does not change the flag used by an earlier request.
		this.refresh = refresh;
		final boolean requestRefresh = refresh;
		// 更新
		prepareForLaunchData(this.refresh);
		// 询问网络数据
		getPage(this.refresh);

		getAppService().getPromotedUsers(productId, productCreateTime, new DelegatingCallback() {

			public void onSuccess(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
				// The list is updated before completion is reported, and both calls use the flag
				// captured for this request.
				updateUserList(requestRefresh, result);
				notifyLaunchDataCompleted(requestRefresh, true);

			}

			@Override
			public void onError(Exception e) {
				// The error goes to the base list unchanged, and no partial update is made.
				notifyLaunchDataFail(e);
				
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				// The finish result is cast to JSONObject and handled exactly like a success.
				onSuccess((JSONObject) result, loadState);
			}
			
		});
		
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject result) throws JSONException {
		// A missing Result or users falls back to an empty object or array instead of throwing.
		return UserAdapterBean.createList(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "users", JSONUtils.EMPTY_JSONARRAY),false);
	}
}
