/*
 * Holds one row of the message-session list, built from a session JSON object plus the signed-in
 * user's profile. The constructor reads the flat fields with defaults, then runs three steps in
 * order. applyEmoticonSpans turns bracketed tokens in mContent into image spans. resolveSender
 * replaces the counterpart fields using the UID/UID2 pair. fillUserFromCache then overwrites them
 * from the local friends table, keyed by the resolved mSendUid.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.message.EmojiHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息会话列表适配器数据类
 */
public class MessageSessionAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = 718184995813122445L;

	//点赞,评论伪装分享话题圈ID
	public static final int INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE = -54321;

	public int mTopicId;//						话题圈ID
	public int mVAuth;//						用户的认证信息
	public int mMember;//						会员标识
	public String mUName;//						会话对方用户昵称
	public String mContent;//						最后留言内容
	public long mSendTime;//					最后留言时间
	public long mSendUid;//						会话对方用户ID
	public String mAvatar;//					会话对方用户头像

	public int mCount;//						留言条数
	public int mLocalState;//					留言消息会话当前状态
	public int mUnRead;//						未读标识
	public int mTypeOf;//						消息类型

	// 是否已从JMessage获取过用户信息
	public boolean _flag_jmessage_get_user_infoed = false;

	// 聊天最新一条语音消息没有读标识
	public boolean _flag_latest_receive_voice_message_is_unread = false;

	//表情文字
	public SpannableString mContentSpannableString;

	public String mUserCompany;//公司名称
	public String mUserJob;//岗位名称

	public MessageSessionAdapterBean() {
	}
	
	/**
	 * 数据转换构造器
	 * @param jsonObject
	 * @throws JSONException
	 */
	public MessageSessionAdapterBean(JSONObject jsonObject, Context context, UserProfile userProfile) throws JSONException {
		super(context, jsonObject);

        mTopicId = JSONUtils.getInt(jsonObject, "id", 0);
        mVAuth = JSONUtils.getInt(jsonObject, "vAuth", 0);
        mMember = JSONUtils.getInt(jsonObject, "member", 0);
        mUName = JSONUtils.getString(jsonObject, "uName", "");
        mContent = JSONUtils.getString(jsonObject, "content", "");
        mSendTime = JSONUtils.getLong(jsonObject, "sendTime", 0);

        mSendUid = JSONUtils.getLong(jsonObject, "sendUid", -1L);
        mAvatar = JSONUtils.getString(jsonObject, "avatar", "").trim();
        mCount = JSONUtils.getInt(jsonObject, "count", 0);
        mLocalState = JSONUtils.getInt(jsonObject, "localState", -1);
        mUnRead = JSONUtils.getInt(jsonObject, "unRead", 1);
        mTypeOf = JSONUtils.getInt(jsonObject, "typeOf", 0);
        
        // Order matters: the spans read the mContent parsed above, and fillUserFromCache looks up
        // the friend by the mSendUid that resolveSender may have just replaced.
        applyEmoticonSpans(context);
        resolveSender(jsonObject, userProfile);
        fillUserFromCache(userProfile);
	}
	
    /**
     * Picks the other party of a two-user session and needs both UID and UID2 present, otherwise
     * the flat fields stay. If the viewer is UID the UID2 side is taken, if the viewer is UID2 the
     * UID side, and if both ids are equal and not the viewer, that shared id; a side is taken only
     * when its id is not -1. Example: viewer 100, UID 100, UID2 200 gives mSendUid 200 with
     * UName2, vAuth2, member2 and avatar2.
     */
    private final void resolveSender(JSONObject jsonObject, UserProfile userProfile) throws JSONException {
    	if (!JSONUtils.isNotEmpty(jsonObject)||jsonObject.isNull("UID")||jsonObject.isNull("UID2")) {
    		return;
    	}
    	
    	long UID = JSONUtils.getLong(jsonObject, "UID", -1L);
    	long UID2 = JSONUtils.getLong(jsonObject, "UID2", -1L);
    	String UName = JSONUtils.getString(jsonObject, "UName", "");
    	String UName2 = JSONUtils.getString(jsonObject, "UName2", "");
    	int vAuth = JSONUtils.getInt(jsonObject, "vAuth", 0);
    	int vAuth2 = JSONUtils.getInt(jsonObject, "vAuth2", 0);
    	int member = JSONUtils.getInt(jsonObject, "member", 0);
    	int member2 = JSONUtils.getInt(jsonObject, "member2", 0);
        String avatar = JSONUtils.getString(jsonObject, "avatar", "").trim();
        String avatar2 = JSONUtils.getString(jsonObject, "avatar2", "").trim();
		if (userProfile.uid==UID&&UID2!=-1) {
			mSendUid = UID2;
			mUName = UName2;
			mVAuth = vAuth2;
			mMember = member2;
			mAvatar = avatar2;
		} else if (userProfile.uid==UID2&&UID!=-1) {
			mSendUid = UID;
			mUName = UName;
			mVAuth = vAuth;
			mMember = member;
			mAvatar = avatar;
		} else if (UID==UID2 && UID!=userProfile.uid&&UID!=-1) {
			mSendUid = UID;
			mUName = UName;
			mVAuth = vAuth;
			mMember = member;
			mAvatar = avatar;
		}
	}

    /**
     * Always rebuilds mContentSpannableString; only with a context does it attach an image span
     * over each [..] token EmojiHelper recognises. After a pair, iStart jumps to the ']' and iEnd
     * one past it; otherwise both step by one until iStart reaches the length. Trace "a[x]b": '['
     * at 1 and ']' at 3 span 1–4, then no '[' remains, so the loop steps 3, 4, 5 and stops.
     */
    public final void applyEmoticonSpans(Context context) {
        mContentSpannableString = new SpannableString(mContent);
    	if (context!=null) {
	        int iStart = 0;// 查找"["的起始位置
	        int iEnd = 0;// 查找"]"的起始位置
	        for (int i = 0; i < mContent.length(); i = iStart) {
	            if (mContent.indexOf("[", iStart) != -1 && mContent.indexOf("]", iEnd) != -1) {
	                int start = mContent.indexOf("[", iStart);
	                iEnd = mContent.indexOf("]", iEnd);
	                // 只处理"["在"]"之前的表情文字
	                if (start < iEnd) {
	                    ImageSpan span = EmojiHelper.getImageSpan(context, mContent.substring(start, iEnd + 1));
	                    if (span != null) {
	                        mContentSpannableString.setSpan(span, start, iEnd + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
	                    }
	                }
	            }
	            iStart = iEnd;
	            iEnd = iStart + 1;
	        }
    	}
    }
    
    /**
     * When a cached friend row exists for (viewer uid, mSendUid), it supplies verification,
     * membership and avatar; no row leaves them as set. The cached name replaces mUName only when
     * mUName is already non-empty, so an empty name stays empty.
     */
    public final void fillUserFromCache(UserProfile userProfile) {
    	UserAdapterBean user = MyFriendsSyncDb.queryFriend(userProfile.uid, mSendUid);
    	if (user!=null) {
    		mVAuth = user.mVAuth;
            mMember = user.mMember;
            if (StringUtils.isNotEmpty(mUName)) {
                mUName = user.mUserName;
            }
    		mAvatar = user.mAvatar;
		}
    }
}
