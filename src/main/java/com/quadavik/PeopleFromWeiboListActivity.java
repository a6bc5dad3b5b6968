/*
 * Shows the current user's Weibo contacts as a paged list, loaded only while a Weibo session is
 * valid and the user has a positive weiboUid. When that check fails, an empty layout with a button
 * starts SSO authorization, stores the token and uid, and then refreshes. Each row's action button
 * goes through inviteClickListener: registered users are handed to the activity helper with view
 * tags, and other contacts get a Weibo comment built from a share link. loadData stores isRefresh
 * in a field that parseUsers and the load callback read later, and row beans are changed from
 * callbacks before the list view is invalidated.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapter.WeiboFriendAdapter;
import com.bellatro.client.android.adapterbean.WeiboUserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来自微博的人脉列表activity
 */
public class PeopleFromWeiboListActivity extends AbstractUserListActivity {

    /** 是否为刷新加载 */
    private boolean isRefresh;
    
    /** 空布局 */
    protected View emptyLayout;
    
    /** 空布局绑定微博按钮 */
    protected Button emptyButton;
    
    /**
     * 创建好友适配器
     */
    @Override
    protected UserListAdapter createAdapter() {
        // The adapter is stored in the inherited field as well as returned, and onResume casts
        // that field back to WeiboFriendAdapter.
        adapter = new WeiboFriendAdapter(this, getListView());
        return adapter;
    }
    
    /**
     * 拼接邀请微博好友文字，总长度不超过140字
     */
    public String buildInviteText(String shortLink) {
        // The sender part is last name and first name with no separator between them, then company
        // and job title, each separated by a space.
        StringBuilder msg = new StringBuilder();
        msg.append(getCurrentUser().lastName);
        msg.append(getCurrentUser().firstName).append(" ");
        msg.append(getCurrentUser().company).append(" ");
        msg.append(getCurrentUser().jobTitle);
        
        String clipStr = " 邀请你使用人脉通。人脉通可以助你拓展人脉，获取商机，达成交易，下载地址：";
        clipStr += shortLink;
        // maxSize is what the 140-character budget leaves for the sender part after the fixed text
        // plus link; for example, a 60-character tail leaves 80.
        int maxSize = 140 - clipStr.length();

          // The sender part keeps at most maxSize - 1 characters so there is room for the
          // ellipsis: with maxSize 80, a 95-character sender becomes 79 characters plus "…",
          // making exactly 140 with the tail, while a 30-character sender is kept whole for a
          // total of 90.
          String cutContent = msg.substring(0, Math.min(msg.length(), maxSize - 1));
          if (msg.length() > maxSize - 1) {
            cutContent += "…";
          }

          
          msg = new StringBuilder(cutContent);
          
          msg.append(clipStr);

        return msg.toString();
    }
    
    /**
     * 点击邀请微博好友按钮
     */
    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The bean comes from the view's tag; a null bean or one already flagged mIsRMTFriend
            // leads to no action.
            final WeiboUserAdapterBean bean = (WeiboUserAdapterBean) v.getTag(R.id.tag_bean);
            
