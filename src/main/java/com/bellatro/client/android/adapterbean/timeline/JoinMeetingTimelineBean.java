/*
 * Builds the timeline line for a user who joined meetings. It shows the user part, then one desc
 * per event separated by line breaks, and collects one meeting id per event. The output goes to
 * the adapter bean with view type 2.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参加会议动态时间线Bean
 */
public class JoinMeetingTimelineBean extends TimelineBaseBean {

    /**
     * Holds one id per event, in event order, so index i matches the i-th desc. An href that does
     * not parse adds 0 rather than being skipped, which keeps that alignment.
     */
    public final ArrayList<Integer> meetingIds = new ArrayList<Integer>();

    public JoinMeetingTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);
        JSONArray eventsJSONArray = JSONUtils.getJSONArray(obj, "events", JSONUtils.EMPTY_JSONARRAY);
        final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
        if (member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, company, job);
        htmlTxtInfoSB.append(" " + context.getString(R.string.text_trend_join_in));

        final int len = eventsJSONArray.length();
        meetingIds.clear();
        for (int childIndex = 0; childIndex < len; childIndex++) {
            final JSONObject childItem = eventsJSONArray.optJSONObject(childIndex);

            final String desc = JSONUtils.getString(childItem, "desc", "");
            final String href = JSONUtils.getString(childItem, "href", "");

            // Same id rule as CommentTimelineBean: the href must be the detail path plus a bare
            // number, or the id is 0.
            try {
                meetingIds.add(Integer.valueOf(href.replace("/meeting/showDetail.do?id=", "").trim()));
            } catch (NumberFormatException e) {
                meetingIds.add(0);
            }

            // Descs are separated by <br/>, so two events give "A<br/>B".
            htmlTxtInfoSB.append(desc);
            if (childIndex < len - 1) {
                htmlTxtInfoSB.append("<br/>");
            }
        }
        // A final <br/> is always appended, even with no events, so the HTML always ends in a line
        // break.
        htmlTxtInfoSB.append("<br/>");
        // With a null adapter bean, only meetingIds survive construction.
        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 2;
        }
    }
}
