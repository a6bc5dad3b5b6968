/*
 * Builds the profile-update timeline item. It resolves the author's industry name, fills a missing
 * company or job from the logged-in profile or the local friends database, then writes the header
 * HTML and Spanned text into the outer bean with view type 0.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import org.json.JSONObject;

/**
 * 名片资料更新AdapterBean
 */
public class TimelineProfileAdapterBean extends TimelineBaseBean {

    /**
     * 行业名称
     */
    public String industry;

    /**
     * 解析数据
     */
    public TimelineProfileAdapterBean(TimelineAdapterBean bean, Context context, JSONObject jsonObj, int viewType) {
        super(context, jsonObj);

        // An empty or unmatched personIUCode leaves industry as an empty string.
        final IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(JSONUtils.getString(jsonObj, "personIUCode", "").trim());
        industry = iuCode != null ? iuCode.name : "";

        final String colorString = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder buffer = new StringBuilder("<font color='" + colorString + "'>" + userName + "</font>");
        if(isBirthday) {
            buffer.insert(0, "<img src='ic_birthday.png' />");
        }
        if (member > 0) {
            buffer.append(" <img src='ic_list_vip.png' />");
        }
        
        // The lookup runs only when StringUtils.isEmpty reports the company and job pair empty,
        // after fillFriendInfo has already had its turn.
        if(StringUtils.isEmpty(company, job)) {
            // When the author is the current user, both values come from the session profile and
            // replace any values already set.
            if(uid == getCurrentSession().uid) {
                company = getCurrentSession().company;
                job = getCurrentSession().job;
            } else {
                // Otherwise the friend stored under the current user's uid is queried. Only empty
                // fields are filled, and a job that starts with the department loses that
                // "department " prefix, as in fillFriendInfo.
                UserAdapterBean friendInfo = MyFriendsSyncDb.queryFriend(getCurrentSession().uid, uid);
                if(friendInfo != null) {
                    if (StringUtils.isEmpty(company)) {
                        company = friendInfo.mCompany;
                    }
                    if (StringUtils.isEmpty(job)) {
                        if (StringUtils.isNotEmpty(friendInfo.mJob) && StringUtils.isNotEmpty(friendInfo.mDepartment) && friendInfo.mJob.startsWith(friendInfo.mDepartment)) {
                            job = friendInfo.mJob.replace(friendInfo.mDepartment + " ", "").trim();
                        } else {
                            job = friendInfo.mJob;
                        }
                    }
                }
            }
        }
        
        // The tag uses company and job after these fallbacks.
        appendInfoTag(buffer, company, job);
        buffer.append(" " + context.getString(R.string.text_trend_profile_updated));
        if(bean != null) {
            bean.mHtmlTextInfo = buffer.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            bean.mViewType = 0;
        }
    }
    
}
