/*
 * Parses Sina Weibo user records into user beans. parseUserList builds each bean with the empty
 * constructor and sets fields directly, so the JSON constructor's derived values (pinyin, search
 * string, city label) are not filled, and mViewType keeps its default 0. The match state marks
 * platform users and friends, and for platform users the profile tells whether an invite card was
 * already sent.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博数据Bean
 *
 */
public class WeiboUserAdapterBean extends UserAdapterBean {

    private static final long serialVersionUID = 3268104635108863476L;

    /**
     * 简介
     */
    public String mIntro;
    /**
     * 头像
     */
    public String mAvatar;
    /**
     * WB用户最新一条微博状态标识
     */
    public long mLatestWeiboStatusId;
    /**
     * 匹配状态
     */
    public int mMatchState;
    /**
     * 是否是好友(匹配状态为2)
     */
    public boolean mIsRMTFriend;
    /**
     * 是否是平台用户(匹配状态为1)
     */
    public boolean mIsRMTUser;
    /**
     * 微博ID
     */
    public long mSinaWeiboId;
    /**
     * 是否已经邀请了平台用户
     */
    public boolean mIsRMTUserInviteSent = false;
    /**
     * 是否已经邀请了第三方合作用户
     */
    public boolean mIsThirdPartUserInviteSent = false;

    /**
     * 解析用户列表
     * 
     * @param context
     * @param jArray
     * @return
     * @throws org.json.JSONException
     */
    public final static ArrayList<WeiboUserAdapterBean> parseUserList(
            Context context, final UserProfile profile, final JSONArray jArray)
            throws JSONException {
        ArrayList<WeiboUserAdapterBean> r = new ArrayList<WeiboUserAdapterBean>();
        JSONObject jUser;
        int len = jArray.length();
        WeiboUserAdapterBean user;
        for (int i = 0; i < len; i++) {
            jUser = jArray.getJSONObject(i);
            user = new WeiboUserAdapterBean();

            // The platform uid comes from rmtUID (-1 when absent), and mServerId is fixed at -1
            // for these rows.
            user.mUid = JSONUtils.getLong(jUser, "rmtUID", -1);
            user.mServerId = -1;
            // This class redeclares mSinaWeiboId and mAvatar, so these writes go to its own
            // fields. The fields of the same name in UserAdapterBean keep their defaults, and code
            // reading through a UserAdapterBean reference does not see these values.
            user.mSinaWeiboId = JSONUtils.getLong(jUser, "idstr", -1);
            user.mUserName = JSONUtils.getString(jUser, "name", "").trim();
            user.mMember = JSONUtils.getInt(jUser, "member", 0);
            // For a verified user the verified reason is tried first; the description fills mIntro
            // when the check below finds it empty.
            if (JSONUtils.getBoolean(jUser, "verified", false))
                user.mIntro = JSONUtils
                        .getString(jUser, "verified_reason", "").trim();
            if (StringUtils.isEmpty(user.mIntro))
                user.mIntro = JSONUtils.getString(jUser, "description", "")
                        .trim();
            user.mAvatar = JSONUtils.getString(jUser, "avatar_large", "")
                    .trim();
            user.mLatestWeiboStatusId = JSONUtils.getLong(jUser, "status_id",
                    -1);

            user.mMatchState = JSONUtils.getInt(jUser, "matchState", 0);
            // matchState 2 marks a friend and 1 a platform user; other values set neither flag,
            // and only platform users query the profile.
            user.mIsRMTFriend = user.mMatchState == 2;
            user.mIsRMTUser = user.mMatchState == 1;
            if (user.mIsRMTUser)
                user.mIsRMTUserInviteSent = profile.isCardSent(user.mUid);

            r.add(user);
        }
        return r;
    }
}
