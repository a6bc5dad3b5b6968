/*
 * Builds the timeline line for a user who liked something: the user part and the like text, then a
 * line break and the first event's target name. The target's id, sid and type are kept in public
 * fields, and the result goes to the adapter bean with view type 21.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞动态时间线Bean
 */
public class LikeTimelineBean extends TimelineBaseBean {

    // 目标
    public long targetId;
    /**
     * Stored as a long but read with getInt, so the value always lies in the int range; the
     * default is -1.
     */
    public long targetSid;
    public int targetType;
    public String targetName;

    public LikeTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int index) {
        super(context, obj);
        final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
        if (member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, company, job);
        htmlTxtInfoSB.append(" ").append(context.getString(R.string.text_comment_zan)).append("<br/>");

        JSONArray eventsJSONArray = JSONUtils.getJSONArray(obj, "events", JSONUtils.EMPTY_JSONARRAY);
        // With no events, the target fields keep their Java defaults of 0 and null, and the HTML
        // ends right after the break.
        if (JSONUtils.isNotEmpty(eventsJSONArray)) {
            JSONObject eventJSONObject = eventsJSONArray.optJSONObject(0);
            targetId = JSONUtils.getLong(eventJSONObject, "id", -1L);
            targetSid = JSONUtils.getInt(eventJSONObject, "sid", -1);
            targetType = JSONUtils.getInt(eventJSONObject, "gtype", 0);
            targetName = JSONUtils.getString(eventJSONObject, "name", "").trim();
            // Newlines in the name become <br/>, so a name with a newline between two words
            // renders on two lines.
            htmlTxtInfoSB.append(targetName.replaceAll("\n", "<br/>"));
        }
        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 21;
        }
    }
}
