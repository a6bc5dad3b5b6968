/*
 * Shows another user's favorited or joined meetings in two titled sections: their "damic" meetings
 * and other meetings. onCreate reads the user name, user id, meeting type and meeting ids from the
 * launching intent and sets the title. loadData then sends those values with a page request. The
 * callback passes the response to the inherited updateMeetingList and reports completion.
 * parseMeetings turns a response into adapter rows. The list never asks for more pages.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某用户收藏/参与的会议列表界面
 */
public class MoreTrendMeetingListActivity extends AbstractMeetingListActivity {

    private String userName;
    private long userId;
    private int meetingType;
    /**
     * Meeting ids from the intent, sent unchanged with every request; null when the extra is
     * absent.
     */
    private ArrayList<Integer> meetingIds;
    /**
     * Kept in a field because the callback reads it only when the response arrives; a later
     * loadData call overwrites it before that.
     */
    private boolean refresh;

    @Override
    public void loadData(boolean refresh) {
        this.refresh = refresh;

        prepareForLaunchData(this.refresh);

        // The request reads the current field values, so onCreate must have filled them before the
        // first load.
        getAppService().getMoreTrendMeetingList(getPage(refresh), userId, meetingType, meetingIds, new DelegatingCallback() {
            public void handleResult(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
                // Completion is reported with true whatever the response contains.
                updateMeetingList(MoreTrendMeetingListActivity.this.refresh, response);
                // 结束加载数据
                notifyLaunchDataCompleted(MoreTrendMeetingListActivity.this.refresh, true);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                // Casts the raw result and routes it through handleResult; a result that is not a
                // JSONObject throws ClassCastException.
                handleResult((JSONObject) result, loadState);
            }
        });
    }

    @Override
    Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject response) throws JSONException {
        List<MeetingAdapterBean> meetings = new ArrayList<MeetingAdapterBean>();

        // A missing "Result" becomes an empty object, so both array lookups below return null and
        // the method returns an empty list.
        JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray damicFavoriteList = JSONUtils.getJSONArray(jsonResult, "damicFavoriteList", null);
        JSONArray otherFavoriteList = JSONUtils.getJSONArray(jsonResult, "otherFavoriteList", null);

        // damicFavoriteList 中的会议
        if (JSONUtils.isNotEmpty(damicFavoriteList)) {
            int count = damicFavoriteList.length();
            if (count > 0) {
                // Type 1 picks the favorites title; any other value, including the default -1,
                // picks the joined title.
                meetings.add(MeetingAdapterBean.createSplitTitleBean(meetingType == 1 ? getString(R.string.text_favorites_meeting)
                    : getString(R.string.text_join_meeting)));
            }

            for (int i = 0; i < count; i++) {
                meetings.add(new MeetingAdapterBean(damicFavoriteList.getJSONObject(i)));
            }
        }

        // otherFavoriteList 中的会议
        if (JSONUtils.isNotEmpty(otherFavoriteList)) {
            int count = otherFavoriteList.length();
            if (count > 0) {
                // A header row is added only when its section has entries, so an empty section
                // leaves no title behind.
                meetings.add(MeetingAdapterBean.createSplitTitleBean(meetingType == 1 ? getString(R.string.text_favorites_other_meeting)
                    : getString(R.string.text_join_other_meeting)));
            }

            for (int i = 0; i < count; i++) {
                meetings.add(new MeetingAdapterBean(otherFavoriteList.getJSONObject(i)));
            }
        }

        return meetings;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        userName = getIntent().getStringExtra("extra_uName");
        // A missing extra gives -1, which is still sent as the user id.
        userId = getIntent().getLongExtra("extra_uid", -1);
        meetingType = getIntent().getIntExtra("extra_type", -1);
        meetingIds = getIntent().getIntegerArrayListExtra("extra_ids");

        // The title is the user name followed by the same favorites/joined label chosen by
        // meetingType.
        getNavigationBarHelper().titleLabel.setText(userName
            + (meetingType == 1 ? getString(R.string.text_favorites_meeting) : getString(R.string.text_join_meeting)));
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the right-hand control but keeps its layout space.
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isNeedLoadMore() {
        // All meetings are shown without paging.
        return false;
    }

}
