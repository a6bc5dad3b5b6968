/*
 * Cursor-backed counterpart of AbstractBaseAdapter: it passes the cursor and auto-requery flag to
 * CursorAdapter and keeps the context, a Handler, an inflater and the ApiClient instance for
 * subclasses, which supply the row views.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CursorAdapter;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.CacheLoader;
import com.bellatro.client.android.api.UserProfile;

public abstract class CursorBaseAdapter extends CursorAdapter {

    protected Context mContext;
    protected Handler mHandler;
    protected LayoutInflater mInflater;
    private ApiClient mAppHelper;

    public CursorBaseAdapter(Context context, Cursor cursor, boolean isAutoRequery) {
        super(context, cursor, isAutoRequery);
        mContext = context;
        mHandler = new Handler();
        mInflater = LayoutInflater.from(mContext);
        mAppHelper = ApiClient.getInstance(mContext);
    }

    /**
     * Returns the ApiClient typed as the CacheLoader it is assignable to.
     */
    public CacheLoader getAppComponent() {
        return mAppHelper;
    }

    public UserProfile getUserInfo() {
        return getAppComponent().getProfile();
    }

    /**
     * Casts the context on every call, so this requires the adapter to have been built with an
     * AbstractBaseActivity.
     */
    public DialogButtonListeners getActivityHelper() {
        return ((AbstractBaseActivity) mContext).getActivityHelper();
    }

    public void release() {
    }
}
