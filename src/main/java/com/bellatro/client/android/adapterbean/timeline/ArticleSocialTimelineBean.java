/*
 * Turns a timeline entry about an article being liked or shared into one line of HTML. The user
 * part is built first: the colored name, an optional VIP icon and the info tag. Then the first
 * element of "events" supplies the article name, the ids and socialType, which picks the sentence
 * that is appended. The resulting HTML and its Spanned go to the adapter bean with view type 11.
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
 * 文章社交点赞、转发时间线Bean
 */
public class ArticleSocialTimelineBean extends TimelineBaseBean {

    /**
     * These fields are set only when "events" has at least one element. With an empty array,
     * articleName stays null and industryId, newsId and socialType keep Java's default of 0, not
     * the -1 defaults used while parsing.
     */
    public String articleName;
    public int industryId;
    public int newsId;
    public int socialType;

    public ArticleSocialTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);
        final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
        if (member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, company, job);
        htmlTxtInfoSB.append(" ");
        JSONArray eventsJSONArray = JSONUtils.getJSONArray(obj, "events", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(eventsJSONArray)) {
            // Only the first event is read; any further events are ignored.
            JSONObject eventJSONObject = eventsJSONArray.optJSONObject(0);
            articleName = JSONUtils.getString(eventJSONObject, "articleName", "").trim();

            industryId = JSONUtils.getInt(eventJSONObject, "industryId", -1);
            newsId = JSONUtils.getInt(eventJSONObject, "newsId", -1);
            socialType = JSONUtils.getInt(eventJSONObject, "socialType", 0);
            // Case 0 appends the like text followed by the name. Cases 1 to 4 pass the
            // font-wrapped name as the format argument of a share resource, so the resource
            // decides where the name goes. Any other value, such as 5, appends nothing after the
            // trailing space.
            switch (socialType) {
                case 0: {
                    // 赞了一篇文章
                    htmlTxtInfoSB.append(context.getString(R.string.text_trend_like_a_article)).append(
                            "<font color='#0070d9'>" + articleName + "</font>");
                    break;
                }
                case 1: {
                    // 分享了一篇文章到新浪微博
                    htmlTxtInfoSB.append(context.getString(R.string.text_trend_share_a_article_to_sina_weibo,
                            "<font color='#0070d9'>" + articleName + "</font>"));
                    break;
                }
                case 2: {
                    // 分享了一篇文章到微信
                    htmlTxtInfoSB.append(context.getString(R.string.text_trend_share_a_article_to_weixin,
                            "<font color='#0070d9'>" + articleName + "</font>"));
                    break;
                }
                case 3: {
                    // 分享了一篇文章到LinkedIn
                    htmlTxtInfoSB.append(context.getString(R.string.text_trend_share_a_article_to_linkedin,
                            "<font color='#0070d9'>" + articleName + "</font>"));
                    break;
                }
                case 4: {
                    // 分享了一篇文章到qq
                    htmlTxtInfoSB.append(context.getString(R.string.text_trend_share_a_article_to_qq,
                            "<font color='#0070d9'>" + articleName + "</font>"));
                    break;
                }
            }
        }

        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 11;
        }
    }
}
