/*
 * Summarises a batch of card exchanges from "events". It collects every event id, plus each
 * distinct uid with its avatar, then adds the adapter bean's own id and the inherited poster uid
 * and avatar. The distinct user count fills a title in which the number is drawn 1.2 times larger.
 * The count also fills a separate localized line stored on the adapter bean with view type 20.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名片模板
 */
public class FriendsCardTrend extends TimelineBaseBean{

    /**
     * userIds and avatars are parallel lists: both are appended together, and only for a uid not
     * yet present, so index i of avatars belongs to index i of userIds.
     */
    public ArrayList<Long> userIds = new ArrayList<Long>();
    public ArrayList<String> avatars = new ArrayList<String>();
    /**
     * Takes every event id, duplicates included, with -1 for a missing id, plus the bean's mId
     * when a bean is given.
     */
    public JSONArray eventIds = new JSONArray();

    public SpannableString titleText;

    public FriendsCardTrend(TimelineAdapterBean timelineAdapterBean, Context context,
            JSONObject data, int pageDirection) {
        super(context, data);
        
        JSONArray events = JSONUtils.getJSONArray(data, "events", JSONUtils.EMPTY_JSONARRAY);
        for(int i= 0; i < events.length(); i++){
            JSONObject userDetailObj = events.optJSONObject(i);

            long eventId = JSONUtils.getLong(userDetailObj, "id", -1);
            eventIds.put(eventId);

            long uId = JSONUtils.getLong(userDetailObj, "uid", -1);
            String avtId = JSONUtils.getString(userDetailObj, "avatar", "").trim();

            // The long is autoboxed, so contains compares by value. For a repeated uid, the avatar
            // from its first event is kept.
            if (!userIds.contains(uId)) {
                userIds.add(uId);
                avatars.add(avtId);
            }
        }

        if(timelineAdapterBean != null){
            eventIds.put(timelineAdapterBean.mId);
        }
        // The poster is added last and only if absent, so the poster counts once even when also
        // listed in events.
        if (!userIds.contains(uid)) {
            userIds.add(uid);
            avatars.add(avatar);
        }

        String countInfo = String.valueOf(userIds.size());
        String info = context.getString(R.string.text_n_friends_name_card_exchanged, countInfo);
        // 名片数目标示，重新设置字体样式
        titleText = new SpannableString(info);
        // The span covers the first occurrence of the count digits. With count "5" and info "5
        // friends...", it runs from 0 to 1.
        int startPoint = info.indexOf(countInfo);
        int endPoint = startPoint + countInfo.length();
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
        titleText.setSpan(sizeSpan, startPoint, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        StringBuilder formatTextBuffer = new StringBuilder(context.getString(R.string.text_visiting_card_num,userIds.size()));
        
        if(timelineAdapterBean != null){
            timelineAdapterBean.mHtmlTextInfo = formatTextBuffer.toString();
            timelineAdapterBean.mTextInfo = Html.fromHtml(timelineAdapterBean.mHtmlTextInfo,
                    TimelineAdapter.imageGetter, null);
            timelineAdapterBean.mViewType = 20;
        }
    }
}
