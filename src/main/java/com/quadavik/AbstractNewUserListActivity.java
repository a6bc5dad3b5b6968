/*
 * Base for user list screens that buffer parsed users from a JSON result and post an update to the
 * UI thread, where they replace or extend the items of a UserAdapter. A refresh replaces
 * everything. A load-more appends and, once the list has grown past 800 rows, first trims the
 * oldest 400.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.adapter.UserAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractNewUserListActivity extends AbstractListActivity {

	private boolean isRefresh;

	protected UserAdapter adapter;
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
				// Worked example: with 820 rows, 400 are removed, leaving 420, so topPos becomes
				// 420; after 20 new rows are appended, the list jumps to index 420, the first new
				// row.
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
		// A null or empty parse result is accepted and gives a count of 0; the runnable is still
		// posted, so a refresh with no users clears the list.
		if (list != null && !list.isEmpty()) {
			pendingUsers.addAll(list);
		}
		int count = pendingUsers.size();
		runOnUiThread(updateListRunnable);
		return count;
	}

	protected UserAdapter createAdapter() {
		adapter = new UserAdapter(this, getListView());
		return adapter;
	}

	void initAdapterOptions() {
	};

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_user_list_empty);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createAdapter must run before the helper's listeners are copied onto adapter.
		// initAdapterOptions runs after that and before setListAdapter, so subclasses can adjust
		// the wired adapter.
		createAdapter();
		adapter.mOnAddClickListener = getActivityHelper().dynamicItemClickListener;
		adapter.mOnSupplyClickListener = getActivityHelper().privateMessageClickListener;
		adapter.mOnDemandClickListener = getActivityHelper().memberCheckClickListener;
		adapter.mOnRecruitClickListener = getActivityHelper().editBusinessCardClickListener;
		initAdapterOptions();
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
	}
}
