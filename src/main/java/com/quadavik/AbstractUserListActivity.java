/*
 * Base for user list screens backed by a UserListAdapter. parseUsers turns a JSON result into
 * beans, and updateUserList stores them in pendingUsers and posts updateListRunnable to the UI
 * thread, which replaces the rows on refresh and appends them otherwise. isRefresh and
 * pendingUsers are the state shared between the caller's thread and that runnable.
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

public abstract class AbstractUserListActivity extends AbstractListActivity {

	private boolean isRefresh;

	protected UserListAdapter adapter;
	private final List<UserAdapterBean> pendingUsers = new ArrayList<UserAdapterBean>();

	private final Runnable updateListRunnable = new Runnable() {

		@Override
		public void run() {
			if (isRefresh) {
				adapter.clearItems();
				adapter.addItems(pendingUsers);
				adapter.notifyDataSetChanged();
			} else {
				// 如果超过800条，删除前400条
				int topPos = -1;
				// Appending past 800 rows drops the first 400. topPos is the count left, which is
				// where the first appended row lands; for example, 801 rows become 401, and the
				// list selects index 401.
				if (adapter.getCount() > 800) {
					for (int i = 0; i < 400; i++) {
						adapter.removeItem(0);
					}
					topPos = adapter.getCount();
				}

				adapter.addItems(pendingUsers);
				adapter.notifyDataSetChanged();

				if (topPos != -1) {
					getListView().setSelection(topPos);
				}
			}
			pendingUsers.clear();
		}
	};

	public abstract Collection<? extends UserAdapterBean> parseUsers(JSONObject result) throws JSONException;

	protected int updateUserList(boolean isRefresh, JSONObject result) throws JSONException {
		this.isRefresh = isRefresh;
		pendingUsers.clear();
		Collection<? extends UserAdapterBean> list = parseUsers(result);
		if (list != null && !list.isEmpty()) {
			pendingUsers.addAll(list);
		}
		// The count is taken before the runnable clears pendingUsers; a null or empty result gives
		// 0.
		int count = pendingUsers.size();
		runOnUiThread(updateListRunnable);
		return count;
	}

	protected UserListAdapter createAdapter() {
		adapter = new UserListAdapter(this, getListView());
		return adapter;
	}

	protected void initAdapterOptions() {
	};

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_user_list_empty);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createAdapter must assign adapter, because the following lines write the helper's click
		// listeners straight onto it before initAdapterOptions and setListAdapter run.
		createAdapter();
		adapter.cardExchangeClickListener = getActivityHelper().dynamicItemClickListener;
		adapter.messageClickListener = getActivityHelper().privateMessageClickListener;
		adapter.memberCheckClickListener = getActivityHelper().memberCheckClickListener;
		adapter.businessCardClickListener=getActivityHelper().editBusinessCardClickListener;
		initAdapterOptions();
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
	}
}
