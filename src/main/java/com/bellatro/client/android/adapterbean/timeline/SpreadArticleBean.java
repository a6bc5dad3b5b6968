/*
 * Builds the timeline entry for a user who shares a news article. It reads the article's ids, site
 * name, title and digest from the first event, and composes one HTML line from several parts: the
 * sharer's name in a colour from ProfileColors, a VIP icon for members, the company/job tag, and
 * the shared-article text with the title in blue. When a TimelineAdapterBean is passed, it
 * receives that HTML, its rendered Spanned and view type 33.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile.ProfileColors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享一个网络资讯
 *
 */
public class SpreadArticleBean extends TimelineBaseBean {
    public String siteName;
    public String articleName;
    public String articleDigest;

    public int newsId;
    public int industryId;
    public int siteId;
    public int plateId;

    public SpreadArticleBean(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int defOpCode) {
        super(context, jsonObject);
        StringBuilder htmlText = null;
        // The colour is chosen from the inherited member value, with #0070d9 passed as the
        // fallback colour code.
        String colorCode = ProfileColors.getColorCode(member, "#0070d9");
        htmlText = new StringBuilder("<font color='" + colorCode + "'>" + userName + "</font>");
        if (member > 0) {
            htmlText.append(" <img src='ic_list_vip.png' />");
        }

        // 追加 职业/公司信息
        appendInfoTag(htmlText, company, job);
        htmlText.append(" ");

        // A missing "events" key yields an empty array. In that case the article block is skipped,
        // the line ends after the sharer's tag, and the id and text fields keep their defaults of
        // 0 and null.
        JSONArray jsonEvents = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(jsonEvents)) {
            JSONObject jsonEvent = jsonEvents.optJSONObject(0);
            // A null default means an absent "spreadContent" leaves jsonNews null, so the else
            // branch below reads the same keys directly from the event object.
            JSONArray jsonNewsbody = JSONUtils.getJSONArray(jsonEvent, "spreadContent", null);

            JSONObject jsonNews = null;
            if (JSONUtils.isNotEmpty(jsonNewsbody)) {
                jsonNews = jsonNewsbody.optJSONObject(0);
            }

            // Both branches read the same seven keys. The string defaults are "" so trim() always
            // has a non-null value to act on.
            if (JSONUtils.isNotEmpty(jsonNews)) {
                newsId = JSONUtils.getInt(jsonNews, "newsId", 0);
                industryId = JSONUtils.getInt(jsonNews, "industryId", 0);
                siteId = JSONUtils.getInt(jsonNews, "siteId", 0);
                plateId = JSONUtils.getInt(jsonNews, "plateId", 0);

                siteName = JSONUtils.getString(jsonNews, "siteName", "").trim();
                articleName = JSONUtils.getString(jsonNews, "articleName", "").trim();
                articleDigest = JSONUtils.getString(jsonNews, "articleDigest", "").trim();
            } else {
                newsId = JSONUtils.getInt(jsonEvent, "newsId", 0);
                industryId = JSONUtils.getInt(jsonEvent, "industryId", 0);
                siteId = JSONUtils.getInt(jsonEvent, "siteId", 0);
                plateId = JSONUtils.getInt(jsonEvent, "plateId", 0);

                siteName = JSONUtils.getString(jsonEvent, "siteName", "").trim();
                articleName = JSONUtils.getString(jsonEvent, "articleName", "").trim();
                articleDigest = JSONUtils.getString(jsonEvent, "articleDigest", "").trim();
            }

            htmlText.append(context.getString(R.string.text_trend_spread_a_article))
                    .append("<font color='#0070d9'>" + articleName + "</font>");
        }

        // With a null bean only this object's fields are filled. The rendered text passes
        // TimelineAdapter.imageGetter so the img tag for the VIP icon can be resolved.
        if (bean != null) {
            bean.mHtmlTextInfo = htmlText.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            bean.mViewType = 33;
        }
    }
}
