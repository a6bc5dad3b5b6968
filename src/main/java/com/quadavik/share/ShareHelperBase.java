/*
 * Holds the activity a share helper works for and gives subclasses access to the activity's views,
 * user, API client, dialog listeners, Weibo auth and Tencent objects. The handler and SSO handler
 * are copied from the activity once in the constructor, while the getters ask the activity again
 * on every call.
 */
package com.quadavik.share;

import android.os.Handler;
import android.view.View;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.ShareManager;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

public abstract class ShareHelperBase {

    protected AbstractBaseActivity activity;
    protected Handler handler;
    protected SsoHandler weiboSsoHandler;

    protected ShareManager shareDialogHelper;

    public ShareHelperBase(AbstractBaseActivity activity) {
        this.activity = activity;
        this.handler = this.activity.mHandler;
        this.weiboSsoHandler = this.activity.mSsoHandler;
        // Each helper creates its own ShareManager bound to the activity, and subclasses send
        // every platform share through it.
        this.shareDialogHelper = new ShareManager(activity);
    }

    public View findViewById(int id) {
        return this.activity.findViewById(id);
    }

    public final UserProfile getCurrentUser(){
        return this.activity.getCurrentUser();
    }

    public DialogButtonListeners getActivityHelper(){
        return this.activity.getActivityHelper();
    }

    public final ApiClient getAppService() {
        return this.activity.getAppService();
    }

    public final WeiboAuth getWeiboAuth(){
        return this.activity.getWeiboAuth();
    }

    public final Tencent getTencent() {
        return this.activity.getTencent();
    }

}
