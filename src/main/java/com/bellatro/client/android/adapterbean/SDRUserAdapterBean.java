/*
 * Turns supply, demand and recruitment JSON entries into timeline beans of type 7. The constructor
 * lets the timeline superclass parse the shared fields and makes sure a supply/demand holder
 * exists. It then fills that holder's supply, demand and recruitment text and recruitment type
 * from the same object, and takes the bean id from the holder's uid. createList applies the
 * constructor to each array element in order.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineSupplyDemandAdapterBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供/需/招聘列表数据Bean
 *
 */
public class SDRUserAdapterBean extends TimelineAdapterBean {

    private static final long serialVersionUID = -3410648159935416953L;

    /**
     * 解析单条数据
     * 
     * @param context
     * @param jObject
     * @throws JSONException
     */
    public SDRUserAdapterBean(Context context, JSONObject jObject)
            throws JSONException {
        // 7：供/需/招聘类型
        super(context, jObject, 7);
        // Built here only when the super call left it null; a holder that already exists is kept,
        // and the four fields below overwrite whatever it held.
        if (updateSupplyDemandInfo == null)
            updateSupplyDemandInfo = new TimelineSupplyDemandAdapterBean(this,
                    context, jObject, 7);
        updateSupplyDemandInfo.supplyContent = JSONUtils.getString(jObject,
                "supplyInfo", "").trim();
        updateSupplyDemandInfo.demandContent = JSONUtils.getString(jObject,
                "demandInfo", "").trim();
        updateSupplyDemandInfo.recruitContent = JSONUtils.getString(jObject,
                "recruitInfo", "").trim();
        updateSupplyDemandInfo.recruitType = JSONUtils.getInt(jObject,
                "recruitType", 0);

        // The cast to int keeps only the low 32 bits, so a uid above Integer.MAX_VALUE gives a
        // different, possibly negative, mId.
        mId = (int) updateSupplyDemandInfo.uid;
    }

    /**
     * 解析用户列表
     * 
     * @param context
     * @param jArray
     * @return
     * @throws JSONException
     */
    public final static ArrayList<SDRUserAdapterBean> createList(
            Context context, JSONArray jArray) throws JSONException {
        ArrayList<SDRUserAdapterBean> r = new ArrayList<SDRUserAdapterBean>();
        JSONObject jObject;
        int len = jArray.length();
        SDRUserAdapterBean user;
        for (int i = 0; i < len; i++) {
            // getJSONObject throws on an element that is not an object, and any exception here or
            // in the constructor ends the whole parse with no partial list, unlike
            // UserAdapterBean.createList, which skips such entries.
            jObject = jArray.getJSONObject(i);
            user = new SDRUserAdapterBean(context, jObject);
            r.add(user);
        }
        return r;
    }
}
