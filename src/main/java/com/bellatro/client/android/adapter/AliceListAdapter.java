package com.bellatro.client.android.adapter;

import com.bellatro.client.android.app.AbstractAliceListActivity;

/**
 * Menu list of AliceItemBean rows (icon, title, subtitle, count badge) for an Alice list screen:
 * the rows of AliceAdapter.
 */
public class AliceListAdapter extends AliceAdapter {

	public AliceListAdapter(AbstractAliceListActivity activity) {
		super(activity);
	}
}
