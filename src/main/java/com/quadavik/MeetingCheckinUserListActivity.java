/*
 * Pages through the users checked in to one meeting and lets the current user check in from the
 * navigation bar. loadData requests a page for meetingId and hands the reply to the inherited list
 * helpers, while parseUsers turns a reply's Result.CheckinArray into user beans. A check-in whose
 * reply reports success calls refresh on the UI thread.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCheckinUserListActivity extends AbstractUserListActivity {

    /**
     * Read from extra_meetingId with a default of 0; zero or a negative value makes onCreate
     * finish.
     */
    private int meetingId;

    private boolean refreshing;

    private View.OnClickListener checkinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getAppService().checkinMeeting(meetingId, new DelegatingCallback<JSONObject>() {

                @Override
                public void onStart() {
                    getActivityHelper().setStatusFromResId(R.string.text_checkining);
                }

                @Override
                public void onFinish(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                    getActivityHelper().hideLoading();

                    // Only a Result.back of 0 leads to a refresh; a missing value reads as -1, so
                    // any other outcome just hides the loading status.
                    JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    int back = JSONUtils.getInt(result, "back", -1);
                    if (back == 0) {
                        // refresh is posted to the UI thread through runOnUiThread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refresh();

                            }
                        });
                    }
                }

                @Override
                public void onError(Exception error) {
                    getActivityHelper().handleError(error);
                }
            });
        }
    };

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject jsonObject) throws JSONException {
        // A missing Result object or CheckinArray falls back to an empty array, so such a reply
        // yields an empty list instead of an exception here.
        JSONArray jsonArray = JSONUtils.getJSONArray(
                JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT),
                "CheckinArray", JSONUtils.EMPTY_JSONARRAY);
        return UserAdapterBean.createList(this, jsonArray, false);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(boolean refresh) {
        // Also stored in a field; onStart and onFinish read the value captured for this request,
        // so an overlapping request cannot change it.
        refreshing = refresh;
        final boolean requestRefreshing = refresh;
        // getPage turns the refresh flag into the page number for this request.
        int nextPage = getPage(requestRefreshing);
        getAppService().getMeetingCheckinUserList(nextPage, meetingId, new DelegatingCallback<JSONObject>() {

            @Override
            public void onStart() {
                prepareForLaunchData(requestRefreshing);
            }

            @Override
            public void onFinish(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                int dataCount = updateUserList(requestRefreshing, jsonObject);
                // Passes which kind of load this was and whether the page brought no users.
                notifyLaunchDataCompleted(requestRefreshing, dataCount == 0);
            }

            @Override
            public void onError(Exception error) {
                notifyLaunchDataFail(error);
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        meetingId = getIntent().getIntExtra("extra_meetingId", 0);
        // finish does not stop onCreate, so the navigation bar is still configured below.
        if (meetingId <= 0) {
            finish();
        }

        getNavigationBarHelper().titleLabel.setText(R.string.text_participator_list);
        getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_back);
        getNavigationBarHelper().navLeft.setOnClickListener(getActivityHelper().finishClickListener);

        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_checkin);
        getNavigationBarHelper().navRight.setOnClickListener(checkinClickListener);

        // INVISIBLE hides the check-in control but keeps its space in the bar.
        if (getIntent().getBooleanExtra("extra_hideNavRightControl", false)) {
            getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
        }
    }
}
