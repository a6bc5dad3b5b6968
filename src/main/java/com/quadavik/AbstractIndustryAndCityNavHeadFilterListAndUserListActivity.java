/*
 * Parses one page of users from JSON on the calling thread, stages it in a private list, then
 * posts a runnable to the UI thread that either replaces the adapter's rows or appends to them.
 * The staging list and the replace flag are fields shared by applyUserPage and that runnable, so
 * the runnable applies whatever the latest call stored. onCreate builds the adapter through
 * createAdapter, wires the helper's click listeners into it, runs the setupAdapterExtras hook and
 * installs it as the list adapter.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractIndustryAndCityNavHeadFilterListAndUserListActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {
	private final List<UserAdapterBean> userBeans = new ArrayList<UserAdapterBean>();
	protected UserListAdapter userAdapter;

	private boolean replaceExisting;
	
	public abstract Collection<? extends UserAdapterBean> parseUsers(JSONObject data) throws JSONException;

	/**
	 * Returns the parsed count before the UI runnable has run; a null or empty parse returns 0,
	 * and the runnable still runs, so a replace call then empties the list.
	 */
	protected int applyUserPage(boolean replaceExisting, JSONObject data) throws JSONException {
		this.replaceExisting = replaceExisting;
		userBeans.clear();
		Collection<? extends UserAdapterBean> tmpUserBeans = parseUsers(data);
		if (tmpUserBeans != null && !tmpUserBeans.isEmpty())
			userBeans.addAll(tmpUserBeans);

		int resultSize = userBeans.size();
		runOnUiThread(uiUpdater);
		return resultSize;
	}

	private final Runnable uiUpdater = new Runnable() {
		public void run() {

			if (replaceExisting) {
				// replaces the entire users collection
				userAdapter.clearItems();
				userAdapter.addItems(userBeans);
				userAdapter.notifyDataSetChanged();
			}

			else {
				// append users to the existing collection, trimming the oldest ones when the list grows too long

				int oldPosition = -1;
				// Above 800 rows the oldest 400 are dropped. For example, 810 rows shrink to 410,
				// oldPosition becomes 410, and the selection then lands on the first appended row.
				if (userAdapter.getCount() > 800) {
					for (int i = 0; i < 400; i++)
						userAdapter.removeItem(0);

					oldPosition = userAdapter.getCount();
				}

				userAdapter.addItems(userBeans);
				userAdapter.notifyDataSetChanged();

				if (-1 != oldPosition)
					getListView().setSelection(oldPosition);
			}

			userBeans.clear();
		}
	};

	protected UserListAdapter createAdapter() {
		userAdapter = new UserListAdapter(this, getListView());
		return userAdapter;
	}

	protected void setupAdapterExtras() {

	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_user_list_empty);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call must come first because it assigns userAdapter; an override must assign the
		// field too.
		createAdapter();

		userAdapter.cardExchangeClickListener = getActivityHelper().dynamicItemClickListener;
		userAdapter.messageClickListener = getActivityHelper().privateMessageClickListener;
		userAdapter.memberCheckClickListener = getActivityHelper().memberCheckClickListener;
		userAdapter.businessCardClickListener = getActivityHelper().editBusinessCardClickListener;

		setupAdapterExtras();

		setListAdapter(userAdapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
	}
}
