/*
 * Reads a user entry's tag, desc, href, avatar, name and type straight from the top-level object.
 * It renders only the name, in the fixed color, as the adapter bean's text with view type 26.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;

import org.json.JSONObject;

/**
 * 带类型的用户动态时间线Bean
 */
public class TypedUserTimelineBean extends TimelineBaseBean {

    public String tag;
    public String desc;
    public String href;
    public String avatar6;
    public String name;
    public int type;

    public TypedUserTimelineBean(TimelineAdapterBean timelineAdapterBean, Context context, JSONObject obj, int itemType) {
        super(context, obj);

        tag = JSONUtils.getString(obj, "tag", "");
        desc = JSONUtils.getString(obj, "desc", "").trim();
        href = JSONUtils.getString(obj, "href", "");
        // The default is null, so a missing avatar leaves the field null rather than "".
        avatar6 = JSONUtils.getString(obj, "avatar", null);
        name = JSONUtils.getString(obj, "name", "");
        // type defaults to -1 when absent; of the strings, only desc is trimmed.
        type = JSONUtils.getInt(obj, "type", -1);

        final StringBuilder htmlTxtInfoSB = new StringBuilder("<font color='#0070d9'>" + name + "</font>");

        if(timelineAdapterBean!=null) {
            timelineAdapterBean.mHtmlTextInfo = htmlTxtInfoSB.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 26;
        }
    }
}
