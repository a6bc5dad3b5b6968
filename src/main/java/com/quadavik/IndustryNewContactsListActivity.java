/*
 * Lists new peers for one industry and city. onCreate reads the filters from the intent, wires the
 * adapter to the activity helper's listeners and, if the intent carries a cached JSON response,
 * shows its users at once. loadData then asks the app service for the list. The callback parses
 * Result.userArray into the shared userList in handleResult, then posts itself to mHandler so that
 * run() updates the adapter on the handler's thread. After a refresh that returns users, the raw
 * response is also posted on the EventBus as a ContactListEvent.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ContactListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTextHelper;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 某行业新同行列表
 * 
 */
public class IndustryNewContactsListActivity extends AbstractListActivity {
	public String industry;
	public String city;
	public int upDownVal;
	/**
	 * 联系人记录 json参数
	 */
	public String contactsJson = "";
	/**
	 * Set by loadData and read later by the callback's run(), so it holds the flag of the most
	 * recent load.
	 */
	public Boolean isRefresh;
	public IdentityTextHelper adapter;
	/**
	 * Holds the users from the last parsed response: it is filled by the intent preload in
	 * onCreate and cleared and refilled by each handleResult.
	 */
	List<UserAdapterBean> userList = new ArrayList<UserAdapterBean>();

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;

	}

	@Override
	protected boolean isDefaultLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		loadContacts();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.iu_new_contacts_activity);
		super.onCreate(savedInstanceState);
		this.industry = getIntent().getStringExtra(
				"extra_industry");
		city = getIntent().getStringExtra("extra_city");
		// Null or empty extras become "", so the service call never receives null for industry or
		// city, and a missing up/down extra reads as 0.
		this.industry = StringUtils.isEmpty(industry) ? "" : industry;
		this.city = StringUtils.isEmpty(city) ? "" : city;
		this.upDownVal = getIntent().getIntExtra(
				"extra_up_down_val", 0);
		// Adapter
		adapter = new IdentityTextHelper(this, getListView());
		adapter.addFriendClickListener = getActivityHelper().dynamicItemClickListener;
		adapter.chatClickListener = getActivityHelper().privateMessageClickListener;
		adapter.phoneCallClickListener = getActivityHelper().callListener;
		adapter.avatarClickListener = getActivityHelper().profileClickListener;
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
		postNavControlsInvalidate();

		this.contactsJson = getIntent().getStringExtra(
				"extra_iu_new_cotacts_list");
		// The cached extra uses the same Result.userArray shape as the service response. A
		// malformed string goes to notifyLaunchDataFail instead of escaping from onCreate.
		if (StringUtils.isNotEmpty(contactsJson)) {
			JSONObject result;
			try {
				result = new JSONObject(contactsJson);
				JSONObject resultObj = JSONUtils.getJSONObject(result,
						"Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray userArray = JSONUtils.getJSONArray(
						resultObj, "userArray", JSONUtils.EMPTY_JSONARRAY);
				userList.addAll(UserAdapterBean.createList(getMainActivity(),
						userArray, false));
				adapter.addItems(userList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				notifyLaunchDataFail(e);
			}
		}

	}

	/**
	 * 初始化NavigationBar
	 */
	public final void postNavControlsInvalidate() {
		getNavigationBarHelper().refresh();
		getNavigationBarHelper().titleLabel.setText(R.string.text_iu_new_contacts);
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

	}

	/**
	 * Requests the list with the stored filters and the fixed arguments 20 and 1. On success the
	 * result arrives in onFinish, passes to handleResult, and then reaches run() through mHandler.
	 */
	public void loadContacts() {

		ApiCallback callback = new ApiCallback() {
			@Override
			public void run() {
				// On refresh the old rows are dropped before userList is added.
				// notifyLaunchDataCompleted receives true as its second argument when no users
				// came back.
				if (isRefresh) {
					adapter.clearItems();
				}
				adapter.addItems(userList);
				adapter.notifyDataSetChanged();
				notifyLaunchDataCompleted(isRefresh, userList.isEmpty());
			}

			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}

			public void handleResult(JSONObject result, ApiRequest.RequestInfo requestInfo)
					throws Exception {
				JSONObject resultObj = JSONUtils.getJSONObject(result,
						"Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray userArray = JSONUtils.getJSONArray(
						resultObj, "userArray", JSONUtils.EMPTY_JSONARRAY);
				userList.clear();
				// An empty userArray still posts run(), so the load completes with no rows, but no
				// ContactListEvent is posted.
				if (JSONUtils.isNotEmpty(userArray)) {
					userList.addAll(UserAdapterBean.createList(getMainActivity(),
							userArray, false));

					mHandler.post(this);
					if (isRefresh) {
						EventBus.getDefault().post(
								new ContactListEvent(
										2,
                                        result.toString()));
					}
				} else {
					mHandler.post(this);
				}

			}

			@Override
			public void onFinish(Object result, ApiRequest.RequestInfo requestInfo)
					throws Exception {
				// The service result is cast to JSONObject, so a result of another type throws
				// ClassCastException out of onFinish.
				handleResult((JSONObject) result, requestInfo);
			}
		};
		getAppService()
				.getIndustryNewContacts(this.industry, this.city, 20, 1, this.upDownVal, callback);

	}

}
