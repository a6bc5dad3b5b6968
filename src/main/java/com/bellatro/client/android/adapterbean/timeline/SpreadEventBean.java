/*
 * Parses a timeline item in which one user re-shares another user's post. The first event's
 * spreadType selects a product (10), recruitment (7), daily post (8) or group event (15) branch.
 * Two HTML strings are built: htmlText for the sharer line and spreadDynamicHtmlText for the
 * original author plus a description of the shared item. spannedText is the second string
 * rendered. A non-null bean gets the first string as HTML, its Spanned and a view type of 30, 29,
 * 31 or 36. Any other spreadType, and a group event whose gtype is not 1 or 4, leaves spannedText
 * null and the bean untouched.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.api.UserProfile.ProfileColors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享动态
 *
 */
public class SpreadEventBean extends TimelineBaseBean {
    /**
     * -1 is also passed as the fallback at parse time, so it remains when authorInfo has no "uid".
     */
    public long authorUid = -1;
    /**
     * These "" initial values are passed back as the fallbacks when authorInfo is read, so trim()
     * never runs on a null default.
     */
    public String authorName = "";
    public String authorCompany = "";
    public String authorJob = "";
    public String authorAvatar;
    public int authorVAuth;
    public int authorMember;

    // 招聘类
    public String firstContent;
    public String secondContent;
    public String recruitContent;
    public int recruitType;

    public int spreadType;
    public int stateCode;
    public int eventId;

    public int sourceId;
    public int markCode;
    public int bestCode;
    public int validDays;

    public String city;
    public String personIUCode;

    /**
     * Filled only for spreadType 8, with every entry of "imgs" in order, including empty strings.
     */
    public final ArrayList<String> imageUrls = new ArrayList<String>();
    // 日常动态图片
    public int imageWidth;
    public int imageHeight;
    public String firstImageUrl = "";
    public String firstMiddleImageUrl = "";
    public String dailyInfo;

    // 分享产品类
    public int productId;
    public String productName;
    public String productPrice;
    public String productSalesArea;
    public String productArea;
    public String supportMin;
    public String supportUnit;
    /**
     * Filled only for spreadType 10, from "urls", or else from the single "url" when that array
     * gives nothing.
     */
    public final ArrayList<String> productUrls = new ArrayList<String>();

    // 分享群活动
    public int groupId;
    public int groupEventType; // 1,发布活动，4,报名活动
    public int groupEventId;
    public String groupEventName;
    public long groupEventTime;
    public String groupEventAddress;

    // 除去动态标签后的最终TextView显示文本信息
    // 谁 分享其他人的动态
    public Spanned spannedText;

    // 用户标示文本信息
    public String cityIndustryText;

    // 群活动
    public String groupEventDate;

