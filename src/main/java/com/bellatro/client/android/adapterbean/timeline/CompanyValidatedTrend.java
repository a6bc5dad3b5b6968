/*
 * Builds the line for a company verification entry and stores it on the adapter bean with view
 * type 22. The line is the poster name, a VIP image when member is positive, and the company and
 * job tag. It ends with a localized sentence that has the company name from the first "events"
 * element inserted in blue. That element's id and companyName are also kept in fields.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业认证成功数据
 * 
 */
public class CompanyValidatedTrend extends TimelineBaseBean {

    public int companyId;
    public String companyName;

    public CompanyValidatedTrend(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject data,
            int pageDirection) {
        super(context, data);

        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder("<font color='" + vipColor + "'>"
                + userName + "</font>");
        if (member > 0) {
            formatTextBuffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(formatTextBuffer, company, job);

        formatTextBuffer.append(" ");

        JSONArray eventArray = JSONUtils.getJSONArray(data, "events", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(eventArray)) {
            JSONObject event = eventArray.optJSONObject(0);

            // A missing id gives -1. With an empty events array, companyId stays 0, companyName
            // stays null, and the text ends after the trailing space.
            companyId = JSONUtils.getInt(event, "id", -1);
            companyName = JSONUtils.getString(event, "companyName", "").trim();

            // The string resource receives the colored company name as its format argument.
            formatTextBuffer.append(context.getString(R.string.text_trend_company_already_validate, "<font color='#0070d9'>" + companyName + "</font>"));
        }

        if (timelineAdapterBean != null) {

            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 22;
        }
    }
}
