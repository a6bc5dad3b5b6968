/*
 * Turns JPush IM messages into row beans for a chat list adapter. Each bean carries a view type
 * code that picks the layout, plus display text as a SpannableString. The main constructor maps a
 * message's content type, direction and custom-message type to that code, and falls back to an
 * unsupported-message row when no code applies. buildMessageList walks a conversation oldest first
 * and wraps each message. Between the message rows it adds plain-text rows: time headers, a daily
 * not-a-friend notice, revealed contact details after an exchange reply, and warnings about links
 * or money. applyEmojiSpans overlays emoji image spans on bracketed tokens in text content.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.R;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.db.TempUserInfoDb;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.message.CustomMessageType;
import com.bellatro.client.android.message.EmojiHelper;
import com.bellatro.client.android.message.JMessageSessions.CustomMessageHelper;
import com.bellatro.client.android.widget.WechatSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * (极光)消息对话列表适配器的数据对象Bean
 */
public class JMessageAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -3677503926960679956L;
	/**
	 * Source message; null for beans built by the no-arg or text-only constructors, so
	 * buildMessageList checks it before reading it.
	 */
	public Message mJMessageObject;
	/**
	 * Layout selector: 0/1 text received/sent, 2/3 image sent/received, 6/7 voice sent/received, 8
	 * event notification, 12/13 sent-unsupported or local notice / received-unsupported, 14-21
	 * contact exchange, 22 time header, 23-33 card, product and recommendation rows; -1 only while
	 * the constructor is still deciding.
	 */
	public int mViewType;
	public SpannableString mMessageContentSpannableString;
	public String mAvatar;
	/**
	 * Peer uid, set only for received messages; it stays 0 for sent ones.
	 */
	public long mUid;
	/**
	 * Raw text behind the spannable; buildMessageList scans it for warning keywords.
	 */
	private String mMessageContent;// 纯文本聊天内容

	public JMessageAdapterBean() {

	}

	/**
	 * Classifies one message; userAdapterBean supplies the peer's uid and avatar for received
	 * messages and may be null.
	 */
	public JMessageAdapterBean(Context context, Message jMessageObject, UserAdapterBean userAdapterBean) {
		mJMessageObject = jMessageObject;
		MessageContent jMessageContent = jMessageObject.getContent();
		// Only text content gets emoji parsing; the custom exchange branches below may replace
		// both the text and the spannable.
		if (jMessageContent instanceof TextContent) {
			mMessageContent = ((TextContent) jMessageContent).getText();
			applyEmojiSpans(context);
		}
		if (jMessageObject != null) {
			boolean isSender = jMessageObject.getDirect().equals(MessageDirect.send);
			if (!isSender) {// 如果不是自己
				// Without a user bean the uid is the numeric sender id divided by 3, e.g. fromID
				// "300" gives 100; a non-numeric id throws NumberFormatException.
				mUid = userAdapterBean != null ? userAdapterBean.mUid : Long.valueOf(jMessageObject.getFromID()) / 3;
				if (userAdapterBean != null) {
					mAvatar = userAdapterBean.mAvatar;
				}
			}
			mViewType = -1;
			final ContentType contentType = jMessageObject.getContentType();
			if (contentType == ContentType.text) {
				// 文本类型！
				TextContent textContent = (TextContent) jMessageObject.getContent();
				mViewType = isSender ? 1 : 0;// 是否是自己发送方
				// Custom messages are text messages with an embedded type; values at or below the
				// None value keep the plain-text code 0 or 1.
				final int customMsgType = CustomMessageHelper.getCustomMsgType(textContent);
				if (customMsgType > CustomMessageType.JMSGCustomMsgType_None.value) {
					if (customMsgType == CustomMessageType.JMSGCustomMsgType_Card.value) {// 用名片分享对方！
						mViewType = isSender ? 24 : 23;
					} else if (customMsgType == CustomMessageType.JMSGCustomMsgType_PhoneExchangeRequest.value) {// 向对方请求交换电话号码！
						if (isSender) {// 我请求别人交换联系方式！
							mViewType = 15;
							// The sender sees a fixed waiting notice instead of the raw payload.
							mMessageContent = context.getString(R.string.text_you_sent_phone_exchange_ok_please_wait_she_agree);
							mMessageContentSpannableString = new SpannableString(mMessageContent);
						} else {// 别人请求我交换电话号码！
							mViewType = 14;
						}
					} else if (customMsgType == CustomMessageType.JMSGCustomMsgType_PhoneExchangeResponse.value) {// 向对方回复交换电话号码！
						if (isSender) {// 我回复申请，同意或拒绝交换联系方式！
							mViewType = 17;
							// A missing "agree" flag counts as a refusal.
							if (JSONUtils.getBoolean(CustomMessageHelper.getCustomMsgBody(textContent), "agree", false)) {
								mMessageContent = context.getString(R.string.text_i_agree_to_exchange_contact_with_you);
							} else {
								mMessageContent = context.getString(R.string.text_i_refused_to_exchange_contact_with_you);
							}
							mMessageContentSpannableString = new SpannableString(mMessageContent);
						} else {// 别人回复申请！
							mViewType = 16;
						}
					} else if (customMsgType == CustomMessageType.JMSGCustomMsgType_WeiXinExchangeRequest.value) {// 向对方请求交换微信！
						if (isSender) {// 我请求别人交换联系方式！
							mViewType = 19;
							mMessageContent = context.getString(R.string.text_you_sent_wechat_exchange_ok_please_wait_she_agree);
							mMessageContentSpannableString = new SpannableString(mMessageContent);
						} else {// 别人请求我交换微信！
							mViewType = 18;
						}
					} else if (customMsgType == CustomMessageType.JMSGCustomMsgType_WeiXinExchangeResponse.value) {// 向对方回复交换微信！
						if (isSender) {// 我回复申请，同意或拒绝交换微信！
							mViewType = 21;
							if (JSONUtils.getBoolean(CustomMessageHelper.getCustomMsgBody(textContent), "agree", false)) {
								mMessageContent = context.getString(R.string.text_i_agree_to_exchange_wechat_with_you);
							} else {
								mMessageContent = context.getString(R.string.text_i_refused_to_exchange_wechat_with_you);
							}
							mMessageContentSpannableString = new SpannableString(mMessageContent);
						} else {// 别人回复申请！
							mViewType = 20;
						}
					}  else if(customMsgType == CustomMessageType.JMSGCustomMsgType_BrowseProduct.value)// 浏览产品图片
					{
						mViewType = isSender ? 26 : 25;
					} else if(customMsgType == CustomMessageType.JMSGCustomMsgType_BidInterest.value)// 输出我有兴趣的呼声
					{
						mViewType = isSender ? 28 : 27;
					} else if(customMsgType == CustomMessageType.JMSGCustomMsgType_RecommendUsers.value)// 推荐用户列表
					{
						mViewType = 29;
					} else if(customMsgType == CustomMessageType.JMSGCustomMsgType_RecommendProducts.value)// 推荐产品列表
					{
						mViewType = 30;
					} else if(customMsgType == CustomMessageType.JMSGCustomMsgType_RecommendPurchases.value)// 推荐呼声列表
					{
						mViewType = 31;
					} else if(customMsgType == CustomMessageType.JMSGCustomMsgType_RecommendSpreadResult.value)// 推广信息分享列表
					{
						mViewType = 32;
					} else if(customMsgType == CustomMessageType.JMSGCustomMsgType_RecommendPromotePictureContent.value)// 推广图片内容
					{
						// A promote-picture message sent by the user has no layout of its own, so
						// it drops to the unsupported fallback below.
						mViewType = isSender ? -1 : 33;
					} else
					{
						// Unrecognised custom types also drop to the unsupported fallback.
						mViewType = -1;
					}
				}
			} else if (contentType == ContentType.image) {
				// 图片类型
				mViewType = isSender ? 2 : 3;
			} else if (contentType == ContentType.voice) {
				// 语音类型
				mViewType = isSender ? 6 : 7;
			} else if (contentType == ContentType.location) {
				// 地理位置类型

			} else if (contentType == ContentType.video) {
				// 视频类型

			} else if (contentType == ContentType.eventNotification) {
				// 与事件相关的通知类型
				mViewType = 8;
			} else if (contentType == ContentType.custom) {
				// 自定义类型
			}

			// 此处加了个默认的View，当聊天消息不支持的时候也会走默认的消息布局
			if (mViewType == -1) {
				// Both branches show the same notice and differ only in the code: 13 for received,
				// 12 for sent.
				if (jMessageObject.getDirect() == MessageDirect.receive) {// 别人发来的不支持的消息
					mMessageContent = context.getString(R.string.text_can_not_support_im_message);
					mMessageContentSpannableString = new SpannableString(mMessageContent);
					mViewType = 13;
				} else {// 自己发出的不支持的消息
					mMessageContent = context.getString(R.string.text_can_not_support_im_message);
					mMessageContentSpannableString = new SpannableString(mMessageContent);
					mViewType = 12;
				}
			}
		}
	}

	/**
	 * Builds a local notice row that no message backs; callers reuse it for time headers by
	 * overwriting the view type.
	 */
	public JMessageAdapterBean(String msgTextContent) {
		mMessageContent = msgTextContent;
		mMessageContentSpannableString = new SpannableString(mMessageContent);
		mViewType = 12;
	}

	/**
	 * 【功能描述】：将（极光）消息对话列表数据自动转为消息适配器显示的多个Bean自动数据组合转换过程！
	 * 
	 * @param conversation
	 *            (自己)会话对象
	 * @param mSelfUid
	 *            自己的uid
	 * @param mOtherUid
	 *            对方的uid
	 * @param maxMeesageCount
	 *            获取消息的起始位置
	 * 
	 * @return List<JMessageAdapterBean> 个数 >= List<Message>个数
	 */
	public static final ArrayList<JMessageAdapterBean> buildMessageList(Context context, Conversation conversation, long mSelfUid, long mOtherUid, int maxMeesageCount) {
		ArrayList<JMessageAdapterBean> messages = new ArrayList<JMessageAdapterBean>();
		// A temporary-user record wins over a friend record when both exist; the chosen bean
		// supplies the name and avatar for every row.
		UserAdapterBean tempUser = TempUserInfoDb.queryTempUser(mOtherUid);// 查询是否有临时用户！
		UserAdapterBean friend = MyFriendsSyncDb.queryFriend(mSelfUid, mOtherUid);// 是否是个人好友！
		if (tempUser != null) {
			friend = null;
		}
		// Starts at 0, so the first message always gets a time header.
		long lastMessageDate = 0;
		final UserAdapterBean userAdapterBean = tempUser == null ? friend : tempUser;
		// 获取今天开始的时间戳
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);// 先判定，当天时间的最小值
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Midnight of the current local day; messages at or after it get an HH:mm header, older
		// ones an MM-dd HH:mm header.
		final long currentDayStartDate = calendar.getTimeInMillis();
		final boolean isFriend = ApiClient.getInstance(context).getProfile().isFriend(mOtherUid);
		// Keyed by yyyyMMdd, so the not-a-friend notice appears once per calendar day.
		final HashMap<String, Boolean> tipsMap = new HashMap<String, Boolean>();
		if (conversation != null) {
			// Reads oldest first, with maxMeesageCount as the starting position and
			// Integer.MAX_VALUE as the count, so the list runs to the newest message.
			final List<Message> JMessageObjList = conversation.getMessagesFromOldest(maxMeesageCount, Integer.MAX_VALUE);// 获取消息列表！
			for (Message JMessageObject : JMessageObjList) {
				final JMessageAdapterBean messageAdapterBean = new JMessageAdapterBean(context, JMessageObject, userAdapterBean);
				if (messageAdapterBean.mJMessageObject != null) {
					final long createTime = messageAdapterBean.mJMessageObject.getCreateTime();
					// A header goes before a message when at least 10 minutes have passed since
					// the last header. E.g. messages at 10:00, 10:05 and 10:12 get headers before
					// the first and third only.
					if (createTime - lastMessageDate >= 10 * 60 * 1000) {// 如果大于10分钟，就显示！
						JMessageAdapterBean jMessage = null;
						if (createTime >= currentDayStartDate) {// 当天0点！
							jMessage = new JMessageAdapterBean(TimeUtil.format("HH:mm", createTime));// 显示小时：分钟
						} else {// 非当天的，显示：月：日：小时：分钟
							jMessage = new JMessageAdapterBean(TimeUtil.format("MM-dd HH:mm", createTime));
						}

						if (jMessage != null) {
							jMessage.mViewType = 22;
							messages.add(jMessage);
						}
						lastMessageDate = createTime;// 把最后一次时间戳记录！
					}
				}
				// The message row is added before its extra notices, so each notice follows the
				// message it concerns.
				messages.add(messageAdapterBean);
				//---------------下面检测消息提示-------------------------
				// 对方非你的好友，提示你，你们还不是好友！
				if (!isFriend && (messageAdapterBean.mJMessageObject != null && messageAdapterBean.mJMessageObject.getDirect() == MessageDirect.receive) && mOtherUid != 2228595L) {
					// 日期
					final String displayDate = TimeUtil.format("yyyyMMdd", messageAdapterBean.mJMessageObject.getCreateTime());
					// 一天提示一次！
					if (tipsMap.get(displayDate) == null) {
						// Only the first received message of each day from a non-friend adds this
						// notice, and one fixed uid is excluded.
						final String text = context.getString(R.string.text_she_is_not_your_friend_tips);
						messages.add(new JMessageAdapterBean(text));
					}
					// Marking the day on every match keeps later messages of that day silent.
					tipsMap.put(displayDate, true);
				}

				// A sent phone reply that agrees is followed by a row with the peer's number from
				// "requestContact"; without a user bean the name falls back to a literal.
				if (messageAdapterBean.mViewType == 17) {// 我回复了交换电话号码，同意时显示对方的电话号码
					if (messageAdapterBean.mJMessageObject != null && messageAdapterBean.mJMessageObject.getDirect() == MessageDirect.send) {// 我发送的回复
						final JSONObject jsonObject = CustomMessageHelper.getCustomMsgBody(messageAdapterBean.mJMessageObject.getContent());
						if (JSONUtils.getBoolean(jsonObject, "agree", false)) {
							final String phone = JSONUtils.getString(jsonObject, "requestContact", "").trim();
							final String text = context.getString(R.string.text_who_phone_number_is_n, userAdapterBean != null ? userAdapterBean.mChineseName : "对方", phone);
							messages.add(new JMessageAdapterBean(text));
						}
					}

				} else if (messageAdapterBean.mViewType == 21) {// 我回复了交换微信，同意时显示对方的微信号码
					if (messageAdapterBean.mJMessageObject != null && messageAdapterBean.mJMessageObject.getDirect() == MessageDirect.send) {// 我发送的回复
						final JSONObject jsonObject = CustomMessageHelper.getCustomMsgBody(messageAdapterBean.mJMessageObject.getContent());
						if (JSONUtils.getBoolean(jsonObject, "agree", false)) {
							final String weiXin = JSONUtils.getString(jsonObject, "requestContact", "").trim();
							final String text = context.getString(R.string.text_who_wechat_number_is_n, userAdapterBean != null ? userAdapterBean.mChineseName : "对方", weiXin);
							final JMessageAdapterBean chatMessageAdapterBean = new JMessageAdapterBean(text);
							WechatSpan wechatSpan = new WechatSpan(weiXin, context);
							// The link span covers the last weiXin.length() characters, so the
							// formatted string must end with the WeChat id; e.g. text of length 20
							// and id "abc" gives a span from 17 to 20.
							chatMessageAdapterBean.mMessageContentSpannableString.setSpan(wechatSpan, text.length() - weiXin.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							messages.add(chatMessageAdapterBean);
						}
					}
				} else {
					// A received WeChat reply that agrees gets the same tail span over its own
					// text, using "responseContact".
					if (messageAdapterBean.mViewType == 20) {
						final JSONObject jsonObject = CustomMessageHelper.getCustomMsgBody(messageAdapterBean.mJMessageObject.getContent());
						final String text = messageAdapterBean.mMessageContent;
						if (JSONUtils.getBoolean(jsonObject, "agree", false)) {
							final String weiXin = JSONUtils.getString(jsonObject, "responseContact", "").trim();
							final WechatSpan wechatSpan = new WechatSpan(weiXin, context);
							messageAdapterBean.mMessageContentSpannableString.setSpan(wechatSpan, text.length() - weiXin.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
				
				//检测欺骗狗狗
				if (messageAdapterBean.mJMessageObject != null && messageAdapterBean.mJMessageObject.getDirect() == MessageDirect.receive && messageAdapterBean.mJMessageObject.getContentType() == ContentType.text ) {// 别人发过来的消息!
					// Only received text is checked, and a link match wins over money keywords, so
					// each message yields at most one warning.
					if (messageAdapterBean.mMessageContent.toLowerCase(Locale.getDefault()).contains("http://") || messageAdapterBean.mMessageContent.toLowerCase(Locale.getDefault()).contains("https://")) {// 为什么要发送http的！
						final String text = "请警惕任何向你获取或要求你输入账号及密码的行为，务必确认对方的身份";
						messages.add(new JMessageAdapterBean(text));
					} else if (messageAdapterBean.mMessageContent.contains("资金") || messageAdapterBean.mMessageContent.contains("钱") || messageAdapterBean.mMessageContent.contains("银行账号")) {// 提及财产
						final String text = "如果聊天中有提及财产，请务必先核实好友的身份";
						messages.add(new JMessageAdapterBean(text));
					}
				}
			}
		}

		return messages;
	}

	/**
	 * 处理表情和文件内容
	 * 
	 * @param context
	 */
	public void applyEmojiSpans(Context context) {
		// Always recreates the spannable, which drops earlier spans; without a context the text
		// stays plain.
		mMessageContentSpannableString = new SpannableString(mMessageContent);
		if (context == null) {// 如果没有传入Context上下文！则不进行解析
			return;
		}
		int index = 0;
		int startPos = 0;
		int endPos = 0;
		// 循环遍历每个字符！
		while (index < mMessageContent.length()) {
			// Each pass finds the next "[" at or after index and the next "]" at or after endPos,
			// which resumes one past the previous "]", so each closing bracket is used once. For
			// "a[b]c[d]" the scan matches "[b]" at 1..3, then "[d]" at 5..7, and index 8 ends the
			// loop.
			if (mMessageContent.indexOf("[", index) != -1 && mMessageContent.indexOf("]", endPos) != -1) {// 判定是表情，是以[开始以]结束
				startPos = mMessageContent.indexOf("[", index);
				endPos = mMessageContent.indexOf("]", endPos);
				if (endPos > startPos) {// "]"在"["之前时不是表情
					final String faceText = mMessageContent.substring(startPos, endPos + 1);
					final ImageSpan imageSpan = EmojiHelper.getEmojiSpan(context, faceText);
					// Unknown bracketed tokens stay as plain text.
					if (imageSpan != null) {// 如果是知道的QQ表情，进行加载显示
						mMessageContentSpannableString.setSpan(imageSpan, startPos, endPos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}
			// Setting index to endPos always moves forward; with no brackets, index and endPos
			// step by one per pass.
			index = endPos;
			endPos++;
		}
	}

}
