/*
 * Loads pages of filtered meetings. onCreate reads the four filter values from the intent and sets
 * up the navigation bar. Each loadData call stores whether it is a refresh and asks the app
 * service for that page with those filters. The shared dataCallback hands the JSON to
 * updateMeetingList along with the stored refresh flag, then reports completion, marking the page
 * empty when updateMeetingList returned zero. The right bar button reopens the filter for the same
 * date type.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选后的会议列表：按日期类型（extra_dateType，0 最新、1 往期）、国家（extra_countryId）、
 * 城市（extra_cityId）和行业（extra_industryId）分页列出会议。
 */
public class FilterMeetingListActivity extends AbstractMeetingListActivity {

	private int dateType;
	private int countryId;
	private int cityId;
	private int industryId;

	/**
	 * Set by loadData and read later in dataCallback, which otherwise cannot tell whether the
	 * response it receives belongs to a refresh.
	 */
	private boolean refreshing;

	@Override
	Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject response) throws JSONException {
		// A missing Result or MeetingArray falls back to the empty JSON defaults instead of
		// throwing.
		JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		return MeetingAdapterBean.fromJsonArray(JSONUtils.getJSONArray(result, "MeetingArray", JSONUtils.EMPTY_JSONARRAY));
	}

	private final LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(Object response, LoadCallback.LoadState state) throws Exception {
			int size = updateMeetingList(refreshing, (JSONObject) response);
			notifyLaunchDataCompleted(refreshing, size == 0);
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void loadData(boolean refresh) {
		this.refreshing = refresh;
		prepareForLaunchData(refresh);
		getAppService().getFilterMeetingList(getPage(refresh), dateType, countryId, cityId, industryId, dataCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		dateType = getIntent().getIntExtra("extra_dateType", 0);
		countryId = getIntent().getIntExtra("extra_countryId", 0);
		cityId = getIntent().getIntExtra("extra_cityId", 0);
		industryId = getIntent().getIntExtra("extra_industryId", 0);

		// Only dateType 1 gets the past-activities title; 0 and any other value get the
		// exhibition/forum title.
		getNavigationBarHelper().titleLabel.setText(dateType == 1 ? R.string.text_past_activity : R.string.text_exhibition_forum);
		getNavigationBarHelper().showBackButton();
		// 可以继续筛选
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_meeting_filter);
		getNavigationBarHelper().navRight.setOnClickListener(getCountryClickListener(dateType));
	}
}
