/*
 * Turns one server JSON banner record into a list-adapter item that holds its id, picture,
 * redirect link, online and offline times and position. parseList walks a JSON array and builds
 * one bean per element through the constructor, so both paths use the same field defaults.
 */
package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告条AdapterBean
 *
 */
public class TimelineBannerAdapterBean extends AbstractBaseAdapter.AdapterBean {
    private static final long serialVersionUID = 8113109661356823397L;

    /**
     * banner ID
     */
    public int mId;

    /**
     * 图片
     */
    public String mBannerPic;

    /**
     * 跳转链接
     */
    public String mRedirectUrl;

    /**
     * 广告上线时间
     */
    public long mOnlineTime;

    /**
     * 广告下线时间
     */
    public long mOfflineTime;

    /**
     * 位置
     */
    public int mPosition;

    /**
     * The parent AdapterBean constructor gets the same object first. Each field then takes the
     * default passed to JSONUtils (0, empty string or 0L) when the server leaves it out.
     */
    public TimelineBannerAdapterBean(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        this.mId = JSONUtils.getInt(jsonObj, "id", 0);
        this.mBannerPic = JSONUtils.getString(jsonObj, "bannerPic", "");
        this.mRedirectUrl = JSONUtils.getString(jsonObj, "redirectUrl", "");

        this.mOnlineTime = JSONUtils.getLong(jsonObj, "onlineTime", 0L);
        this.mOfflineTime = JSONUtils.getLong(jsonObj, "offlineTime", 0L);
        this.mPosition = JSONUtils.getInt(jsonObj, "position", 0);
    }

    /**
     * Returns an empty but mutable list when JSONUtils.isNotEmpty rejects the array; otherwise the
     * beans keep the array's order.
     */
    public final static List<TimelineBannerAdapterBean> parseList(JSONArray jsonArr) throws JSONException {
        final ArrayList<TimelineBannerAdapterBean> recordList = new ArrayList<TimelineBannerAdapterBean>();

        if (!JSONUtils.isNotEmpty(jsonArr)) {
            return recordList;
        }

        final int size = jsonArr.length();
        for (int i = 0; i < size; i++) {
            // org.json's getJSONObject throws when an element is not an object, so one bad element
            // aborts the whole list with a JSONException.
            final TimelineBannerAdapterBean record = new TimelineBannerAdapterBean(jsonArr.getJSONObject(i));
            recordList.add(record);
        }

        return recordList;
    }

}
