/*
 * Builds the poster-name line (member color, VIP image when member is positive, company and job
 * tag) followed by a fixed localized phrase. It stores the line on the adapter bean as HTML and
 * Spanned text with view type 27.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * 已垫付成为邀请人VIP模板
 */
public class InvitedVipTrend extends TimelineBaseBean {

	public InvitedVipTrend(TimelineAdapterBean timelineAdapterBean,
			Context context, JSONObject data, int pageDirection) {
		super(context, data);


        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder(
                "<font color='" + vipColor + "'>" + userName + "</font>");
        if (member > 0) {
            formatTextBuffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(formatTextBuffer, company, job);
        
        // The leading space separates the phrase from the tag or name that ends the buffer.
        String tipInfo = " "+context.getString(R.string.text_trend_user_already_advance_vip_of_invited_friends);
        formatTextBuffer.append(tipInfo);
		
		if(timelineAdapterBean != null) {
		    timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
		    timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo, TimelineAdapter.imageGetter,
		            null);
		    timelineAdapterBean.mViewType = 27;

		}
	}

}
