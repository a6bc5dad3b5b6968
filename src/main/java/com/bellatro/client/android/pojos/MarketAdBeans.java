/*
 * Turns a JSON array of ad entries into a list ordered by framePosition. Each entry is parsed by
 * MarketAdBean, which fills every field with a default when the key is missing. It picks a display
 * duration from the media type and wraps any nested user or product object in an adapter bean
 * flagged as a promoted ad. Callers read the first entry through first().
 */
package com.bellatro.client.android.pojos;

import com.quadavik.RMTApplication;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 营销 广告轮播图
 */
public class MarketAdBeans extends ArrayList<MarketAdBeans.MarketAdBean> {
    private static final long serialVersionUID = -6502145143403104215L;

    public MarketAdBeans() {
        super();
    }

    public MarketAdBeans(JSONArray jsonArray) {
        this(jsonArray, false);
    }

    /**
     * Elements that are not objects or are empty are skipped. isCompact changes only the fallback
     * display time, 3 seconds instead of 5, for entries that are neither video nor GIF.
     */
    public MarketAdBeans(JSONArray jsonArray, boolean isCompact) {
        if (JSONUtils.isNotEmpty(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entity = jsonArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(entity)) {
                    add(new MarketAdBean(entity, isCompact ? 3 : 5));
                }
            }
        }

        // 按frame排序
        Collections.sort(this);
    }

    public MarketAdBean first() {
        // Returns null rather than throwing on an empty list, so callers must check for null.
        return isEmpty() ? null : get(0);
    }

    /**
     * Serves as both Comparable and Comparator, with the same ordering: ascending framePosition.
     */
    public static final class MarketAdBean extends AbstractBaseAdapter.AdapterBean implements java.lang.Comparable<MarketAdBean>, Comparator<MarketAdBean> {
        private static final long serialVersionUID = -8872933433953068669L;

        public String id; // 广告编号

        public String imgHref; // string 图片的超链接地址

        public String url; // string
        public int picWidth; // int 图片宽度
        public int picHeight; // int 图片高度
        public int framePosition; // int 广告位置描述
        public String mediaType; // string 媒体类型
        public int skipSeconds; // 展示时间

        public String titleName; // string 广告位标题
        public String faceName; // string 广告位名称
        public String faceImg; // string 广告位图片地址
        public String adName; // string 广告名称
        public String description; // string 描述
        public double price; // 数字 价格

        public UserAdapterBean userInfo; // 用户信息
        public ProductAdapterBean productInfo; // 商品信息

        public boolean isSaveAdShowLog = false; // 保存广告曝光日志

        public MarketAdBean() {
            super();
        }

        public MarketAdBean(JSONObject jsonObject) {
            this(jsonObject, 5);
        }

        public MarketAdBean(JSONObject jsonObject, int defaultDisplaySeconds) {
            id = JSONUtils.getString(jsonObject, "id", "").trim();
            imgHref = JSONUtils.getString(jsonObject, "imgHref", "").trim();
            url = JSONUtils.getString(jsonObject, "url", "").trim();
            picWidth = JSONUtils.getInt(jsonObject, "picWidth", 0);
            picHeight = JSONUtils.getInt(jsonObject, "picHeight", 0);
            // A missing framePosition counts as 1, so such ads sort among position-1 entries.
            framePosition = JSONUtils.getInt(jsonObject, "framePosition", 1);
            mediaType = JSONUtils.getString(jsonObject, "mediaType", "").trim();

            // 如果是动图GIF,则默认展示5秒, 视频默认15秒
            int nonVideoSeconds = isGif() ? 5 : defaultDisplaySeconds;
            // mediaType must already be set here because isGif and isVideo read it. An explicit
            // skipSeconds always wins. Otherwise "MP4" gives 15, "gif" gives 5, and "png" in a
            // compact list gives 3.
            skipSeconds = JSONUtils.getInt(jsonObject, "skipSeconds",
                isVideo() ? 15 : nonVideoSeconds);
            titleName = JSONUtils.getString(jsonObject, "titleName", "").trim();
            faceName = JSONUtils.getString(jsonObject, "faceName", "").trim();
            faceImg = JSONUtils.getString(jsonObject, "faceImg", "").trim();
            adName = JSONUtils.getString(jsonObject, "adName", "").trim();
            description = JSONUtils.getString(jsonObject, "description", "").trim();
            price = JSONUtils.getDouble(jsonObject, "price", 0.0);

            // userInfo stays null when the key is missing or the object is empty. When present it
            // is flagged mIsPromoteAdV310.
            JSONObject userJsonObject = JSONUtils.getJSONObject(jsonObject, "userInfo", null);
            if (JSONUtils.isNotEmpty(userJsonObject)) {
                userInfo = new UserAdapterBean(RMTApplication.instance, userJsonObject, false);
                userInfo.mIsPromoteAdV310 = true;
            }

            JSONObject productJsonObject = JSONUtils.getJSONObject(jsonObject, "productInfo", null);
            if (JSONUtils.isNotEmpty(productJsonObject)) {
                // The product wrapper is flagged the same way and also gets mOpType 4.
                productInfo = new ProductAdapterBean(RMTApplication.instance, productJsonObject);
                productInfo.mIsPromoteAdV310 = true;
                productInfo.mOpType = 4;
            }
        }

        @Override
        public int compare(MarketAdBean lhs, MarketAdBean rhs) {
            // Uses comparisons instead of subtraction, so extreme int positions cannot overflow.
            // For example, positions 2 and 1 give 1.
            return lhs.framePosition < rhs.framePosition ? -1 : lhs.framePosition == rhs.framePosition ? 0 : 1;
        }

        @Override
        public int compareTo(MarketAdBean another) {
            return compare(this, another);
        }

        public boolean isGif() {
            // The match ignores case and is false for an empty mediaType, as in isImage and
            // isVideo.
            return StringUtils.isNotEmpty(mediaType) && "gif".equalsIgnoreCase(mediaType);
        }

        public boolean isImage() {
            return StringUtils.isNotEmpty(mediaType) && ("png".equalsIgnoreCase(mediaType)
                    || "jpg".equalsIgnoreCase(mediaType) || "jpeg".equalsIgnoreCase(mediaType));
        }

        public boolean isVideo() {
            return StringUtils.isNotEmpty(mediaType) && "mp4".equalsIgnoreCase(mediaType);
        }
    }

}