    public SpreadEventBean(TimelineAdapterBean bean, Context context, JSONObject jsonObject, int defOpCode) {
        super(context, jsonObject);

        stateCode = JSONUtils.getInt(jsonObject, "state", -1);
        city = JSONUtils.getString(jsonObject, "city", "").trim();
        personIUCode = JSONUtils.getString(jsonObject, "personIUCode", "").trim();
        eventId = JSONUtils.getInt(jsonObject, "id", -1);

        StringBuilder htmlText = null;
        // Without events nothing after this point runs, and spreadType keeps its field value 0,
        // which matches no case.
        JSONArray jsonEvents = JSONUtils.getJSONArray(jsonObject, "events", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(jsonEvents)) {
            JSONObject jsonEvent = jsonEvents.optJSONObject(0);

            // The -1 fallback matches no switch case, so an event without "spreadType" builds HTML
            // but sets no spannedText and no bean data.
            spreadType = JSONUtils.getInt(jsonEvent, "spreadType", -1);

            // An absent "authorInfo" becomes an empty object, so every author field below falls
            // back to its default.
            JSONObject jsonAuthorInfo = JSONUtils.getJSONObject(jsonEvent, "authorInfo",
                    JSONUtils.EMPTY_JSONOBJECT);
            authorUid = JSONUtils.getLong(jsonAuthorInfo, "uid", authorUid);
            authorAvatar = JSONUtils.getString(jsonAuthorInfo, "avatar", "").trim();
            authorVAuth = JSONUtils.getInt(jsonAuthorInfo, "vAuth", 0);
            authorMember = JSONUtils.getInt(jsonAuthorInfo, "member", 0);

            authorName = JSONUtils.getString(jsonAuthorInfo, "chineseName", authorName)
                    .trim();
            authorCompany = JSONUtils.getString(jsonAuthorInfo, "company", authorCompany)
                    .trim();
            authorJob = JSONUtils.getString(jsonAuthorInfo, "job", authorJob).trim();

            String colorCode = ProfileColors.getColorCode(member, "#0070d9");
            htmlText = new StringBuilder("<font color='" + colorCode + "'>" + userName + "</font>");
            if (member > 0) {
                htmlText.append(" <img src='ic_list_vip.png' />");
            }

            // 追加 职业/公司信息
            appendInfoTag(htmlText, company, job);
            htmlText.append(" " + context.getString(R.string.text_spread_it));

            // The author part starts with the plain author name, uncoloured and without the VIP
            // icon that the sharer line gets.
            StringBuilder spreadDynamicHtmlText = new StringBuilder(authorName);
            appendInfoTag(spreadDynamicHtmlText, authorCompany, authorJob);

            JSONArray jsonSpreadContent = JSONUtils.getJSONArray(jsonEvent, "spreadContent",
                    JSONUtils.EMPTY_JSONARRAY);

            JSONObject jsonSpreadItem = null;
            if (JSONUtils.isNotEmpty(jsonSpreadContent)) {
                jsonSpreadItem = jsonSpreadContent.optJSONObject(0);
                // sourceId comes from the first spread item, or -1 if that item lacks the key. The
                // daily-post branch reads it again from the same item.
                sourceId = JSONUtils.getInt(jsonSpreadItem, "sourceId", -1);
            }

            switch (spreadType) {
                case 10: // 产品
                    if (JSONUtils.isNotEmpty(jsonSpreadContent)) {
                        jsonSpreadItem = jsonSpreadContent.optJSONObject(0);
                        productId = JSONUtils.getInt(jsonSpreadItem, "id", 0);
                        // 商品头像
                        String productUrl = JSONUtils.getString(jsonSpreadItem, "url", "").trim();
                        productPrice = JSONUtils.getString(jsonSpreadItem, "price", "");
                        productSalesArea = JSONUtils.getString(jsonSpreadItem, "salesArea", "").trim();
                        productArea = JSONUtils.getString(jsonSpreadItem, "productArea", "").trim();
                        supportMin = JSONUtils.getString(jsonSpreadItem, "supportMin", "");
                        supportUnit = JSONUtils.getString(jsonSpreadItem, "supportUnit", "");
                        // A non-empty price that parses as a double is reformatted; any other
                        // text is kept as the server sent it.
                        if (StringUtils.isNotEmpty(productPrice)) {
                            try {
                                productPrice = NumberUtils.toThousandString(Double.parseDouble(productPrice));
                            } catch (NumberFormatException e) {
                                // keep the original price text
                            }
                        }

                        JSONArray jsonProductUrls = JSONUtils.getJSONArray(jsonSpreadItem, "urls", JSONUtils.EMPTY_JSONARRAY);
                        for (int i = 0; i < jsonProductUrls.length(); i++) {
                            productUrls.add(jsonProductUrls.optString(i));
                        }

                        // Example: if "urls" is empty or absent and "url" is "p/a.jpg",
                        // productUrls becomes ["p/a.jpg"]. If both are empty the list stays empty.
                        if (productUrls.isEmpty() && StringUtils.isNotEmpty(productUrl)) {
                            productUrls.add(productUrl);
                        }

                        // 产品名字
                        productName = JSONUtils.getString(jsonSpreadItem, "name", "").trim();
                        // The name is passed through WordUtils.filterHtml before it is wrapped in
                        // the blue font tag below.
                        productName = WordUtils.filterHtml(productName);

                        spreadDynamicHtmlText.append(context.getString(R.string.text_product_tis));
                        spreadDynamicHtmlText.append("<font color='#0070d9'>" + productName + "</font>");
                    }

                    // Unlike cases 7 and 8, this branch does not set mSpreadDynamicHtmlTextInfo on
                    // the bean. The author line is rendered without an image getter.
                    spannedText = Html.fromHtml(spreadDynamicHtmlText.toString());
                    if (bean != null) {
                        bean.mHtmlTextInfo = htmlText.toString();
                        bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo,
                                TimelineAdapter.imageGetter, null);
                        bean.mViewType = 30;
                    }
                    break;
                case 7: // 招聘动态
                    spreadDynamicHtmlText.append(" " + context.getString(R.string.text_spread_item_info1));
                    // Every item is scanned, and its "type" picks the target field: 0, 1 or 2. A
                    // later item of the same type overwrites an earlier one, other types are
                    // ignored, and an empty array leaves all three fields null.
                    for (int i = 0; i < jsonSpreadContent.length(); i++) {
                        jsonSpreadItem = jsonSpreadContent.optJSONObject(i);
                        int type = JSONUtils.getInt(jsonSpreadItem, "type", -1);
                        String info = JSONUtils.getString(jsonSpreadItem, "content", "");
                        switch (type) {
                            case 0:
                                firstContent = info;
                                break;
                            case 1:
                                secondContent = info;
                                break;
                            case 2:
                                recruitContent = info;
                                recruitType = JSONUtils.getInt(jsonSpreadItem, "recruitType", 0);
                                break;
                            default:
                                break;
                        }
                    }
                    // These three values are read from the top-level object, not from the spread
                    // item.
                    markCode = JSONUtils.getInt(jsonObject, "markCode", 0);
                    bestCode = JSONUtils.getInt(jsonObject, "bestCode", 0);
                    validDays = JSONUtils.getInt(jsonObject, "validDays", 0);

                    IndustryUniteCode cic = UserIndustryConstant
                            .getIndustryUniteCode(personIUCode);
                    // Example: city X and a code whose IndustryUniteCode name is Y give "[X,Y]".
                    // An empty city gives "[Y]", and an unknown code puts text_other in place of
                    // Y.
                    cityIndustryText = "[";
                    if (StringUtils.isNotEmpty(city)) {
                        cityIndustryText += city;
                        cityIndustryText += ",";
                    }
                    if (cic != null) {
                        cityIndustryText += cic.name;
                    } else {
                        cityIndustryText += context.getString(R.string.text_other);
                    }
                    cityIndustryText += "]";

                    // The bracketed text is discarded whenever StringUtils.isEmpty(city,
                    // personIUCode) holds, leaving an empty string rather than null.
                    if (StringUtils.isEmpty(city, personIUCode)) {
                        cityIndustryText = "";
                    }

                    spannedText = Html.fromHtml(spreadDynamicHtmlText.toString());
                    if (bean != null) {
                        bean.mSpreadDynamicHtmlTextInfo = spreadDynamicHtmlText.toString();
                        bean.mHtmlTextInfo = htmlText.toString();
                        bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo,
                                TimelineAdapter.imageGetter, null);
                        bean.mViewType = 29;
                    }
                    break;
                case 8: // 日常动态
                    spreadDynamicHtmlText.append(" "
                            + context.getString(R.string.text_trend_update_daily_dynamic));

                    // Reset to "" so dailyInfo is non-null even when there is no spread content.
                    dailyInfo = "";
                    if (JSONUtils.isNotEmpty(jsonSpreadContent)) {
                        jsonSpreadItem = jsonSpreadContent.optJSONObject(0);
                        sourceId = JSONUtils.getInt(jsonSpreadItem, "sourceId", -1);
                        dailyInfo = JSONUtils.getString(jsonSpreadItem, "info", "");

                        JSONArray jsonImageUrls = JSONUtils.getJSONArray(jsonSpreadItem, "imgs",
                                JSONUtils.EMPTY_JSONARRAY);
                        String imageUrl = "";
                        for (int i = 0; i < jsonImageUrls.length(); i++) {
                            imageUrl = jsonImageUrls.optString(i);
                            imageUrls.add(imageUrl);

                            // Only the first non-empty URL sets the two "first" fields. Once
                            // firstMiddleImageUrl is non-empty, later URLs are only appended to
                            // imageUrls.
                            if (StringUtils.isNotEmpty(imageUrl)
                                    && StringUtils.isEmpty(firstMiddleImageUrl)) {
                                firstImageUrl = imageUrl;
                                try {
                                    // The last dot and everything after it are replaced, for
                                    // example "p/a.jpg" becomes "p/amiddle.jpg". A URL with no dot
                                    // makes lastIndexOf return -1, substring throws, and the catch
                                    // falls back to the original URL.
                                    firstMiddleImageUrl = imageUrl.substring(0,
                                            imageUrl.lastIndexOf("."))
                                            + "middle.jpg";
                                } catch (Exception e) {
                                    firstMiddleImageUrl = firstImageUrl;
                                }
                            }
                        }

                        // The size comes from the first entry of "objects". A missing "imgSize"
                        // gives -1 for both sides, and an empty "objects" leaves both at 0.
                        JSONArray jsonObjects = JSONUtils.getJSONArray(jsonSpreadItem, "objects",
                                JSONUtils.EMPTY_JSONARRAY);
                        if (JSONUtils.isNotEmpty(jsonObjects)) {
                            JSONObject jsonSize = JSONUtils.getJSONObject(
                                    jsonObjects.optJSONObject(0), "imgSize",
                                    JSONUtils.EMPTY_JSONOBJECT);
                            imageWidth = JSONUtils.getInt(jsonSize, "width", -1);
                            imageHeight = JSONUtils.getInt(jsonSize, "height", -1);
                        }
                    }

                    spannedText = Html.fromHtml(spreadDynamicHtmlText.toString());
                    if (bean != null) {
                        bean.mSpreadDynamicHtmlTextInfo = spreadDynamicHtmlText.toString();
                        bean.mHtmlTextInfo = htmlText.toString();
                        bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo,
                                TimelineAdapter.imageGetter, null);
                        bean.mViewType = 31;
                    }
                    break;
                case 15: // 群活动
                    if (JSONUtils.isNotEmpty(jsonSpreadContent)) {
                        jsonSpreadItem = jsonSpreadContent.optJSONObject(0);
                        // Each of these numeric fields takes -1 when its key is absent from the
                        // spread item.
                        groupId = JSONUtils.getInt(jsonSpreadItem, "groupId", -1);
                        groupEventType = JSONUtils.getInt(jsonSpreadItem, "gtype", -1);
                        groupEventId = JSONUtils.getInt(jsonSpreadItem, "id", -1);
                        groupEventName = JSONUtils.getString(jsonSpreadItem, "name", "").trim();
                        groupEventTime = JSONUtils.getLong(jsonSpreadItem, "eventTime", -1);
                        groupEventAddress = JSONUtils.getString(jsonSpreadItem, "address", "").trim();

                        // A gtype other than 1 or 4 appends no description. Both formatted strings
                        // insert groupEventName as an argument.
                        switch (groupEventType) {
                            case 1:
                                spreadDynamicHtmlText.append(" ");
                                spreadDynamicHtmlText
                                        .append(context.getString(
                                                R.string.text_trend_spread_publish_a_group_event,
                                                groupEventName));
                                break;
                            case 4:
                                spreadDynamicHtmlText.append(" ");
                                spreadDynamicHtmlText
                                        .append(context.getString(
                                                R.string.text_trend_spread_join_a_group_event,
                                                groupEventName));
                                break;
                        }
                    }

                    // The date string is made only for a positive timestamp. Otherwise
                    // groupEventDate stays null.
                    if (groupEventTime > 0) {
                        groupEventDate = TimeUtil.format("yyyy-MM-dd",
                                groupEventTime);
                    }

                    // Without spread content groupEventType keeps its field value 0, so, as with
                    // any gtype other than 1 or 4, no spannedText or bean data is produced.
                    if (groupEventType == 1
                            || groupEventType == 4) {
                        spannedText = Html.fromHtml(spreadDynamicHtmlText.toString());

                        if (bean != null) {
                            bean.mHtmlTextInfo = htmlText.toString();
                            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo,
                                    TimelineAdapter.imageGetter, null);
                            // As in the product case, mSpreadDynamicHtmlTextInfo is not set here.
                            bean.mViewType = 36;
                        }
                    }
                    break;
            }
        }
    }
}
