/*
 * Builds the QQ-binding timeline item. It collects each event's source code into sources, with -1
 * when the code is missing, then writes the header HTML and Spanned text into the outer bean with
 * view type 12. Unlike the photo and profile items, this header has no birthday icon.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 腾讯QQ绑定AdapterBean
 */
public class TimelineQqAdapterBean extends TimelineBaseBean {

    public final ArrayList<Integer> sources = new ArrayList<Integer>();

    /**
     * 解析数据
     */
    public TimelineQqAdapterBean(TimelineAdapterBean bean, Context context, JSONObject jsonObj, int viewType) {
        super(context, jsonObj);
        // sources is final, so it is cleared rather than reassigned. Every event adds one entry,
        // duplicates included.
        this.sources.clear();
        final JSONArray subEventJsonArr = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0, size = subEventJsonArr.length(); i < size; i++) {
            final JSONObject subEventJsonObj = subEventJsonArr.optJSONObject(i);
            final int source = JSONUtils.getInt(subEventJsonObj, "source", -1);
            this.sources.add(source);
        }// end for i

        final String colorString = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder buffer = new StringBuilder("<font color='" + colorString + "'>" + userName + "</font>");
        if (member > 0) {
            buffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(buffer, company, job);
        buffer.append(" " + context.getString(R.string.text_trend_tencent_qq_binded));
        if(bean != null) {
            bean.mHtmlTextInfo = buffer.toString();
            // imageGetter resolves the VIP img tag when it is present.
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            bean.mViewType = 12;
        }
    }

}
