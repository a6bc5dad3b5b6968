/*
 * Builds the HTML summary line for one timeline entry and stores it on the given adapter bean as
 * both raw HTML and Spanned text, with view type 13. The line is the poster's name in a color
 * chosen from the inherited member value, then a VIP image when member is positive, then the
 * company and job tag, then a fixed localized phrase.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * 进入优应用模板
 */
public class AccessApplicationTrend extends TimelineBaseBean{
    
    public AccessApplicationTrend(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject data, int pageDirection) {
        super(context, data);
        
        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder(
                "<font color='" + vipColor + "'>" + userName + "</font>");
        if (member > 0) {
            formatTextBuffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(formatTextBuffer, company, job);
        
        String tipInfo = " "+context.getString(R.string.text_trend_access_application_v);
        formatTextBuffer.append(tipInfo);
        
        if(timelineAdapterBean != null) {
            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            // The image getter is called for each img tag, such as ic_list_vip.png, while the raw
            // HTML string is kept next to the Spanned form.
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter,
                    null);
            timelineAdapterBean.mViewType = 13;

        }
    }
}
