/*
 * Lists collected meetings: the poster header and a localized phrase, then each event's desc on
 * its own line, ending with a line break. For each event it also derives a meeting id from the
 * href. The result goes on the adapter bean with view type 3.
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
 * 收藏单条活动报名的动态数据
 */
public class MeetingCollectTrend extends TimelineBaseBean {

    /**
     * Holds one entry per event, in event order, with 0 where the href does not parse, so index i
     * matches event i.
     */
    public ArrayList<Integer> meetingIds = new ArrayList<Integer>();
    
	public MeetingCollectTrend(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject data, int pageDirection) {
		super(context, data);

		JSONArray eventArray = JSONUtils.getJSONArray(data, "events", JSONUtils.EMPTY_JSONARRAY);

        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder("<font color='" + vipColor + "'>"
                + userName + "</font>");
        if (member > 0) {
            formatTextBuffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(formatTextBuffer, company, job);

        formatTextBuffer.append(" " + context.getString(R.string.text_trend_collect_in));

        int size = eventArray.length();
        // 处理数据
        for(int i= 0; i < size; i++) {
            JSONObject eventObj = eventArray.optJSONObject(i);
            String desc = JSONUtils.getString(eventObj, "desc", "");
            String href = JSONUtils.getString(eventObj, "href", "");

            // The href must be the detail path followed by the id: "/meeting/showDetail.do?id=42"
            // gives 42. Any other form gives 0.
            try {
                meetingIds.add(Integer.valueOf(href.replace("/meeting/showDetail.do?id=", "").trim()));
            } catch (NumberFormatException e) {
                meetingIds.add(0);
            }

            // Newlines inside a desc become <br/>, and a <br/> separates entries. Two events "A"
            // and "B" give "A<br/>B", then the final append makes it "A<br/>B<br/>".
            formatTextBuffer.append(desc.replaceAll("\n", "<br/>"));
            if(i < size-1){
                formatTextBuffer.append("<br/>");
            }
        }
        formatTextBuffer.append("<br/>");

        if (timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 3;
        }
	}
}
