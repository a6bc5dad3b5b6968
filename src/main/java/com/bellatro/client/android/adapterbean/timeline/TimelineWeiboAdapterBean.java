/*
 * Builds the account-binding timeline item for Sina Weibo and LinkedIn. The event source codes
 * decide which bindings are shown. The Sina line goes into the outer bean's header text, and the
 * LinkedIn line goes into this bean's own linkedinText and linkedinSpanned. The outer bean, when
 * present, always gets view type 6.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新浪微博绑定AdapterBean
 */
public class TimelineWeiboAdapterBean extends TimelineBaseBean {

    public final ArrayList<Integer> sources = new ArrayList<Integer>();
    public boolean hasSinaBinding;
    public boolean hasLinkedinBinding;

    public String linkedinText;
    public Spanned linkedinSpanned;

    /**
     * 解析数据
     */
    public TimelineWeiboAdapterBean(TimelineAdapterBean bean, Context context, JSONObject jsonObj, int viewType) {
        super(context, jsonObj);
        final String colorString = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        this.hasSinaBinding = false;
        this.hasLinkedinBinding = false;
        this.sources.clear();
        final JSONArray subEventJsonArr = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0, size = subEventJsonArr.length(); i < size; i++) {
            final JSONObject subEventJsonObj = subEventJsonArr.optJSONObject(i);
            final int source = JSONUtils.getInt(subEventJsonObj, "source", -1);
            this.sources.add(source);

            // Source 0 marks a Sina binding and 1 a LinkedIn binding. Other codes, including -1
            // for a missing source, are only kept in sources.
            if (source == 0) {
                hasSinaBinding = true;
            } else if (source == 1) {
                hasLinkedinBinding = true;
            }
        }// end for i
        // With neither binding found the item falls back to a Sina binding, so an event list
        // without codes 0 or 1 still produces the Sina line.
        if (!hasSinaBinding && !hasLinkedinBinding) {
            hasSinaBinding = true;
        }
        final StringBuilder buffer = new StringBuilder();
        if (hasSinaBinding) {
            buffer.append("<font color='" + colorString + "'>" + userName + "</font>");
            if (member > 0) {
                buffer.append(" <img src='ic_list_vip.png' />");
            }
            appendInfoTag(buffer, company, job);
            buffer.append(" ");
            buffer.append(context.getString(R.string.text_trend_bind_sina_weibo));
            if(bean != null) {
                bean.mHtmlTextInfo = buffer.toString();
                bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            }
        }
        if (hasLinkedinBinding) {
            // Clearing after the Sina text has been copied to the bean lets the buffer be reused
            // for the LinkedIn line.
            buffer.delete(0, buffer.length());

            // When both bindings exist, the LinkedIn line is only the localized phrase, because
            // the Sina line already shows the name, VIP icon and tag. When LinkedIn is the only
            // binding, its line carries that prefix itself and the bean's header text is not
            // written here.
            if (!hasSinaBinding) {
                buffer.append("<font color='" + colorString + "'>" + userName + "</font>");
                if (member > 0) {
                    buffer.append(" <img src='ic_list_vip.png' />");
                }
                appendInfoTag(buffer, company, job);
                buffer.append(" ");
            }
            buffer.append(context.getString(R.string.text_trend_bind_linkedin));

            this.linkedinText = buffer.toString();
            this.linkedinSpanned = Html.fromHtml(this.linkedinText, TimelineAdapter.imageGetter, null);
        }
        // Set whether or not any header text was written to the bean.
        if(bean != null) {
            bean.mViewType = 6;
        }
    }

}
