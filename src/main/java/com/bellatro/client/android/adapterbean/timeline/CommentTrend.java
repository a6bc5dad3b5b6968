/*
 * Parses a comment timeline entry into two texts. The first is a header: poster name, VIP image,
 * company and job tag, and a localized phrase, stored on the adapter bean with view type 9. The
 * second is the first event's description as Spanned text. From that first element of "events" it
 * also reads gtype, href and id, and extracts a meeting id from the href. The comment itself comes
 * from the top-level "comment" key.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *评论数据
 */
public class CommentTrend extends TimelineBaseBean {

    /**
     * Holds only the event description, with newlines turned into line breaks; it is empty when
     * there is no event or no description.
     */
    public Spanned spannedText;
    public String comment;

    /**
     * Stays 0 unless href contains "Nid=" followed by digits that fit in an int.
     */
    public int meetingId;
    public String description;
    public String href;
    public int gType;
    public long eventId;
    
    public CommentTrend(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject data, int pageDirection) {
        super(context, data);

        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder("<font color='" + vipColor + "'>"
                + userName + "</font> ");
        if (member > 0) {
            formatTextBuffer.append("<img src='ic_list_vip.png' /> ");
        }

        appendInfoTag(formatTextBuffer, company, job);

        formatTextBuffer.append(context.getString(R.string.text_comment_it));

        if (timelineAdapterBean != null) {

            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 9;
        }

        // 处理评论数据
        
        formatTextBuffer.delete(0, formatTextBuffer.length());
        
        // The buffer was emptied just above so it can be reused for the description; the header
        // HTML had already been copied onto the adapter bean.
        JSONArray eventArray = JSONUtils.getJSONArray(data, "events", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(eventArray)) {
            JSONObject event = eventArray.optJSONObject(0);
            // 以单条评论方式显示
            description = JSONUtils.getString(event,"desc","").trim();
            // gType defaults to 2 when "gtype" is absent.
            gType = JSONUtils.getInt(event,"gtype",2);
            href = JSONUtils.getString(event,"href","").trim();
            eventId = JSONUtils.getLong(event,"id", -1);

            if (StringUtils.isNotEmpty(href)) {
                try {
                    // Only the first match is used. For href "...?Nid=57&x=1" the match is
                    // "Nid=57", and stripping "Nid=" leaves 57. Digits too large for an int throw
                    // NumberFormatException, which the catch ignores, leaving meetingId at 0.
                    Matcher matcher = Pattern.compile("Nid=\\d+").matcher(href);
                    if (matcher.find()) {
                        String nidStr = matcher.group();
                        if (StringUtils.isNotEmpty(nidStr)) {
                            meetingId = Integer.valueOf(nidStr.replaceAll("Nid=", ""));
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (StringUtils.isNotEmpty(description)) {
                formatTextBuffer.append(description);
            }
        }

        // 转换字符串内容
        spannedText = Html.fromHtml(
                formatTextBuffer.toString().replaceAll("\n", "<br/>"),
                TimelineAdapter.imageGetter, null);

        // 获取评论
        comment = JSONUtils.getString(data, "comment", "").trim();

        // An empty comment becomes a single space, so comment is never empty after construction.
        if(StringUtils.isEmpty(comment)){
            comment = " ";
        }
    }
}
