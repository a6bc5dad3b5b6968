/*
 * Tracks click counts per item in the IndustryClickCountBean table of sqt_db, where the pair (mId,
 * mType) identifies a row. addCount either inserts a first row with count 1 or raises the stored
 * count by one. queryAll lists one type's rows with the most-clicked first. One shared instance is
 * made on the first getServiceInstance call, and its constructor creates the table.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.quadavik.db.DatabaseHelper;

import java.util.List;

/**
 * 新闻点击量相关
 */
public class IndustryClickService {


    private static IndustryClickService instance;

    public IndustryClickService(Context context) {
        DatabaseHelper.createTable("sqt_db", IndustryClickCountBean.class);
    }

    public static final IndustryClickService getServiceInstance(Context context){
        if (instance == null) {
            instance = new IndustryClickService(context);
        }
        return instance;
    }

    /**
     * The caller's mCount is ignored and overwritten, so the caller's bean ends up holding the new
     * total. A new pair starts at 1; an existing pair goes from its stored count plus one, so a
     * stored 3 becomes 4.
     */
    public void addCount(IndustryClickCountBean bean) {
        IndustryClickCountBean existBean = DatabaseHelper.queryObject("sqt_db",
                IndustryClickCountBean.class, null,
                "mId=? and mType=?",
                new String[] { String.valueOf(bean.mId),String.valueOf(bean.mType)},  // where args
                null, // columns to group by
                null, // having
                null);// order by
        if (existBean == null) {
            bean.mCount = 1;
            DatabaseHelper.insertByClass("sqt_db", IndustryClickCountBean.class, bean.toContentValues());
        }else {
            existBean.mCount = existBean.mCount+1;
            bean.mCount = existBean.mCount;
            DatabaseHelper.updateByClass("sqt_db",IndustryClickCountBean.class,bean.toContentValues(),"mId=? and mType=?",new String[]{String.valueOf(bean.mId),String.valueOf(bean.mType)});
        }
    }

    public List<IndustryClickCountBean> queryAll(int type) {
        // Adding 0 to mCount makes the ordering numeric, with the highest count first.
        return DatabaseHelper.queryList("sqt_db", IndustryClickCountBean.class, null, "mType=?", new String[]{String.valueOf(type)}, null, null, "(mCount+0) desc");
    }

}
