/*
 * Shows the products published by one user, whose uid and name come from intent extras. loadData
 * fetches the shop list in one request. productsCallback rebuilds the products list from the
 * reply, fills in missing owner uids, can drop deleted items, and posts the adapter update to the
 * handler. The title is refreshed on each resume and names the user unless the uid is the current
 * user's.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某个用户发布的产品列表
 * 
 */
public class UserProductsListActivity extends GlobalProductsListActivity {

	public long userUid;
	private String userName;

	/**
	 * When true, items whose mIsDelete is not zero are left out of the list.
	 */
	protected boolean hideDeleted = false;
	
	@Override
	public int getLayoutResId() {
		return R.layout.user_products_listview;
	}
	
	public final void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userUid = getIntent().getLongExtra("extra_userUid", -1L);
		userName = getIntent().getStringExtra("extra_userName");
		if (userName != null) {
			// Trimmed so the title shows the name without surrounding spaces.
			userName = userName.trim();
		}

		initViews();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 刷新
		postNavControlsInvalidate();
	}

	/**
	 * 更新title等
	 */
	public void postNavControlsInvalidate() {
		getNavigationBarHelper().titleLabel.setText(userUid == getCurrentUser().uid ? getString(R.string.text_my_products_list) : getString(
				R.string.text_who_products_list, userName));
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	/**
	 * 加载列表数据
	 */
	protected final LoadCallback<JSONObject> productsCallback = new DelegatingCallback<JSONObject>() {

		@Override
		public void onError(Exception ex) {
			notifyLaunchDataFail(ex);
		}

		@Override
		public void onFinish(JSONObject response, LoadCallback.LoadState state) throws Exception {

			JSONObject jsonVip = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			final JSONArray shopList = JSONUtils.getJSONArray(jsonVip, "productList", JSONUtils.EMPTY_JSONARRAY);
			// products is emptied before parsing, so each reply replaces the earlier contents
			// instead of adding to them.
			products.clear();
			if (JSONUtils.isNotEmpty(shopList)) {
				List<ProductAdapterBean> productList = ProductAdapterBean.parseList(getMainActivity(), -1L, shopList);
				products.addAll(productList);
			}
			// 没有用户id的产品归到当前用户
			for (ProductAdapterBean bean : products) {
				if (bean.mUid == -1 || bean.mUid == 0) {
					bean.mUid = userUid;
				}
			}
			// 过滤已经删除的产品
			if (hideDeleted) {
				ArrayList<ProductAdapterBean> temp = new ArrayList<ProductAdapterBean>();
				for (ProductAdapterBean item : products) {
					if (item.mIsDelete == 0) {
						temp.add(item);
					}
				}
				// The filtered copy replaces products, so the runnable below sees only items not
				// marked deleted.
				products = temp;
			}
			
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (isRefresh) {
						adapter.clearItems();
					}
					adapter.addItems(products);
					adapter.notifyDataSetChanged();
					// Passing true as the second argument matches isNeedLoadMore returning false,
					// because the whole list arrives at once.
					notifyLaunchDataCompleted(isRefresh, true);
					// 隐藏操作按钮
					if (products.size() == 0) {
						getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
						getNavigationBarHelper().navRightLayout2.setVisibility(View.INVISIBLE);
					}
				}
			});

		}
	};

	@Override
	protected Activity getMainActivity() {
		// Returns this activity, so product parsing and dialogs use this screen as their context.
		return this;
	}

	@Override
	public void loadData(boolean loadingMore) {
		// The flag is kept in isRefresh so the posted runnable can read it after the request
		// returns; when set, the adapter is cleared before new items are added.
		isRefresh = loadingMore;

		prepareForLaunchData(isRefresh);

		getAppService().getShopList(userUid, productsCallback);
	}
	
}
