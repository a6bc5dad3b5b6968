/*
 * Base for simple list screens. It turns off load-more and the refresh header, and onCreate
 * installs an AliceListAdapter and routes item clicks to the listener supplied by the subclass.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.widget.AdapterView;

import com.bellatro.client.android.adapter.AliceListAdapter;

public abstract class AbstractAliceListActivity extends AbstractListActivity {

	protected AliceListAdapter adapter;

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AliceListAdapter(this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getOnItemClickListener());
	}

	public abstract AdapterView.OnItemClickListener getOnItemClickListener();

}
