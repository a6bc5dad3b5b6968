/*
 * Shows the current user's favorited products as a paged list on top of the shared products-list
 * base, which owns the adapter and productsCallback. Each loadData asks the service for a page of
 * 20. When a detail screen reports that a product was removed from favorites, that row is dropped
 * locally instead of reloading the list.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.GlobalProductsListActivity;
import com.quadavik.R;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;

/**
 * 我收藏的产品：分页列出我收藏的产品，点击进入产品详情；在详情中取消收藏后，返回时从列表中去掉该产品。
 */
public class MyFavoritedProductListActivity extends GlobalProductsListActivity {

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return true;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_no_my_favorite_product_tips_1);
	}

	@Override
	public void loadData(boolean refresh) {
		this.refreshing = refresh;
		// A refresh restarts from lastId 0 before the page number is chosen.
		if (refresh) {
			lastId = 0L;
		}
		prepareForLaunchData(refresh);
		getAppService().getFavoriteProducts(getPage(refresh), 20, productsCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns the id of a product that is no longer a favorite.
		if (requestCode == 215 && resultCode == RESULT_OK && data != null) {
			// A missing extra gives -1, and any id of 0 or less is ignored, so the list stays as
			// it is.
			int removedId = data.getIntExtra("result_removeFavoriteProductId", -1);
			if (removedId > 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					ProductAdapterBean bean = adapter.getProductBean(i);
					// The scan stops at the first match, so if an id appears twice only one row is
					// removed.
					if (bean != null && bean.mId == removedId) {
						adapter.removeItem(bean);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.text_my_favorited_product_list);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}
