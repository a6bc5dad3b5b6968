/*
 * Builds the timeline line for a user who commented, listing each event's desc after the user
 * part, and extracts a meeting id from the events' href values. The HTML and its Spanned are
 * stored on the adapter bean with view type 5.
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
 * 回复动态时间线Bean
 */
public class CommentTimelineBean extends TimelineBaseBean {

    public String text;

    /** 会议id */
    public int meetingId;

    public CommentTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);
        JSONArray eventsJSONArray = JSONUtils.getJSONArray(obj, "events", JSONUtils.EMPTY_JSONARRAY);
        final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
        if (member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, company, job);
        htmlTxtInfoSB.append(" " + context.getString(R.string.text_trend_comment_in));

        // Descs are joined with ", " and no separator follows the last one, so events "A", "B",
        // "C" give "A, B, C". An empty array leaves the line ending with the comment-in text.
        final int len = eventsJSONArray.length();
        for (int childIndex = 0; childIndex < len; childIndex++) {
            final JSONObject childItem = eventsJSONArray.optJSONObject(childIndex);

            final String desc = JSONUtils.getString(childItem, "desc", "");
            final String href = JSONUtils.getString(childItem, "href", "");

            // desc is inserted as raw HTML, so any tags it carries are rendered by Html.fromHtml.
            htmlTxtInfoSB.append(desc);
            if (childIndex < len - 1) {
                htmlTxtInfoSB.append(", ");
            }

            // Overwritten on every pass, so meetingId ends as the last event's id and stays 0 when
            // there are no events. "/meeting/showDetail.do?id=42" gives 42; any href that is not a
            // number once the prefix is removed gives 0.
            try {
                meetingId = Integer.valueOf(href.replace("/meeting/showDetail.do?id=", "").trim());
            } catch (NumberFormatException e) {
                meetingId = 0;
            }

        }

        // When timelineAdapterBean is null, only meetingId is kept and the built HTML is
        // discarded.
        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 5;
        }
    }
}
