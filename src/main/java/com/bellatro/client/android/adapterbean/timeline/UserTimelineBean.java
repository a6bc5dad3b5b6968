/*
 * Works like TypedUserTimelineBean but has no type field: the top-level tag, desc, href, avatar
 * and name are stored, and only the name is rendered in the fixed color, with view type 25.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;

import org.json.JSONObject;

/**
 * 用户动态时间线Bean
 */
public class UserTimelineBean extends TimelineBaseBean {

    public String tag;
    public String desc;
    public String href;
    public String avatar5;
    public String name;

    public UserTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int type) {
        super(context, obj);

        tag = JSONUtils.getString(obj, "tag", "");
        desc = JSONUtils.getString(obj, "desc", "").trim();
        href = JSONUtils.getString(obj, "href", "");
        // A missing avatar leaves null, not "", so callers must check for null.
        avatar5 = JSONUtils.getString(obj, "avatar", null);
        name = JSONUtils.getString(obj, "name", "");

        // None of the inherited user fields, such as member, company or job, appear in this text.
        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='#0070d9'>" + name + "</font>");

        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 25;
        }
    }
}
