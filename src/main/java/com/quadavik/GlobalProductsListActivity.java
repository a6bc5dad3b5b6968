/*
 * Base for product lists. onCreate sets the subclass's layout, builds a ProductsAdapter, lets a
 * subclass add a header, and routes item clicks to the shared product listener. A subclass's
 * loadData sets refreshing and passes productsCallback to its request. The callback parses
 * Result.productsArray, keeps that page in products, moves the id cursors and posts the adapter
 * update through mHandler, clearing the old rows first on a refresh.
 */
package com.quadavik;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品列表的父类：分页加载产品，点击进入产品详情。
 * 子类提供布局（getLayoutId 或 getLayoutResId）并实现 loadData，用 productsCallback 接收结果。
 */
public abstract class GlobalProductsListActivity extends AbstractListActivity {

	/** 本次列表的第一个和最后一个产品id，lastId用于取下一页 */
	protected long firstId;
	/**
	 * Both ids change only on a non-empty page, and firstId only on a refresh. A refresh returning
	 * ids 30, 29, 28 gives firstId 30 and lastId 28; a next page of 27, 26 keeps firstId 30 and
	 * sets lastId 26.
	 */
	protected long lastId;

	/** 当前加载是否为刷新 */
	protected boolean isRefresh;
	protected boolean refreshing;

	/** 最近一次加载到的产品 */
	protected List<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

	protected ProductsAdapter adapter;

	/**
	 * 产品列表适配器：选择模式（单选）时显示勾选框
	 */
	public static class ProductsAdapter extends ProductAdapter {

		/** 是否是我自己的产品 */
		public boolean mIsMyProducts = false;
		/** 是否是选择模式 */
		public boolean mIsSelectMode = false;
		/** 选择模式下是否单选 */
		public boolean mIsSingleChoice = false;
		/** 是否正在加载 */
		public boolean isLoading = false;

		public ProductsAdapter(Context context, ListView parent) {
			super(context, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The select flags are copied into the base adapter's fields for every row drawn, so
			// changing them takes effect at the next redraw.
			mSelectable = mIsSelectMode;
			mIsRadio = mIsSingleChoice;
			return super.getView(position, convertView, parent);
		}
	}

	/** 列表布局，默认同getLayoutResId */
	public int getLayoutId() {
		return getLayoutResId();
	}

	/** 列表布局（getLayoutId 的另一个名字，子类覆盖其一即可） */
	public int getLayoutResId() {
		return R.layout.pull_to_refresh_listview;
	}

	/** 在设置适配器之前给列表加头部，子类按需实现 */
	protected void addEmptyHeaderView() {
	}

	/**
	 * 加载产品列表的结果：Result.productsArray（同 getProductList、searchProducts）
	 */
	protected final LoadCallback<JSONObject> productsCallback = new DelegatingCallback<JSONObject>() {

		@Override
		public void onError(Exception ex) {
			notifyLaunchDataFail(ex);
		}

		@Override
		public void onFinish(JSONObject response, LoadCallback.LoadState state) throws Exception {
			JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray productList = JSONUtils.getJSONArray(result, "productsArray", JSONUtils.EMPTY_JSONARRAY);
			final List<ProductAdapterBean> loaded = ProductAdapterBean.parseList(getMainActivity(), -1L, productList);
			products = loaded;
			if (!loaded.isEmpty()) {
				if (refreshing) {
					firstId = loaded.get(0).mId;
				}
				lastId = loaded.get(loaded.size() - 1).mId;
			}
			// The flag is copied before posting so the runnable uses the value this response was
			// loaded with, even if another loadData changes refreshing before the runnable runs.
			final boolean refresh = refreshing;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (refresh) {
						adapter.clearItems();
					}
					adapter.addItems(loaded);
					adapter.notifyDataSetChanged();
					notifyLaunchDataCompleted(refresh, loaded.isEmpty());
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutId());
		super.onCreate(savedInstanceState);

		adapter = new ProductsAdapter(getMainActivity(), getListView());
		// Runs before setListAdapter, so any header a subclass adds is in place when the adapter
		// is attached.
		addEmptyHeaderView();
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
	}
}
