/*
 * Reads a JSON array into a list of type and content pairs in the array's order. Elements that are
 * not objects or are empty are dropped.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购和招标 轮播
 */
public class PurchaseAndBidLoopTextBeans extends ArrayList<PurchaseAndBidLoopTextBeans.PurchaseAndBidLoopTextBean> {

    public PurchaseAndBidLoopTextBeans(JSONArray jsonArray) {
        if (JSONUtils.isNotEmpty(jsonArray)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObject)) {
                    add(new PurchaseAndBidLoopTextBean(jsonObject));
                }
            }
        }
    }

    public static final class PurchaseAndBidLoopTextBean extends AbstractBaseAdapter.AdapterBean {
        public int type;
        public String content;

        public PurchaseAndBidLoopTextBean(JSONObject jsonObject) {
            // type falls back to -1 when absent. content falls back to an empty string and is
            // trimmed.
            type = JSONUtils.getInt(jsonObject, "type", -1);
            content = JSONUtils.getString(jsonObject, "content", "").trim();
        }
    }
}
