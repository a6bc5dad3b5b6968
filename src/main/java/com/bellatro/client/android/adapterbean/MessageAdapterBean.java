/*
 * Builds a chat row bean for a list adapter from a server message JSON object. The JSON
 * constructor reads sender, timing, text, voice and state fields, then picks a view type from
 * whether selfUid sent the message and whether it has a voice URL. It then formats the send time
 * and emoji spans, and finally parseTypeInfo may override the view type from the nested
 * typeContent object. Both constructors set the same defaults, so parseTypeInfo falls back to
 * them.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.message.EmojiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = 7129334860226291187L;

	// 视图类型
	public int mViewType; // 视图类型
	public int mId; // 消息id
	public int mParentId; // 父级消息Id
	public long mSendUid; // 发送人uid
	public long mSendTime; // 发送时间
	public String mTextSendTime; // 时间text
	public int mSFrom; // 消息来源
	public String mContent; // 消息文本内容

	public SpannableString mContentSpannableString; // 消息文本spannable内容

	public String mVoiceUrl; // 语音地址
	public int mVoiceLength; // 语音长度
	public boolean mIsVoice; // 是否语音消息
	public int mUnRead; // 是否已读
	public int mLocalState; // 本地消息状态
	public String mTypeContent; // 类型内容
	public int mType; // 消息类型，具体见IM消息类型
	public String mContactMobile; // 联系手机号
	public int mPurchaseId; // 求购id
	public int mBidId; // 招标id
	public JSONArray mUids; // 通知的用户uids
	public String mSendAvatar;// 用户头像url，从接口解析回来直接设置

	public JSONArray mPurchaseIds; // 求购ids

	public MessageAdapterBean() {
		// Defaults that parseTypeInfo keeps when typeContent lacks the matching keys.
		mTypeContent = "{}";
		mType = 0;
		mPurchaseId = 0;
		mBidId = 0;
	}

	public MessageAdapterBean(Context c, long selfUid, JSONObject json) throws JSONException {
		super(c, json);
		mTypeContent = "{}";
		mType = 0;
		mPurchaseId = 0;
		mBidId = 0;

		mId = JSONUtils.getInt(json, "id", -1);
		mParentId = JSONUtils.getInt(json, "parentId", 0);
		mSendUid = JSONUtils.getLong(json, "uid", 0);
		mSendAvatar = JSONUtils.getString(json, "avatar", "").trim();
		mSendTime = JSONUtils.getLong(json, "sendTime", 0);
		mContent = JSONUtils.getString(json, "content", "");
		mVoiceUrl = JSONUtils.getString(json, "voiceUrl", "").trim();
		mVoiceLength = JSONUtils.getInt(json, "voiceLength", -1);
		// Only a non-blank URL makes a voice message; e.g. "  " trims to empty and gives a text
		// row.
		mIsVoice = StringUtils.isNotEmpty(mVoiceUrl);
		mLocalState = JSONUtils.getInt(json, "localState", -1);
		mUnRead = JSONUtils.getInt(json, "unRead", 1);
		mSFrom = JSONUtils.getInt(json, "sFrom", 0);

		JSONObject typeContent = JSONUtils.getJSONObject(json, "typeContent", JSONUtils.EMPTY_JSONOBJECT);
		mTypeContent = typeContent.toString();

		// Own messages get 1 for text or 3 for voice, and an unknown local state becomes 1; other
		// senders get 0 or 2, with local state always -1.
		if (selfUid == mSendUid) {
			mViewType = mIsVoice ? 3 : 1;
			if (mLocalState == -1) {
				mLocalState = 1;
			}
		} else {
			mViewType = mIsVoice ? 2 : 0;
			mLocalState = -1;
		}

		applyEmojiSpans(c);

		// Runs last because it may replace the view type chosen above.
		parseTypeInfo(typeContent);
	}

	/**
	 * 设置emoji相关信息
	 * 
	 * @param context
	 */
	public void applyEmojiSpans(Context context) {
		// Also refreshes the formatted send time, so a later call after changing mSendTime updates
		// both.
		mTextSendTime = TimeUtil.currentTimestamp(mSendTime);
		// A fresh spannable discards earlier spans; a null context leaves it without emoji.
		mContentSpannableString = new SpannableString(mContent);
		if (context == null) {// 如果没有传入Context上下文！则不进行解析
			return;
		}
		int index = 0;
		int startPos = 0;
		int endPos = 0;
		// 循环遍历每个字符！
		while (index < mContent.length()) {
			// The same bracket scan as the IM bean: endPos resumes past each "]", so each one is
			// consumed once; e.g. "[a]x[b]" yields the candidates "[a]" and "[b]".
			if (mContent.indexOf("[", index) != -1 && mContent.indexOf("]", endPos) != -1) {// 判定是表情，是以[开始以]结束
				startPos = mContent.indexOf("[", index);
				endPos = mContent.indexOf("]", endPos);
				if (endPos > startPos) {// "]"在"["之前时不是表情
					final String faceText = mContent.substring(startPos, endPos + 1);
					final ImageSpan imageSpan = EmojiHelper.getEmojiSpan(context, faceText);
					if (imageSpan != null) {// 如果是知道的QQ表情，进行加载显示
						mContentSpannableString.setSpan(imageSpan, startPos, endPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
			index = endPos;
			endPos++;
		}
	}

	public final void parseTypeInfo(final JSONObject typeInfo) throws JSONException {
		// Type, purchase and bid ids keep their current values when keys are missing;
		// contactMobile and uids reset to empty instead.
		mType = JSONUtils.getInt(typeInfo, "type", mType);
		mPurchaseId = JSONUtils.getInt(typeInfo, "purchaseId", mPurchaseId);
		mBidId = JSONUtils.getInt(typeInfo, "bidId", mBidId);
		mContactMobile = JSONUtils.getString(typeInfo, "contactMobile", "");
		mUids = JSONUtils.getJSONArray(typeInfo, "uids", JSONUtils.EMPTY_JSONARRAY);

		// Types 10-12 share view type 4, and type 15 also reads purchaseIds and uses 5; any other
		// type leaves the view type unchanged.
		switch (mType) {
			case 10:
			case 11:
			case 12:
				mViewType = 4;
				break;

			case 15:
				mPurchaseIds = JSONUtils.getJSONArray(typeInfo, "purchaseIds", JSONUtils.EMPTY_JSONARRAY);
				mViewType = 5;

				break;
		}
	}
}
