/*
 * Builds a photo-album timeline item. After the shared fields are parsed, it writes the item's
 * header HTML and Spanned text into the outer TimelineAdapterBean with view type 8. It then keeps
 * every image URL, derives a middle-size URL from the first non-empty one, and reads the first
 * event's info and the first object's image size.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册动态AdapterBean
 */
public class TimelinePhotoAdapterBean extends TimelineBaseBean {

    /**
     * Every entry of imgs in order, empty strings included.
     */
    public final ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * 照片URL
     */
    public String imageUrl = "";

    /**
     * 中图显示URL
     */
    public String middleImageUrl = "";

    public String eventInfo;

    /**
     * -1 when the first object has no imgSize value; it stays 0 when objects is empty.
     */
    public int imageWidth;

    public int imageHeight;

    /**
     * 解析数据
     */
    public TimelinePhotoAdapterBean(TimelineAdapterBean bean, Context context, JSONObject jsonObj, int viewType) {
        super(context, jsonObj);
        // member is the value after fillFriendInfo, so a friend record's membership decides the
        // name color.
        final String colorString = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder buffer = new StringBuilder("<font color='" + colorString + "'>" + userName + "</font>");
        // The birthday icon goes in front of the name and the VIP icon after it, followed by the
        // gray company and job tag and the localized update phrase.
        if(isBirthday) {
            buffer.insert(0, "<img src='ic_birthday.png' />");
        }
        if (member > 0) {
            buffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(buffer, company, job);
        buffer.append(" " + context.getString(R.string.text_trend_update_daily_dynamic));
        if(bean != null) {
            bean.mHtmlTextInfo = buffer.toString();
            // TimelineAdapter.imageGetter resolves the img tags such as ic_birthday.png when the
            // HTML is turned into a Spanned.
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            bean.mViewType = 8;
        }

        // 解析图片
        this.eventInfo = "";
        final JSONArray imgUrlArray = JSONUtils.getJSONArray(jsonObj, "imgs", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < imgUrlArray.length(); i++) {
            final String tempUrl = imgUrlArray.optString(i);
            this.imageUrls.add(tempUrl);
            // Only the first non-empty URL sets imageUrl and middleImageUrl, because
            // middleImageUrl is non-empty once it has been set.
            if (StringUtils.isEmpty(this.middleImageUrl) && StringUtils.isNotEmpty(tempUrl)) { // 只显示第一张图片
                this.imageUrl = tempUrl;
                if(StringUtils.isNotEmpty(this.imageUrl)) {
                    if(this.imageUrl.endsWith("middle.jpg")) {
                        this.middleImageUrl = this.imageUrl;
                    } else {
                        // Everything from the last dot on is replaced: "a/photo.jpg" becomes
                        // "a/photomiddle.jpg". A URL with no dot is used unchanged.
                        final int index = this.imageUrl.lastIndexOf(".");
                        if(index != -1) {
                            this.middleImageUrl = this.imageUrl.substring(0, index) + "middle.jpg";
                        } else {
                            this.middleImageUrl = this.imageUrl;
                        }
                    }
                }
            }
        }// end for i

        // Only the first event is read.
        final JSONArray eventsJsonArray = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
        if(JSONUtils.isNotEmpty(eventsJsonArray)) {
            final JSONObject eventJsonObj = eventsJsonArray.optJSONObject(0);
            this.eventInfo = JSONUtils.getString(eventJsonObj, "info", "");
        }
        
        final JSONArray objectJsonArray = JSONUtils.getJSONArray(jsonObj, "objects", JSONUtils.EMPTY_JSONARRAY);
        if(JSONUtils.isNotEmpty(objectJsonArray)) {
            final JSONObject imgSizeJsonObj = JSONUtils.getJSONObject(objectJsonArray.optJSONObject(0), "imgSize", JSONUtils.EMPTY_JSONOBJECT);
            this.imageWidth = JSONUtils.getInt(imgSizeJsonObj, "width", -1);
            this.imageHeight = JSONUtils.getInt(imgSizeJsonObj, "height", -1);
        }
    }

}
