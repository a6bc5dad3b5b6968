/*
 * Builds the timeline entry for a product being added and keeps the product's id, price, areas,
 * support quantity, name and images in public fields. The constructor reads a timeline JSON whose
 * first event describes the product. The static create builds a bean from a bare product JSON plus
 * its productOwnerInfo, filling the base fields itself through the no-argument constructor. Both
 * paths render the same sentence: an optional birthday icon, the colored owner name, an optional
 * VIP icon, the info tag, the update text and the product name. The constructor gives view type 10
 * and create gives 35.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加产品动态时间线Bean
 */
public class ProductTimelineBean extends TimelineBaseBean {

    public int productId;
    public String price;
    public String salesArea;
    public String productArea;
    public String supportMin;
    public String supportUnit;
    public String productName;
    public String personIuCode;
    public String middleImageUrl;
    /**
     * Filled from the "urls" array in order. When that array is empty, a single non-empty "url"
     * (or, in create, "pic") is used as the only image.
     */
    public final List<String> imageUrls = new ArrayList<String>();

    /**
     * Used by create, which sets the base and product fields itself; until then every field holds
     * its default.
     */
    public ProductTimelineBean() {
        super();
        // do nothing
    }

    public ProductTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);
        final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
        if (member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, company, job);
        htmlTxtInfoSB.append(" " + context.getString(R.string.text_trend_update_a_product));
        if (isBirthday) {
            // Inserted at index 0 after the sentence is built, so the birthday icon comes before
            // the colored name.
            htmlTxtInfoSB.insert(0, "<img src='ic_birthday.png' />");
        }

        JSONArray eventsJSONArray = JSONUtils.getJSONArray(obj, "events", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(eventsJSONArray)) {
            JSONObject eventJSONObject = eventsJSONArray.optJSONObject(0);
            // A missing id gives 0; with no events at all, productId also stays 0 and the string
            // fields stay null.
            productId = JSONUtils.getInt(eventJSONObject, "id", 0);

            // personIUCode is read from the top-level object, not from the event. It is assigned
            // only when non-empty after trimming, so otherwise the field stays null.
            final String personIUCode = JSONUtils.getString(obj, "personIUCode", "").trim();
            if (StringUtils.isNotEmpty(personIUCode)) {
                this.personIuCode = personIUCode;
            }

            String imageUrl = JSONUtils.getString(eventJSONObject, "url", "").trim();
            price = JSONUtils.getString(eventJSONObject, "price", "");
            salesArea = JSONUtils.getString(eventJSONObject, "salesArea", "").trim();
            productArea = JSONUtils.getString(eventJSONObject, "productArea", "").trim();
            // supportMin and supportUnit also keep any surrounding whitespace, while the area and
            // name fields are trimmed.
            supportMin = JSONUtils.getString(eventJSONObject, "supportMin", "");
            supportUnit = JSONUtils.getString(eventJSONObject, "supportUnit", "");
            // An empty price stays "". A non-numeric price is kept as the server sent it; the
            // value is not trimmed before parsing.
            if(StringUtils.isNotEmpty(price)) {
                try {
                    // Only text that Double.parseDouble accepts, such as "12345.5", reaches
                    // NumberUtils.toThousandSymbolString; the exact output depends on that method.
                    price = NumberUtils.toThousandSymbolString(Double.parseDouble(price));
                } catch (NumberFormatException e) {
                    // keep the original price text
                }
            }
            final JSONArray jsonArray = JSONUtils.getJSONArray(eventJSONObject, "urls", JSONUtils.EMPTY_JSONARRAY);
            for(int index = 0; index < jsonArray.length(); index++) {
                imageUrls.add(jsonArray.optString(index));
            }

            if(imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
                imageUrls.add(imageUrl);
            }

            // 由第一张图片地址得出中图地址
            if(!imageUrls.isEmpty()) {
                imageUrl = imageUrls.get(0);
                if(StringUtils.isNotEmpty(imageUrl)) {
                    // Only the first image is used. A url already ending in middle.jpg is kept.
                    // Otherwise everything from the last dot is replaced, so ".../p/abc.jpg"
                    // becomes ".../p/abcmiddle.jpg", and a url with no dot is kept as it is. An
                    // empty first entry leaves middleImageUrl null.
                    if(imageUrl.endsWith("middle.jpg")) {
                        middleImageUrl = imageUrl;
                    } else {
                        final int lastDotIndex = imageUrl.lastIndexOf(".");
                        if(lastDotIndex != -1) {
                            middleImageUrl = imageUrl.substring(0, lastDotIndex) + "middle.jpg";
                        } else {
                            middleImageUrl = imageUrl;
                        }
                    }
                }
            }

            productName = JSONUtils.getString(eventJSONObject, "name", "").trim();
            productName = WordUtils.filterHtml(productName);
            htmlTxtInfoSB.append("<font color='#0070d9'>" + productName + "</font>");
        }
        if(timelineAdapterBean!=null){
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 10;
        }
    }

    /**
     * Requires a non-null timelineAdapterBean, because its fields are written without a check. It
     * points the adapter bean at the new bean through releaseProductDynamic, marks it with id -1,
     * news id -1 and op code -99, and returns the filled bean.
     */
    public static final ProductTimelineBean create(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj) {

        final ProductTimelineBean result = new ProductTimelineBean();

        final JSONObject productOwnerInfoJSONObject = JSONUtils.getJSONObject(obj, "productOwnerInfo",
                JSONUtils.EMPTY_JSONOBJECT);

        final ProductAdapterBean productAdapterBean = new ProductAdapterBean(context, obj);
        final UserAdapterBean ownerUserAdapterBean = new UserAdapterBean(context, productOwnerInfoJSONObject, false);

        // 设置TimelineAdapterBean
        timelineAdapterBean.mId = -1;
        timelineAdapterBean.mNewsId = -1;
        timelineAdapterBean.mOpCode = -99;
        timelineAdapterBean.releaseProductDynamic = result;

        // Counts start at zero and modifyTime is the current time, so timeDescription is computed
        // from the moment of creation rather than from a server timestamp.
        result.praiseCount = 0;
        result.commentCount = 0;
        result.spreadCount = 0;
        result.modifyTime = System.currentTimeMillis();
        result.uid = ownerUserAdapterBean.mUid;
        result.userName = ownerUserAdapterBean.mChineseName;
        result.vAuth = ownerUserAdapterBean.mVAuth;
        result.member = ownerUserAdapterBean.mMember;
        result.company = ownerUserAdapterBean.mCompany;
        result.job = ownerUserAdapterBean.mJob;
        result.nType = 0;
        result.timeDescription = TimeUtil.formatTimeDifference(result.modifyTime);

        // Only the user name is run through filterHtml; company and job are used as the owner bean
        // holds them.
        result.userName = WordUtils.filterHtml(result.userName);

        result.birthMonth = ownerUserAdapterBean.mBirthMonth;
        result.birthDay = ownerUserAdapterBean.mBirthDay;
        // The "isBirthDay" flag in productOwnerInfo wins when present; the birth month and day
        // only supply the fallback.
        result.isBirthday = JSONUtils.getBoolean(productOwnerInfoJSONObject, "isBirthDay", TimeUtil.isDifferenceOfBirthDay(
                result.birthMonth, result.birthDay));

        final String color = UserProfile.ProfileColors.getMemberColor(result.member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + result.userName
                + "</font>");

        if (result.member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, result.company, result.job);
        htmlTxtInfoSB.append(" " + context.getString(R.string.text_trend_update_a_product));
        if (result.isBirthday) {
            htmlTxtInfoSB.insert(0, "<img src='ic_birthday.png' />");
        }

        if (productAdapterBean != null) {
            result.productId = productAdapterBean.mId;

            final String productOwnerIUCode = ownerUserAdapterBean.mPersonIUCode;
            if (StringUtils.isNotEmpty(productOwnerIUCode)) {
                result.personIuCode = productOwnerIUCode;
            }

            // The image comes from "url", falling back to "pic" when "url" is empty after
            // trimming.
            String imageUrl = JSONUtils.getString(obj, "url", "").trim();
            if (StringUtils.isEmpty(imageUrl)) {
                imageUrl = JSONUtils.getString(obj, "pic", "").trim();
            }

            // Unlike the constructor, price is trimmed before Double.parseDouble. A non-numeric
            // value is kept as the server sent it.
            result.price = JSONUtils.getString(obj, "price", "").trim();
            result.salesArea = JSONUtils.getString(obj, "salesArea", "").trim();
            result.productArea = JSONUtils.getString(obj, "productArea", "").trim();
            // Unlike the constructor, supportMin and supportUnit are trimmed here as well.
            result.supportMin = JSONUtils.getString(obj, "supportMin", "").trim();
            result.supportUnit = JSONUtils.getString(obj, "supportUnit", "").trim();

            if(StringUtils.isNotEmpty(result.price)) {
                try {
                    result.price = NumberUtils.toThousandSymbolString(Double.parseDouble(result.price));
                } catch (NumberFormatException e) {
                    // keep the original price text
                }
            }

            // create does not derive middleImageUrl, so beans built here keep it null.
            final JSONArray jsonArray = JSONUtils.getJSONArray(obj, "urls", JSONUtils.EMPTY_JSONARRAY);
            for(int index = 0; index < jsonArray.length(); index++) {
                result.imageUrls.add(jsonArray.optString(index));
            }

            if(result.imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
                result.imageUrls.add(imageUrl);
            }

            result.productName = JSONUtils.getString(obj, "name", "").trim();
            result.productName = WordUtils.filterHtml(result.productName);

            htmlTxtInfoSB.append("<font color='#0070d9'>" + result.productName + "</font>");
        }
        timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
        timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                TimelineAdapter.imageGetter, null);
        timelineAdapterBean.mViewType = 35;
        return result;
    }
}
