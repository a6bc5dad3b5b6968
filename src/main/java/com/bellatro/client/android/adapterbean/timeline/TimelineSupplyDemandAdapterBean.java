/*
 * Builds the supply-and-demand timeline item. Beyond the shared fields it reads state, id, city
 * and industry code, and writes the header HTML and Spanned text into the outer bean with view
 * type 7. It then sorts the event contents by type and builds a bracketed city-and-industry tag.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Html;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供求信息AdapterBean
 */
public class TimelineSupplyDemandAdapterBean extends TimelineBaseBean {

    public int state;
    public int id;
    public String city;
    public String personIndustryCode;

    public String supplyContent;
    public String demandContent;
    public String recruitContent;
    public int recruitType;
    public int markCode;
    public int bestCode;
    public int validDays;
    public String industryTags;

    /**
     * 解析数据
     */
    public TimelineSupplyDemandAdapterBean(TimelineAdapterBean bean, Context context, JSONObject jsonObj, int viewType) {
        super(context, jsonObj);
        // state and id default to -1; the mark, best and valid-days codes below default to 0.
        this.state = JSONUtils.getInt(jsonObj, "state", -1);
        this.id = JSONUtils.getInt(jsonObj, "id", -1);
        this.city = JSONUtils.getString(jsonObj, "city", "").trim();
        this.personIndustryCode = JSONUtils.getString(jsonObj, "personIUCode", "").trim();

        final String colorString = UserProfile.ProfileColors.getMemberColor(member, "#0070d9");
        final StringBuilder buffer = new StringBuilder("<font color='" + colorString + "'>" + userName + "</font>");
        if(isBirthday) {
            buffer.insert(0, "<img src='ic_birthday.png' />");
        }
        if (member > 0) {
            buffer.append(" <img src='ic_list_vip.png' />");
        }
        appendInfoTag(buffer, company, job);
        buffer.append(" " + context.getString(R.string.text_trend_update_supply_or_demand_info));
        if(bean != null) {
            bean.mHtmlTextInfo = buffer.toString();
            bean.mTextInfo = Html.fromHtml(bean.mHtmlTextInfo, TimelineAdapter.imageGetter, null);
            bean.mViewType = 7;
        }

        final JSONArray eventsJsonArr = JSONUtils.getJSONArray(jsonObj, "events", JSONUtils.EMPTY_JSONARRAY);
        int size = eventsJsonArr.length();
        for (int i = 0; i < size; i++) {
            final JSONObject eventJsonObj = eventsJsonArr.optJSONObject(i);
            final int type = JSONUtils.getInt(eventJsonObj, "type", -1);
            final String info = JSONUtils.getString(eventJsonObj, "content", "");
            // Type 0 sets the supply text, 1 the demand text, and 2 the recruitment text plus
            // recruitType. Other types are ignored, a later event of the same type replaces an
            // earlier one, and a field with no matching event stays null.
            switch (type) {
                case 0:
                    supplyContent = info;
                    break;
                case 1:
                    demandContent = info;
                    break;
                case 2: // 事件类型为招聘信息
                    recruitContent = info;
                    recruitType = JSONUtils.getInt(eventJsonObj, "recruitType", 0);
                    break;
                default:
                    break;
            }
        }// end for i

        this.markCode = JSONUtils.getInt(jsonObj, "markCode", 0);
        this.bestCode = JSONUtils.getInt(jsonObj, "bestCode", 0);
        this.validDays = JSONUtils.getInt(jsonObj, "validDays", 0);

        final IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(personIndustryCode);
        // The tag reads "[city,industry]": city "Shanghai" with a known code gives
        // "[Shanghai,<industry name>]". Without a city it is "[industry]", and an unknown code
        // uses the localized "other" text.
        industryTags = "[";
        if (StringUtils.isNotEmpty(city)) {
            industryTags += city;
            industryTags += ",";
        }
        if (iuCode != null) {
            industryTags += iuCode.name;
        } else {
            industryTags += context.getString(R.string.text_other);
        }
        industryTags += "]";

        // The whole tag is blanked when StringUtils.isEmpty reports the city and code pair empty.
        if (StringUtils.isEmpty(city, personIndustryCode)) {
            industryTags = "";
        }// end if
    }

}
