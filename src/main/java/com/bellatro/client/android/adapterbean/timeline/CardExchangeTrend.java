/*
 * Turns a card-exchange timeline entry into one sentence naming the poster and every user in the
 * data's "events" array, and records up to seven of those users' ids and avatars. The HTML is
 * built in one pass over events and written onto the adapter bean with view type 1. After that,
 * events 0 to 6 are read again, in order, into the numbered uid and avatar fields and into
 * userIds.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交换名片数据
 */
public class CardExchangeTrend extends TimelineBaseBean {

    /**
     * Holds the uids of the first seven events in list order, so it has at most seven entries; an
     * event without "uid" contributes -1.
     */
    public ArrayList<Long> userIds = new ArrayList<Long>();
    /**
     * Each numbered uid and avatar pair mirrors one event position from 0 to 6. Positions past the
     * events length keep their defaults, 0 and null.
     */
    public long firstUid;
    public String firstAvatar;
    public long secondUid;
    public String secondAvatar;
    public long thirdUid;
    public String thirdAvatar;
    public long fourthUid;
    public String fourthAvatar;
    public long fifthUid;
    public String fifthAvatar;
    public long sixthUid;
    public String sixthAvatar;
    public long seventhUid;
    public String seventhAvatar;

    public CardExchangeTrend(TimelineAdapterBean timelineAdapterBean, Context context, final JSONObject data, int pageDirection) {
        super(context, data);

        // A missing "events" key yields the shared empty array, so the loop and the length checks
        // below see 0 instead of failing.
        JSONArray events = JSONUtils.getJSONArray(data, "events", JSONUtils.EMPTY_JSONARRAY);

        String vipColor = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        StringBuilder formatTextBuffer = new StringBuilder(
                "<font color='" + vipColor + "'>" + userName + "</font>");
        if (isBirthday) {
            // Inserting at index 0 puts the birthday image before the colored name, while the VIP
            // image is appended after it.
            formatTextBuffer.insert(0, "<img src='ic_birthday.png' />");
        }
        if (member > 0) {
            formatTextBuffer.append(" <img src='ic_list_vip.png' />");
        }

        appendInfoTag(formatTextBuffer, company, job);

        // The localized "and" word, padded with spaces, joins the poster to the listed users.
        formatTextBuffer.append(" " + context.getString(R.string.text_trend_and) + " ");

        int eventsLength = events.length();
        // 获取人员列表
        for (int i = 0; i < eventsLength; i++) {
            JSONObject userDetailObj = events.optJSONObject(i);

            String uName = JSONUtils.getString(userDetailObj, "uName", "");
            // These locals shadow the inherited company and job, so appendInfoTag in the loop gets
            // each listed user's values.
            String company = JSONUtils.getString(userDetailObj, "company", "").trim();
            String job = JSONUtils.getString(userDetailObj, "job", "").trim();

            // Listed users always get the fixed color #0070d9, not a member-based color, and their
            // names pass through filterHtml before insertion.
            formatTextBuffer.append("<font color='#0070d9'>" + WordUtils.filterHtml(uName) + "</font>");

            appendInfoTag(formatTextBuffer, company, job);

            // A comma follows every name except the last, so three events give "A, B, C".
            if (i < eventsLength - 1) {
                formatTextBuffer.append("<font color='#0070d9'>, </font>");
            }
        }

        formatTextBuffer.append(" " + context.getString(R.string.text_trend_card_is_exchanged));

        if (timelineAdapterBean != null) {

            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 1;
        }

        // Each block copies one position only when the array is long enough. With 3 events, the
        // first three blocks run and the fourth to seventh fields stay unset. Events after the
        // seventh are still named in the text but are not stored here.
        if (eventsLength > 0) {
            JSONObject userDetailObj = events.optJSONObject(0);

            firstUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            firstAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(firstUid);
        }

        if (eventsLength > 1) {
            JSONObject userDetailObj = events.optJSONObject(1);

            secondUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            secondAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(secondUid);
        }

        if (eventsLength > 2) {
            JSONObject userDetailObj = events.optJSONObject(2);

            thirdUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            thirdAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(thirdUid);
        }

        if (eventsLength > 3) {
            JSONObject userDetailObj = events.optJSONObject(3);

            fourthUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            fourthAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(fourthUid);
        }

        if (eventsLength > 4) {
            JSONObject userDetailObj = events.optJSONObject(4);

            fifthUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            fifthAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(fifthUid);
        }

        if (eventsLength > 5) {
            JSONObject userDetailObj = events.optJSONObject(5);

            sixthUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            sixthAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(sixthUid);
        }

        if (eventsLength > 6) {
            JSONObject userDetailObj = events.optJSONObject(6);

            seventhUid = JSONUtils.getLong(userDetailObj, "uid", -1);
            seventhAvatar = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            userIds.add(seventhUid);
        }
        // 获取人员列表 end
    }
}
