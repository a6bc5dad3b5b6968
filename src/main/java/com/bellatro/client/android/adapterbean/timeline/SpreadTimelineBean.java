/*
 * Builds a timeline entry in which a user shares a product published by someone else. The
 * top-level object gives the entry's state, city, personIUCode and id. The first event gives the
 * publisher's identity and the product's id, price, images and name. Two texts come out: the
 * adapter bean's mTextInfo names the sharer, and the text field names the publisher and the
 * product.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广时间线Bean
 */
public class SpreadTimelineBean extends TimelineBaseBean {

    public int id;
    public int articleId;
    public int state;
    public String city;
    public String summary = "";
    public String detail = "";
    public int vipAuth;
    /**
     * These defaults of -1 and "" are also passed as the fallbacks when the event is read, so a
     * missing key leaves them unchanged.
     */
    public long publisherUid = -1;
    public String publisherName = "";
    public String publisherCompany = "";
    public String publisherJob = "";
    public int spreadType;
    public String publisherAvatar;
    public String price;
    public String supportMin;
    public String supportUnit;
    public String productName;
    public String personIuCode;
    public final ArrayList<String> photoUrls = new ArrayList<String>();
    public final List<String> imageUrls = new ArrayList<String>();

    /**
     * Built without an image getter, so it carries no images; it stays null when "events" is
     * empty.
     */
    public Spanned text;

    public SpreadTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);

        state = JSONUtils.getInt(obj, "state", -1);
        city = JSONUtils.getString(obj, "city", "").trim();
        personIuCode = JSONUtils.getString(obj, "personIUCode", "").trim();
        id = JSONUtils.getInt(obj, "id", -1);

        JSONArray eventsJSONArray = JSONUtils.getJSONArray(obj, "events", JSONUtils.EMPTY_JSONARRAY);
        // Everything below, including the write to timelineAdapterBean, runs only when "events" is
        // non-empty. Otherwise the adapter bean is left untouched and only the four top-level
        // fields are set.
        if (JSONUtils.isNotEmpty(eventsJSONArray)) {
            JSONObject eventJSONObject = eventsJSONArray.optJSONObject(0);

            spreadType = JSONUtils.getInt(eventJSONObject, "spreadType", -1);
            publisherUid = JSONUtils.getLong(eventJSONObject, "puid", publisherUid);
            // Reads "avatar" first and falls back to "pavatar" when that is empty after trimming.
            publisherAvatar = JSONUtils.getString(eventJSONObject, "avatar", "").trim();
            if(StringUtils.isEmpty(publisherAvatar)) {
                publisherAvatar = JSONUtils.getString(eventJSONObject, "pavatar", "").trim();
            }

            publisherName = JSONUtils.getString(eventJSONObject, "pname", publisherName).trim();
            publisherCompany = JSONUtils.getString(eventJSONObject, "company", publisherCompany).trim();
            publisherJob = JSONUtils.getString(eventJSONObject, "job", publisherJob).trim();

            // mTextInfo describes the sharer, using the base userName, company and job. textSB
            // describes the original publisher, using pname, publisherCompany and publisherJob.
            final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
            final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
            if (member > 0) {
                htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
            }
            appendInfoTag(htmlTxtInfoSB, company, job);
            htmlTxtInfoSB.append(" " + context.getString(R.string.text_share_it));

            // The publisher's name starts the text unstyled, unlike the sharer's colored name, and
            // is followed by the info tag for the publisher's company and job.
            final StringBuilder textSB = new StringBuilder(publisherName);
            appendInfoTag(textSB, publisherCompany, publisherJob);

            vipAuth = JSONUtils.getInt(eventJSONObject, "vAuth", 0);
            // articleId comes from the event's "id", while the field id comes from the top-level
            // "id".
            articleId = JSONUtils.getInt(eventJSONObject, "id", 0);
            String imageUrl = JSONUtils.getString(eventJSONObject, "url", "").trim();
            // price, supportMin and supportUnit are kept as raw strings, untrimmed and without the
            // thousands formatting that ProductTimelineBean applies.
            price = JSONUtils.getString(eventJSONObject, "price", "");
            supportMin = JSONUtils.getString(eventJSONObject, "supportMin", "");
            supportUnit = JSONUtils.getString(eventJSONObject, "supportUnit", "");
            final JSONArray jsonArray = JSONUtils.getJSONArray(eventJSONObject, "urls", JSONUtils.EMPTY_JSONARRAY);
            for(int index = 0; index < jsonArray.length(); index++) {
                imageUrls.add(jsonArray.optString(index));
            }

            // As in ProductTimelineBean, "urls" wins and "url" is used only when that array is
            // empty.
            if(imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
                imageUrls.add(imageUrl);
            }

            productName = JSONUtils.getString(eventJSONObject, "name", "").trim();
            productName = WordUtils.filterHtml(productName);
            textSB.append(context.getString(R.string.text_product_tis)).append(
                    " <font color='#0070d9'>" + productName + "</font>");

            text = Html.fromHtml(textSB.toString());

            if(timelineAdapterBean!=null) {
                timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
                timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                        TimelineAdapter.imageGetter, null);
                timelineAdapterBean.mViewType = 32;
            }
        }
    }

}
