/*
 * Base for list screens backed by an AliceAdapter, with no refresh header and no load-more.
 * onCreate first runs the parent setup, then installs a new adapter as the list adapter. It then
 * wires the row click listener that the subclass supplies.
 */
package com.quadavik;

import android.os.Bundle;
import android.widget.AdapterView;

import com.bellatro.client.android.adapter.AliceAdapter;

public abstract class AbstractAliceListActivity extends AbstractListActivity {

	/** 列表数据适配器 */
	protected AliceAdapter adapter;

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new AliceAdapter(this);
		setListAdapter(adapter);

		getListView().setOnItemClickListener(getItemClickListener());
	}

	abstract AdapterView.OnItemClickListener getItemClickListener();
}
