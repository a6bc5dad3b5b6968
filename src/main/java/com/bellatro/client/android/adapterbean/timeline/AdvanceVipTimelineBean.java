/*
 * Builds the timeline line announcing that a user became an advanced VIP, from the inherited user
 * fields, and stores both the HTML source and its rendered Spanned on the adapter bean with view
 * type 24.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * 获得高级VIP时间线Bean
 */
public class AdvanceVipTimelineBean extends TimelineBaseBean {

    public AdvanceVipTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);
        final String color = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='" + color + "'>" + userName + "</font>");
        // The VIP icon is added only for a positive member value; zero or a negative value leaves
        // just the colored name.
        if (member > 0) {
            htmlTxtInfoSB.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(htmlTxtInfoSB, company, job);
        htmlTxtInfoSB.append(" ").append(context.getString(R.string.text_trend_user_already_advance_vip));

        // With a null adapter bean the built HTML is discarded, since this bean keeps no copy of
        // it.
        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 24;
        }
    }
}
