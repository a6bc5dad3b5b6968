/*
 * Holds list rows as AdapterBean objects in an in-memory list and exposes them to Android list
 * views. It also gives subclasses shared helpers: a layout inflater, a Handler bound to the
 * constructing thread's looper, an image loader, the ApiClient instance and a dialog helper taken
 * from the hosting activity. Subclasses add and remove rows through the list methods, narrow
 * getBean to their own bean type and implement getView. The nested AdapterBean base parses
 * optional search-statistics ids from a row's JSON.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.mywantbuy.AbstractBaseFragmentActivity;
import com.quadavik.db.ModelBase;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.SearchListResultBackStatisticsBean;
import com.bellatro.client.android.image.BaseImageLoader;
import com.bellatro.client.android.message.MessageCounter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public abstract class AbstractBaseAdapter extends BaseAdapter {

    public int mState = 0;

    /**上下文对象**/
    protected Context mContext;
    /**Item的父容器**/
    protected final ViewGroup mParent;
    protected final LayoutInflater mInflater;
    protected final Handler mHandler = new Handler();
    /**
     * Backing list for every row; getCount, getItem and getBean all index into it, so adapter
     * positions are plain list indexes.
     */
    protected final ArrayList<AdapterBean> mItems;
    private final ApiClient mAppHelper;
    private DialogButtonListeners mActivityHelper;
    
    protected BaseImageLoader mImageLoader;

    public AbstractBaseAdapter(Context context, ViewGroup parent) {
        mParent = parent;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = new ArrayList<AdapterBean>();
        mImageLoader = new BaseImageLoader(mContext, 3, R.drawable.transparent);
        mAppHelper = ApiClient.getInstance(mContext);

        // If the context is neither activity type, mActivityHelper stays null and
        // getActivityHelper returns null.
        if (mContext instanceof AbstractBaseActivity) {
            mActivityHelper = ((AbstractBaseActivity) mContext).getActivityHelper();

        } else if (mContext instanceof AbstractBaseFragmentActivity) {
            mActivityHelper = ((AbstractBaseFragmentActivity) mContext).getNotifyHelper();
        }
    }

    public AdapterBean getBean(int position) {
        return mItems.get(position);
    }

    /**
     * None of the list mutators call notifyDataSetChanged, so callers must do that themselves
     * after changing rows.
     */
    public void insertItem(int position, AdapterBean bean) {
        mItems.add(position, bean);
    }

    public boolean addItem(AdapterBean bean) {
        return mItems.add(bean);
    }

    public boolean addItems(Collection<? extends AdapterBean> collection) {
        return mItems.addAll(collection);
    }

    public AdapterBean removeItem(int position) {
        return mItems.remove(position);
    }

    public boolean removeItem(AdapterBean bean) {
        return mItems.remove(bean);
    }

    public boolean removeItems(Collection<? extends AdapterBean> collection) {
        return mItems.removeAll(collection);
    }

    public void clearItems() {
        mItems.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends AdapterBean> List<T> getItems() {
        // The unchecked double cast returns the live backing list typed as the caller's T, not a
        // copy. Changes made through it change the adapter's rows, and reading an element that is
        // not a T fails with ClassCastException in the caller.
        return (List<T>) (List<?>) mItems;
    }

    public void clearImageCache() {
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }
    }

    public final ApiClient getAppHelper() {
        return mAppHelper;
    }

    public final DialogButtonListeners getActivityHelper() {
        return mActivityHelper;
    }

    /**
     * 获取我的信息
     * <br/>说明：{@link ApiClient#getProfile()}的快捷方法
     * @return  返回我的用户信息
     */
    public final UserProfile getUserInfo() {
        return getAppHelper().getProfile();
    }

    /**
     * 获取我的统计资料
     * <br/>说明：{@link UserProfile#messageCounter}的快捷方法
     * @return  返回统计资料
     */
    public final MessageCounter getMessageCentre() {
        return getUserInfo().messageCounter;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever rows are inserted or removed
        // before it.
        return position;
    }


    /**
     * Base for row beans whose JSON constructors record search-statistics ids when the row carries
     * them; the no-arg constructor leaves mSearchListResultBackStatisticsBean null.
     */
    public static abstract class AdapterBean extends ModelBase implements Serializable {

        private static final long serialVersionUID = 7320644674339749370L;

        public AdapterBean() {
            super();
        }

        /**
         * The context argument is not used; this constructor only forwards to the JSON
         * constructor.
         */
        public AdapterBean(Context context, JSONObject json) {
            this(json);
        }

        public AdapterBean(JSONObject json) {
            parseSearchStatistics(json);
        }
        
        public SearchListResultBackStatisticsBean mSearchListResultBackStatisticsBean;
        
        /**
         * Creates the statistics bean only when three conditions hold: the JSON is non-empty, at
         * least one of searchkeyid or searchId is present and non-null, and at least one of their
         * trimmed values is non-empty. Otherwise the field keeps its previous value, and any
         * exception is logged and leaves it unset as well.
         */
        final void parseSearchStatistics(JSONObject json) {
        	try {
	            if (JSONUtils.isNotEmpty(json) && (!json.isNull("searchkeyid") || !json.isNull("searchId"))) {
	            	
	            	String searchKeyId = JSONUtils.getString(json, "searchkeyid", "").trim();
	            	String searchId = JSONUtils.getString(json, "searchId", "").trim();
	            	
	            	if(StringUtils.isNotEmpty(searchId) || StringUtils.isNotEmpty(searchKeyId))
	            		mSearchListResultBackStatisticsBean = new SearchListResultBackStatisticsBean(searchId, searchKeyId);
	        	}
        	} catch (Exception e) {
        		LogUtils.printStackTrace(e);
        	}
        }
    }
}