            if (bean == null) {
                
            } else if (bean.mIsRMTFriend) {
                
            } else if (bean.mIsRMTUser) {
                // The uid, server id, an empty account, a false notification flag and two
                // callbacks are attached as view tags before the same view is passed to the
                // helper's dynamicItemClickListener.
                v.setTag(R.id.tag_user_uid, bean.mUid);
                v.setTag(R.id.tag_user_serverid, bean.mServerId);

                v.setTag(R.id.tag_user_account, null);
                v.setTag(R.id.tag_notification, false);

                // The start callback marks the row as invited and records the uid on the current
                // user, and the failure callback reverses both steps, so the two must stay mirror
                // images; onResume later rebuilds row flags from that same current-user record.
                v.setTag(R.id.tag_callback_start, new Runnable() {
                    
                    @Override
                    public void run() {
                        bean.mIsRMTUserInviteSent = true;
                        getCurrentUser().addInvitedUser(bean.mUid);
                        getListView().invalidateViews();
                    }
                });

                v.setTag(R.id.tag_callback_failure, new Runnable() {
                    
                    @Override
                    public void run() {
                        bean.mIsRMTUserInviteSent = false;
                        getCurrentUser().removeInvitedUser(bean.mUid);
                        getListView().invalidateViews();
                    }
                });
                
                getActivityHelper().dynamicItemClickListener.onClick(v);

                MobclickAgentUtils.onEvent(getMainActivity(), "SC_Weibo_Add_v1635", "搜人脉_微博好友_点击加为人脉");
                
            } else {
                // Contacts that are neither flagged friends nor registered users get an invitation
                // as a Weibo comment.
                inviteWeiboFriend(bean);
            }
        }
    };
    
    /**
     * 通过微博评论邀请尚未注册的微博好友
     */
    private void inviteWeiboFriend(final WeiboUserAdapterBean bean) {
        // 尚未注册，邀请使用人脉通
        if (WeiboConnect.isSessionValid(PeopleFromWeiboListActivity.this,
                getCurrentUser().uid)) {
            // The row is marked as invited once the session is valid and the mark is undone if
            // the comment request fails.
            bean.mIsThirdPartUserInviteSent = true;
            // When the session is not valid, this method does nothing at all, so no mark is set
            // and no request is made.
            getListView().invalidateViews();
            
            MobclickAgentUtils.onEvent(PeopleFromWeiboListActivity.this, "InviteFriends", "添加人脉邀请微博好友");
            
            // shareUrl supplies the share location through geted, and that location becomes the
            // download link inside the invite text.
            ShareHelper.shareUrl(getActivityHelper(), "invite", "sina", getCurrentUser().uid, "sinaweibo", new ShareHelper.ShareCallback() {
                
                @Override
                public void geted(String location) {
                    WeiboParameters parameters = new WeiboParameters(WeiboConnect.WEIBO_KEY);
                    parameters.put("comment", buildInviteText(location));
                    // The invitation is posted as a comment on the contact's latest status,
                    // identified by mLatestWeiboStatusId.
                    parameters.put("id", String.valueOf(bean.mLatestWeiboStatusId));
                    
                    
                    WeiboConnect.shareCreateComment(PeopleFromWeiboListActivity.this, parameters, new RequestListener() {
                        
                        @Override
                        public void onWeiboException(WeiboException e) {
                            // The failure path clears the invited mark through mHandler, like the
                            // other row updates in this class.
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    bean.mIsThirdPartUserInviteSent = false;
                                    getListView().invalidateViews();
                                }
                            });
                            try {
                                // The exception message is parsed as JSON. An error_code from
                                // 21314 through 21327 inclusive clears the stored Weibo session
                                // for the current user. A missing code reads as 0 and is outside
                                // that range, and a message that is not JSON is ignored.
                                JSONObject errorObject = new JSONObject(e.getMessage());
                                int errorCode = JSONUtils.getInt(errorObject, "error_code", 0);
                                
                                if (errorCode >= 21314 && errorCode <= 21327) {
                                    WeiboConnect.clear(getMainActivity(), getCurrentUser().uid);
                                }
                            } catch (JSONException e1) {
                            }
                        }
                        
                        @Override
                        public void onComplete(String response) {
                            // A response counts as success only when its user object has an id
                            // above 0. The raw bytes are then cached under a key built from that
                            // id, for example "/.icon/weibo/123-comment" for id 123, and the row
                            // is marked again. An empty response or a missing id leaves the
                            // earlier mark as it is, and any exception is only logged.
                            try {
                                if (StringUtils.isNotEmpty(response)) {
                                    JSONObject root = new JSONObject(response);
                                    JSONObject user = JSONUtils.getJSONObject(root, "user", com.bellatro.android.util.JSONUtils.EMPTY_JSONOBJECT);
                                    long uid = JSONUtils.getLong(user, "id", -1L);
                                    if(uid > 0) {
                                        getAppService().putCache("/.icon/weibo/" + uid + "-comment", response.getBytes("utf-8"));
                                        mHandler.post(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                bean.mIsThirdPartUserInviteSent = true;
                                                getListView().invalidateViews();
                                            }
                                        });
                                    }
                                    
                                }
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    });
                }
            }, mHandler);
        }
    }

    /**
     * 解析微博好友列表
     */
    @Override
    public Collection<? extends WeiboUserAdapterBean> parseUsers(JSONObject response) throws JSONException {
        // Missing Result, array or code fall back to an empty object, an empty array and -1. Code
        // 2 never shows a dialog; any other code shows an error dialog when the array is empty.
        JSONObject root = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray weiboContactsArray = JSONUtils.getJSONArray(root, "weiboContactsArray", JSONUtils.EMPTY_JSONARRAY);
        int messageCode = JSONUtils.getInt(root, "messageCode", -1);
        if (messageCode == 2) {
        } else if (StringUtils.isEmpty(weiboContactsArray)) {
            getActivityHelper().showErrorDialog(messageCode);
        }
        
        // Only on a refresh does code 1020002 with an empty array clear the stored Weibo session
        // for the current user.
        if (messageCode == 1020002 && JSONUtils.isEmpty(weiboContactsArray) && isRefresh) {
            // 清空数据
            WeiboConnect.clear(this, getCurrentUser().uid);
        }
        
        return WeiboUserAdapterBean.parseUserList(getMainActivity(), getCurrentUser(), weiboContactsArray);
    }
    
    /**
     * 更新空布局
     */
    protected void updateEmptyView(){
        // The bind prompt is shown under the same condition that makes loadData skip the request:
        // an invalid session or a weiboUid of 0 or less.
        if(emptyLayout != null){
            if(!WeiboConnect.isSessionValid(PeopleFromWeiboListActivity.this, getCurrentUser().uid) || getCurrentUser().weiboUid <= 0){
                emptyLayout.setVisibility(View.VISIBLE);
            }else{
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
    
    protected int getLayoutId() {
        return R.layout.people_from_weibo_listview;
    }
    
    /**
     * 开始绑定微博
     */
    protected void startWeiboBinding(){
        // Authorization starts only when the account is not already bound, using the same test as
        // loadData and updateEmptyView.
        if (!WeiboConnect.isSessionValid(getApplicationContext(), getCurrentUser().uid) || getCurrentUser().weiboUid <= 0) {
            MobclickAgentUtils.onEvent(getMainActivity(), "BindingOtherAccount", "绑定微博");

            mSsoHandler = new SsoHandler(this, getWeiboAuth());
            mSsoHandler.authorize(new WeiboAuthListener() {
                
                @Override
                public void onWeiboException(WeiboException exception) {
                    Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(exception);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Bundle values) {
                    // Missing keys give a null token and expiry and a uid of 0; Long.valueOf
                    // throws on a uid string that is not numeric.
                    String token = values.containsKey("access_token") ? values.getString("access_token") : null;
                    String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
                    long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");
                    
                    // An empty token shows the failure toast and returns before any static token,
                    // uid or server binding is written.
                    if (StringUtils.isEmpty(token)) {
                        Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The token, uid and expiry go into WeiboConnect's static fields; the uid is
                    // then set on the current user and sent to the server through bindWeiboUid
                    // with no callback.
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expires_in);
                    
                    // 绑定微博UID
                    getCurrentUser().weiboUid = uid;
                    
                    MobclickAgentUtils.onEvent(getMainActivity(), "BindingOtherAccount", "添加人脉绑定微博");
        
                    getAppService().bindWeiboUid(uid, null);
        
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
                        // keepAccessToken stores the session under the current user's uid. The
                        // posted runnable then re-checks the empty layout and calls postRefresh to
                        // load the first page.
                        WeiboConnect.keepAccessToken(PeopleFromWeiboListActivity.this.getApplicationContext(), getCurrentUser().uid);
        
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // 更新空布局
                                updateEmptyView();
                                // 读取数据
                                postRefresh();
                            }
                        });
        
                    }
                }
            });
        }
    }
    
    /**
     * 列表为空时显示的文字
     */
    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_user_list_empty);
    }
    
    /**
     * 适配器数据为空时是否需要显示空布局
     */
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }

    /**
     * 读取数据
     *
     * @param isRefresh 是否需要刷新数据
     */
    @Override
    public void loadData(boolean isRefresh) {
        // Kept in a field because parseUsers and the callback below read it after this method
        // returns.
        this.isRefresh = isRefresh;

        long uid = getCurrentUser().uid;

        if (WeiboConnect.isSessionValid(this,uid) && getCurrentUser().weiboUid > 0) {
            prepareForLaunchData(this.isRefresh);

            // Requests the page chosen by getPage, with 50 contacts per page, passing the Weibo
            // access token held in WeiboConnect.
            getAppService().getWeiboContacts(uid, getCurrentUser().weiboUid, WeiboConnect.mAccessToken,
                    getPage(this.isRefresh), 50,
                    new DelegatingCallback() {
                        // count carries the number returned by updateUserList into the posted
                        // runnable, which reports whether the page was empty.
                        int count;
                        
                        public void onSuccess(JSONObject result, LoadCallback.LoadState snapshot) throws Exception {
                            count = updateUserList(PeopleFromWeiboListActivity.this.isRefresh, result);
                            
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyLaunchDataCompleted(PeopleFromWeiboListActivity.this.isRefresh, count == 0);
                                    updateEmptyView();
                                }
                            });
                        }
        
                        @Override
                        public void onError(Exception e) {
                            notifyLaunchDataFail(e);
                        }

                        // A finished result is treated exactly like a success by casting it to
                        // JSONObject.
                        @Override
                        public void onFinish(Object o, LoadCallback.LoadState snapshot) throws Exception {
                            onSuccess((JSONObject) o, snapshot);
                        }
                    });
        } else if(isLoading()) {
            // When the account is not bound but a load is in progress, the load is closed as a
            // refresh with no data, so the loading state ends without a request.
            notifyLaunchDataCompleted(true, true);
        }
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the adapter is used right after that call.
        super.setContentView(getLayoutId());
        super.onCreate(savedInstanceState);

        // Every row's action button shares inviteClickListener through the adapter.
        adapter.cardExchangeClickListener = inviteClickListener;
        
        emptyLayout = findViewById(R.id.no_item_layout);
        
        if(emptyLayout != null){
            // The empty layout starts hidden, and updateEmptyView in onResume then decides whether
            // it is visible.
            emptyLayout.setVisibility(View.GONE);
            emptyButton = (Button) emptyLayout.findViewById(R.id.empty_button);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    startWeiboBinding();
                }
            });
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        ((WeiboFriendAdapter)adapter).updateInviteStatus(getCurrentUser());
        getListView().invalidateViews();
        
        // 更新空布局
        updateEmptyView();
    }
    
    @Override
    protected Activity getMainActivity() {
        // The parent activity is used for analytics events, dialogs and parsing; getParent returns
        // null when the activity is not embedded in another one.
        return getParent();
    }

}
