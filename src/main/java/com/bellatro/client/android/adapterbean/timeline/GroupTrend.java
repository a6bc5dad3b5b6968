/*
 * Describes a group-related entry and stores it on the adapter bean with view type 15. After the
 * poster name, VIP image and company and job tag, it appends one of five localized sentences,
 * chosen by the first event's gtype. Each sentence wraps the event name in blue, with newlines
 * turned into line breaks. It also copies that event's group id, type, id, name, time and address,
 * and formats the time as a date when positive.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子动态话题模板
 */
public class GroupTrend extends TimelineBaseBean{

    /**
     * These fields keep their defaults (0 and null) when events is empty. With an event, missing
     * numbers become -1 and missing strings become empty.
     */
    public int groupId;
    public int gType;
    public int eventId;
    public String name;
    public long eventTime;
    public String address;

    public String formattedTime;

    public GroupTrend(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject data, int pageDirection) {
        super(context, data);
        
        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder(
                "<font color='" + vipColor + "'>" + userName + "</font>");
        if (member > 0) {
            formatTextBuffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(formatTextBuffer, company, job);

        formatTextBuffer.append(" ");
        
        JSONArray eventArray = JSONUtils.getJSONArray(data, "events", JSONUtils.EMPTY_JSONARRAY);
        
        if(JSONUtils.isNotEmpty(eventArray)){
            JSONObject event = eventArray.optJSONObject(0);
            groupId = JSONUtils.getInt(event,"groupId",-1);
            gType = JSONUtils.getInt(event, "gtype", -1);
            eventId = JSONUtils.getInt(event, "id", -1);
            name = JSONUtils.getString(event, "name", "").trim();
            eventTime = JSONUtils.getLong(event, "eventTime", -1);
            address = JSONUtils.getString(event, "address", "").trim();
            
            // Each value from 0 to 4 selects its own string resource. Any other value, including
            // -1 for a missing gtype, adds nothing after the trailing space.
            switch (gType) {
            case 0:
                formatTextBuffer.append(context.getString(R.string.text_trend_update_a_group_info, "<font color='#0070d9'>"
                                + name.replaceAll("\n", "<br/>") + "</font>"));
                break;
            case 1:
                formatTextBuffer.append(context.getString(R.string.text_trend_publish_a_group_event, "<font color='#0070d9'>"
                                + name.replaceAll("\n", "<br/>") + "</font>"));
                break;
            case 2:
                formatTextBuffer.append(context.getString(R.string.text_trend_publish_a_group_topic, "<font color='#0070d9'>"
                                + name.replaceAll("\n", "<br/>") + "</font>"));
                break;
            case 3:
                formatTextBuffer.append(context.getString(R.string.text_trend_join_a_group, "<font color='#0070d9'>"
                                + name.replaceAll("\n", "<br/>") + "</font>"));
                break;
            case 4:
                formatTextBuffer.append(context.getString(R.string.text_trend_join_a_group_event, "<font color='#0070d9'>"
                                + name.replaceAll("\n", "<br/>") + "</font>"));
                break;
            default:
                break;
            }
            // formattedTime stays null when eventTime is missing (-1) or zero, and is otherwise
            // formatted as "yyyy-MM-dd".
            if(eventTime > 0){
                formattedTime = TimeUtil.format("yyyy-MM-dd", eventTime);
            }
        }
        
        if(timelineAdapterBean != null){
            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 15;
        }
    }
}
