/*
 * Shows a chat as list rows of six layouts: text and voice rows from either side, plus two kinds
 * of system push rows that list users or purchase offers. newView and bind each turn the current
 * cursor row into a MessageAdapterBean through toMessageBean. newView picks a layout by mViewType
 * and caches its views in a MessageViewHolder, and bind fills those views on every recycle. Voice
 * rows share one MediaPlayer, and the static playingHolder lets only one row animate at a time.
 * Push rows read lists from hash-keyed caches that UserListCallback and the load-more listener
 * update before calling notifyDataSetChanged to rebind. A long press opens a menu built from the
 * sender and view type, which can resend, copy, delete or report the row.
 */
package com.bellatro.client.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractListActivity;
import com.quadavik.MessageListActivity;
import com.quadavik.R;
import com.quadavik.ReportContactActivity;
import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.message.MyMessageDatabase;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表适配器
 * 
 */
public final class MessageListAdapter extends CursorBaseAdapter {

	/**
	 * Passed to the report screen as extra_contactName. It stays null until setContactName is
	 * called.
	 */
	private String contactName;
	/**
	 * Optional. When null, bind sets no uid tag and no click handler on avatars.
	 */
	public View.OnClickListener userIconClickListener;
	/**
	 * Bound only on type 0 text rows whose message has a positive mPurchaseId and mType. The
	 * listener gets purchase id, bid id, type, message id and send time through view tags.
	 */
	public View.OnClickListener messageClickListener;
	/**
	 * Set on the underlined link text of type 4 rows. That link's layout is shown only when mType
	 * is 12.
	 */
	public View.OnClickListener moreClickListener;

	/**
	 * Inflates and binds the user rows inside type 4 push messages. Its image cache is dropped in
	 * release.
	 */
	private UserViewFactory userViewFactory;

	/**
	 * The context must be an AbstractListActivity because its list view is cast and handed to
	 * UserViewFactory. Any other context throws ClassCastException here.
	 */
	public MessageListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.userViewFactory = new UserViewFactory(context,
				((AbstractListActivity) context).getListView());
	}

	/**
	 * Casts the superclass item to Cursor so callers can read the row at position from it.
	 */
	public Cursor getCursorItem(int position) {
		return (Cursor) super.getItem(position);
	}

	public void setContactName(final String contactName) {
		this.contactName = contactName;
	}

	/**
	 * Runs toMessageBean again on each call, so every lookup re-maps the row and re-parses its
	 * JSON.
	 */
	public MessageAdapterBean getMessageBean(int position) {
		return toMessageBean(getCursorItem(position));
	}

	/**
	 * Any exception is logged and swallowed. If the row cannot be mapped, the result is null.
	 */
	private MessageAdapterBean toMessageBean(Cursor cursor) {
		MessageAdapterBean message = null;
		try {
			message = (MessageAdapterBean) DatabaseHelper.newInstanceFromCursor(
					MessageAdapterBean.class, cursor);
			if (message != null) {
				// Emoji spans are applied before the JSON parse. If mTypeContent is not valid
				// JSON, the bean is still returned with spans set but without parsed type info.
				message.applyEmojiSpans(mContext);
				message.parseTypeInfo(new JSONObject(message.mTypeContent));
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		return message;
	}

	@Override
	public Object getItem(int position) {
		return getCursorItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getMessageBean(position).mViewType;
	}

	@Override
	public int getViewTypeCount() {
		// Matches cases 0 to 5 in newView and bind.
		return 6;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is always the MessageViewHolder that newView stored for this layout.
		final MessageViewHolder holder = (MessageViewHolder) view.getTag();
		holder.bind(cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only the fields found for the chosen layout are set, and the rest stay null. Text rows
		// get no playerIcon, and types 4 and 5 get no stateText. An mViewType outside 0..5 leaves
		// view null, so setTag throws NullPointerException.
		MessageAdapterBean me = toMessageBean(cursor);
		View view = null;
		MessageViewHolder holder = new MessageViewHolder();
		switch (me.mViewType) {
		case 0:
			view = mInflater.inflate(
					R.layout.item_message_left, parent, false);
			holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.contentText = (TextView) view.findViewById(R.id.text);
			holder.stateText = (TextView) view.findViewById(R.id.text_state);
			holder.timeText = (TextView) view.findViewById(R.id.text_time);
			break;
		case 1:
			view = mInflater.inflate(
					R.layout.item_message_right, parent, false);
			holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.contentText = (TextView) view.findViewById(R.id.text);
			holder.stateText = (TextView) view.findViewById(R.id.text_state);
			holder.timeText = (TextView) view.findViewById(R.id.text_time);
			break;
		case 2:
			// Voice rows add messageLayout as the tap target for playback and playerIcon for the
			// playing animation.
			view = mInflater.inflate(
					R.layout.item_voice_message_left, parent, false);
			holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.messageLayout = (ViewGroup) view.findViewById(R.id.message_layout);
			holder.playerIcon = (ImageView) view.findViewById(R.id.yy_player);
			holder.contentText = (TextView) view.findViewById(R.id.text);
			holder.stateText = (TextView) view.findViewById(R.id.text_state);
			holder.timeText = (TextView) view.findViewById(R.id.text_time);
			break;
		case 3:
			view = mInflater.inflate(
					R.layout.item_voice_message_right, parent, false);
			holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.messageLayout = (ViewGroup) view.findViewById(R.id.message_layout);
			holder.playerIcon = (ImageView) view.findViewById(R.id.yy_player);
			holder.contentText = (TextView) view.findViewById(R.id.text);
			holder.stateText = (TextView) view.findViewById(R.id.text_state);
			holder.timeText = (TextView) view.findViewById(R.id.text_time);
			break;
		case 4:
			// System push of users: listContainer holds the user rows, plus a mobile-number link,
			// a link layout shown for mType 12 and a loading or empty label.
			view = mInflater.inflate(
					R.layout.item_message_left_of_system_user_push_message, parent, false);
			holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.messageLayout = (ViewGroup) view.findViewById(R.id.message_layout);
			holder.contentText = (TextView) view.findViewById(R.id.text);
			holder.timeText = (TextView) view.findViewById(R.id.text_time);
			holder.listContainer = (ViewGroup) view.findViewById(R.id.user_layout);
			holder.mobileText = (TextView) view.findViewById(R.id.text_mobile);
			holder.mobileLayout = view.findViewById(R.id.mobile_layout);
			holder.perfectLayout = view.findViewById(R.id.invite_perfect_layout);
			holder.perfectText = (TextView) view.findViewById(R.id.text_perfect);
			holder.emptyText = (TextView) view.findViewById(R.id.empty_no_data);
			break;
		case 5:
			// System push of purchases: listContainer holds purchase cards, and loadMoreText shows
			// more of them.
			view = mInflater.inflate(
					R.layout.item_message_left_of_system_push_purchase_infos_message, parent, false);
			holder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
			holder.messageLayout = (ViewGroup) view.findViewById(R.id.message_layout);
			holder.contentText = (TextView) view.findViewById(R.id.text);
			holder.timeText = (TextView) view.findViewById(R.id.text_time);
			holder.listContainer = (ViewGroup) view.findViewById(R.id.purchases_layout);
			holder.emptyText = (TextView) view.findViewById(R.id.empty_no_data);
			holder.loadMoreText = (TextView) view.findViewById(R.id.load_more);
			break;
		}
		view.setTag(holder);
		return view;
	}

	@Override
	public void release() {
		// Releases the shared player, so no voice can play after this. startVoice would throw
		// inside its try block and stop the animation. The avatar and user-row image caches are
		// cleared as well.
		mediaPlayer.release();
		if (photoLoader != null) {
			photoLoader.clearCache();
		}
		this.userViewFactory.clearImageCache();
	}

	/**
	 * 第一条消息的发送时间，列表为空时返回 Long.MAX_VALUE
	 */
	public final long getFirstSendTime() {
		// Also stays Long.MAX_VALUE when row 0 cannot be mapped to a bean.
		long sendTime = Long.MAX_VALUE;
		if (!isEmpty()) {
			MessageAdapterBean message = getMessageBean(0);
			if (message != null) {
				sendTime = message.mSendTime;
			}
		}
		return sendTime;
	}

	/**
	 * 语音消息播放器
	 */
	protected final MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * 推送用户列表缓存<hash, userList>
	 */
	private final HashMap<String, List<UserAdapterBean>> userListCache = new HashMap<String, List<UserAdapterBean>>();
	/**
	 * 推荐采购消息缓存<hash, List<PurchaseBean>>
	 */
	private final HashMap<String, List<PurchaseAdapterBean>> purchaseListCache = new HashMap<String, List<PurchaseAdapterBean>>();
	/**
	 * 推荐采购消息缓存<hash, shownCount>
	 */
	private final HashMap<String, Integer> purchaseShownCounts = new HashMap<String, Integer>();

	/**
	 * Field initializers run after the superclass constructor returns, so mContext is already
	 * assigned when this loader is built.
	 */
	protected AvatarLoader photoLoader = new AvatarLoader(mContext, 3, R.drawable.user_photo);

	/**
	 * One holder per inflated row, reused whenever the row is recycled. Besides view references it
	 * keeps the current position and the bean for voice playback. As an inner class it reads the
	 * adapter's caches, player and listeners directly.
	 */
	final private class MessageViewHolder {

		ImageView userIcon;

		TextView stateText;
		TextView timeText;
		TextView contentText;

		ViewGroup messageLayout;
		ViewGroup listContainer;
		ImageView playerIcon;

		View mobileLayout;
		TextView perfectText;
		TextView mobileText;
		View perfectLayout;

		/**
		 * Refreshed on each bind so click handlers look up the row the view shows now, not the one
		 * it was created for.
		 */
		int position;
		MessageAdapterBean bean;
		/**
		 * True from startAnimation until stopAnimation. playClickListener reads it to decide
		 * whether a tap stops or starts.
		 */
		boolean playing = false;
		TextView emptyText;
		TextView loadMoreText;

		void bind(Cursor cursor) {
			// Re-maps the row, fills the views for its type, then decides whether to show the time
			// header.
			MessageAdapterBean message = toMessageBean(cursor);
			position = cursor.getPosition();
			switch (message.mViewType) {
			case 0:
				photoLoader.showAvatarDefault(userIcon, message.mSendUid, message.mSendAvatar);
				if (userIconClickListener != null) {
					userIcon.setTag(R.id.tag_user_uid, Long.valueOf(message.mSendUid));
					userIcon.setOnClickListener(userIconClickListener);
				}

				contentText.setText(message.mContentSpannableString);
				// messageLongClickListener reads this tag to find which row was pressed.
				contentText.setTag(R.id.tag_position, Integer.valueOf(position));
				contentText.setOnLongClickListener(messageLongClickListener);

				// Only rows tied to a purchase become clickable. Both mPurchaseId and mType must
				// be above zero.
				if (message.mPurchaseId > 0 && message.mType > 0) {
					contentText.setTag(R.id.tag_id, Integer.valueOf(message.mPurchaseId));
					contentText.setTag(R.id.tag_link, Integer.valueOf(message.mBidId));
					contentText.setTag(R.id.tag_type, Integer.valueOf(message.mType));
					contentText.setTag(R.id.tag_message, Integer.valueOf(message.mId));
					contentText.setTag(R.id.tag_data, Long.valueOf(message.mSendTime));
					contentText.setOnClickListener(messageClickListener);
				}

				stateText.setVisibility(View.GONE);
				timeText.setText(message.mTextSendTime);
				break;
			case 1:
				photoLoader.showAvatarDefault(userIcon, message.mSendUid, message.mSendAvatar);
				if (userIconClickListener != null) {
					userIcon.setTag(R.id.tag_user_uid, Long.valueOf(message.mSendUid));
					userIcon.setOnClickListener(userIconClickListener);
				}
				contentText.setText(message.mContentSpannableString);
				contentText.setTag(R.id.tag_position, Integer.valueOf(position));
				contentText.setOnLongClickListener(messageLongClickListener);

				// State mapping: -1 or 1 shows read on green when mUnRead is 0, otherwise sent on
				// yellow. 0 shows sending on blue, and 2 shows failure on red. For example, state
				// 1 with mUnRead 3 gives sent on yellow.
				if (message.mLocalState == -1) {
					stateText.setVisibility(View.VISIBLE);
					if (message.mUnRead == 0) {
						stateText.setText(mContext.getString(R.string.text_read_ok));
						stateText.setBackgroundResource(R.drawable.green_background);
					} else {
						stateText.setText(mContext.getString(R.string.text_sent_ok));
						stateText.setBackgroundResource(R.drawable.yellow_background);
					}
				} else {
					stateText.setVisibility(View.VISIBLE);
					if (message.mLocalState == 0) {
						stateText.setText(mContext.getString(R.string.text_simple_sending));
						stateText.setBackgroundResource(R.drawable.blue_background);
					} else {
						if (message.mLocalState == 1) {
							if (message.mUnRead == 0) {
								stateText.setText(mContext.getString(R.string.text_read_ok));
								stateText.setBackgroundResource(R.drawable.green_background);
							} else {
								stateText.setText(mContext.getString(R.string.text_sent_ok));
								stateText.setBackgroundResource(R.drawable.yellow_background);
							}
						} else {
							if (message.mLocalState == 2) {
								stateText.setText(mContext.getString(R.string.text_sent_failure));
								stateText.setBackgroundResource(R.drawable.red_background);
							}
						}
					}
				}
				timeText.setText(message.mTextSendTime);
				break;
			case 2:
				photoLoader.showAvatarDefault(userIcon, message.mSendUid, message.mSendAvatar);
				if (userIconClickListener != null) {
					userIcon.setTag(R.id.tag_user_uid, Long.valueOf(message.mSendUid));
					userIcon.setOnClickListener(userIconClickListener);
				}
				// Shows the voice length with a trailing double quote, so 12 shows as 12".
				contentText.setText(message.mVoiceLength + "\"");
				contentText.setTag(R.id.tag_position, Integer.valueOf(position));

				// The whole bubble, not the text, toggles playback and opens the long-press menu.
				messageLayout.setOnClickListener(playClickListener);
				messageLayout.setTag(R.id.tag_position, Integer.valueOf(position));
				messageLayout.setOnLongClickListener(messageLongClickListener);
				
				stateText.setVisibility(View.GONE);
				// Requests the voice file by URL on every bind. startVoice later opens
				// getCacheFile for that URL, and a failure there is caught and stops playback.
				getAppComponent().downloadFile(message.mVoiceUrl);
				timeText.setText(message.mTextSendTime);
				break;
			case 3:
				photoLoader.showAvatarDefault(userIcon, message.mSendUid, message.mSendAvatar);
				if (userIconClickListener != null) {
					userIcon.setTag(R.id.tag_user_uid, Long.valueOf(message.mSendUid));
					userIcon.setOnClickListener(userIconClickListener);
				}
				contentText.setText(message.mVoiceLength + "\"");
				contentText.setTag(R.id.tag_position, Integer.valueOf(position));
				
				messageLayout.setOnClickListener(playClickListener);
				messageLayout.setTag(R.id.tag_position, Integer.valueOf(position));
				messageLayout.setOnLongClickListener(messageLongClickListener);
				
				getAppComponent().downloadFile(message.mVoiceUrl);
				if (message.mLocalState == -1) {
					stateText.setVisibility(View.VISIBLE);
					if (message.mUnRead == 0) {
						stateText.setText(mContext.getString(R.string.text_read_ok));
						stateText.setBackgroundResource(R.drawable.green_background);
					} else {
						stateText.setText(mContext.getString(R.string.text_sent_ok));
						stateText.setBackgroundResource(R.drawable.yellow_background);
					}
				} else {
					stateText.setVisibility(View.VISIBLE);
					if (message.mLocalState == 0) {
						stateText.setText(mContext.getString(R.string.text_simple_sending));
						stateText.setBackgroundResource(R.drawable.blue_background);
					} else {
						if (message.mLocalState == 1) {
							if (message.mUnRead == 0) {
								stateText.setText(mContext.getString(R.string.text_read_ok));
								stateText.setBackgroundResource(R.drawable.green_background);
							} else {
								stateText.setText(mContext.getString(R.string.text_sent_ok));
								stateText.setBackgroundResource(R.drawable.yellow_background);
							}
						} else {
							if (message.mLocalState == 2) {
								stateText.setText(mContext.getString(R.string.text_sent_failure));
								stateText.setBackgroundResource(R.drawable.red_background);
							}
						}
					}
				}
				timeText.setText(message.mTextSendTime);
				break;
			case 4:
				photoLoader.showAvatarDefault(userIcon, message.mSendUid, message.mSendAvatar);
				if (userIconClickListener != null) {
					userIcon.setTag(R.id.tag_user_uid, Long.valueOf(message.mSendUid));
					userIcon.setOnClickListener(userIconClickListener);
				}
				// Type 10 messages hide the sender avatar.
				userIcon.setVisibility(message.mType == 10 ? View.GONE : View.VISIBLE);

				contentText.setText(message.mContentSpannableString);
				contentText.setTag(R.id.tag_position, Integer.valueOf(position));
				contentText.setOnLongClickListener(messageLongClickListener);

				// A recycled row may still hold another message's list, so the loading label is
				// reset and old children are removed before rebuilding.
				emptyText.setText(R.string.text_loading);
				emptyText.setVisibility(View.VISIBLE);
				listContainer.removeAllViews();
				if (JSONUtils.isNotEmpty(message.mUids)) {
					String uids = message.mUids.toString();
					String requestKey = getAppComponent().getHash(uids);

					// When the key is present but its value is null, a request is pending. Nothing
					// is drawn, the loading label stays, and no second request is sent.
					if (userListCache.containsKey(requestKey)) {
						List<UserAdapterBean> userList = userListCache.get(requestKey);
						if (userList != null) {
							emptyText.setVisibility(View.GONE);
							View child = null;
							for (UserAdapterBean user : userList) {
								// Each user gets a fresh item_user view with its right part
								// hidden. The uid and server id are tagged for the profile click
								// handler.
								child = userViewFactory.inflateItemView(mInflater, null, R.layout.item_user);
								UserViewFactory.UserViewHolder holder = (UserViewFactory.UserViewHolder) child.getTag();
								holder.bindBean(user);
								child.findViewById(R.id.right_layout).setVisibility(View.GONE);
								child.setTag(R.id.tag_user_uid, Long.valueOf(user.mUid));
								child.setTag(R.id.tag_user_serverid, Long.valueOf(user.mServerId));
								child.setOnClickListener(getActivityHelper().profileClickListener);
								listContainer.addView(child);
							}
							// An empty list, such as the one stored after an error, shows the
							// not-found text instead of loading.
							if (userList.isEmpty()) {
								emptyText.setVisibility(View.VISIBLE);
								emptyText.setText(R.string.text_data_not_found);
							}
							// Hides the divider under the last user row only.
							if (child != null) {
								child.findViewById(R.id.cut_line).setVisibility(View.GONE);
							}
						}
					} else {
						// Storing null before the request marks the key pending, so later binds of
						// this row before the reply do not request again.
						userListCache.put(requestKey, null);
						getAppComponent().getUsersByUids(message.mUids, new UserListCallback(message));
					}
				} else {
					// With no uids there is nothing to load, so the label is hidden.
					emptyText.setVisibility(View.GONE);
				}
				timeText.setText(message.mTextSendTime);

				mobileText.setText(message.mContactMobile);
				mobileText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				mobileText.setTag(R.id.tag_tel, message.mContactMobile);
				mobileText.setOnClickListener(getActivityHelper().callListener);
				// The phone link is tagged for the call listener and hidden when mContactMobile is
				// empty.
				mobileLayout.setVisibility(StringUtils.isEmpty(message.mContactMobile) ? View.GONE
						: View.VISIBLE);

				perfectLayout.setVisibility(message.mType == 12 ? View.VISIBLE : View.GONE);
				perfectText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				perfectText.setOnClickListener(moreClickListener);
				// For types 11 and 12 the label is hidden whatever the list state.
				if (message.mType == 11 || message.mType == 12) {
					emptyText.setVisibility(View.GONE);
				}
				break;
			case 5:
				// Purchase pushes never show an avatar.
				userIcon.setVisibility(View.GONE);

				contentText.setText(message.mContentSpannableString);
				contentText.setTag(R.id.tag_position, Integer.valueOf(position));
				contentText.setOnLongClickListener(messageLongClickListener);

				// Overwrites the message text set just above with the fixed recommendation
				// heading.
				contentText.setText(R.string.text_recommend_purchases_for_you);
				emptyText.setText(R.string.text_loading);
				emptyText.setVisibility(View.VISIBLE);
				loadMoreText.setText(R.string.text_click_to_load_more_purchases);
				loadMoreText.setTextColor(mContext.getResources().getColor(R.color.trend_name_color));
				// Hidden by default. It appears only when the cached list holds more items than
				// the shown count.
				loadMoreText.setVisibility(View.GONE);
				listContainer.removeAllViews();
				if (JSONUtils.isNotEmpty(message.mPurchaseIds)) {
					String jsonString = message.mPurchaseIds.toString();
					String requestKey = getAppComponent().getHash(jsonString);

					if (purchaseListCache.containsKey(requestKey)) {
						List<PurchaseAdapterBean> purchaseList = purchaseListCache.get(requestKey);
						if (purchaseList != null) {
							emptyText.setVisibility(View.GONE);
							View child = null;
							PurchaseAdapterBean purchase;
							int shownCount = purchaseShownCounts.get(requestKey);
							if (purchaseList.size() > shownCount) {
								loadMoreText.setVisibility(View.VISIBLE);
								loadMoreText.setTag(R.id.tag_bean, message);
								loadMoreText.setOnClickListener(purchaseMoreClickListener);
							}
							// Draws min(size, shownCount) cards. With 10 items and a count of 3,
							// three cards are drawn and load-more is visible.
							int max = Math.min(purchaseList.size(), shownCount);
							for (int i = 0; i < max; i++) {
								purchase = purchaseList.get(i);
								child = buildPurchaseView(purchase);
								child.setTag(R.id.tag_id, Integer.valueOf(purchase.mId));
								child.setTag(R.id.tag_bean, message);
								child.setOnClickListener(getActivityHelper().purchaseDetailClickListener);
								listContainer.addView(child);
							}
							if (purchaseList.isEmpty()) {
								emptyText.setVisibility(View.VISIBLE);
								emptyText.setText(R.string.text_data_not_found);
							}
							// The last divider is hidden only when every card is shown. While more
							// remain, the divider above load-more stays.
							if (child != null && shownCount >= purchaseList.size()) {
								child.findViewById(R.id.cut_line).setVisibility(View.GONE);
							}
						}
					} else {
						// First sight of this id set seeds a count of 3 and a null placeholder.
						purchaseShownCounts.put(requestKey, 3);
						purchaseListCache.put(requestKey, null);
					}
				} else {
					emptyText.setVisibility(View.GONE);
				}
				timeText.setText(message.mTextSendTime);
				break;
			default:
				break;
			}
			
			// The header starts hidden and is shown only when this message is far enough from the
			// previous one.
			timeText.setVisibility(View.GONE);
			long preSendtime = 0;
			// moveToPrevious moves the cursor back one row, and getMessageBean then reads that
			// earlier row. On the first row the move fails, so preSendtime stays 0.
			if (timeText != null && cursor.moveToPrevious()) {
				MessageAdapterBean preMessage = getMessageBean(cursor.getPosition());
				if (preMessage != null) {
					preSendtime = preMessage.mSendTime;
				}
			}
			// The header shows when the gap is at least 120000. Previous 1,000,000 and current
			// 1,100,000 differ by 100,000, so the header stays hidden. On the first row it shows
			// whenever mSendTime is 120000 or more.
			if (message.mSendTime - preSendtime >= 120000L) {
				timeText.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reloads bean from the current position first. A tap on the playing row stops it.
		 * Otherwise any other playing holder is stopped before this one starts and becomes
		 * playingHolder.
		 */
		final View.OnClickListener playClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bean = getMessageBean(position);
				
				if (playing) {
					stopVoice();
				} else {
					if (playingHolder != null && playingHolder.playing) {
						playingHolder.stopVoice();
						playingHolder = null;
					}
					startVoice();
					playingHolder = MessageViewHolder.this;
				}
			}
		};
		
		private void startVoice() {
			// The animation starts first, so the exception path can undo it through stopVoice.
			startAnimation();
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// reset returns the player to idle, which is needed before setDataSource after an
				// earlier clip.
				mediaPlayer.reset();
				FileInputStream fis = new FileInputStream(getAppComponent().getCacheFile(bean.mVoiceUrl));
				try {
					mediaPlayer.setDataSource(fis.getFD());
				} finally {
					// The stream is closed once setDataSource returns. The player keeps its own
					// use of the descriptor.
					fis.close();
				}
				mediaPlayer.prepare();
				mediaPlayer.start();
				// Registered on each start and replacing the previous listener. When the clip
				// ends, this holder's icon returns to its still frame and playing becomes false.
				// The parameter hides the adapter field of the same name.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						stopAnimation();
						try {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				stopVoice();
			}
		}
		
		private void startAnimation() {
			// Type 2 uses the normal animation, and other voice rows use the reversed one. The
			// background must be an animation-list for the AnimationDrawable cast.
			playerIcon.setBackgroundResource(getItemViewType(position) == 2 ? R.anim.yy_audio_player : R.anim.yy_audio_player_rever);
			((AnimationDrawable) playerIcon.getBackground()).start();
			playing = true;
		}

		private void stopAnimation() {
			((AnimationDrawable) playerIcon.getBackground()).stop();
			// Swaps the running animation for a still frame of the same direction.
			playerIcon.setBackgroundResource(getItemViewType(position) == 2 ? R.drawable.yy_audio_player_3 : R.drawable.yy_audio_player_3_rever);
			playing = false;
		}
		
		private void stopVoice() {
			// Also called from the exception path in startVoice. Errors from isPlaying or stop,
			// such as on a released player, are logged and not thrown.
			stopAnimation();
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds requestKey the same way bind does, from getHash of mUids.toString(), so the reply
		 * fills the slot bind checks.
		 */
		class UserListCallback extends DelegatingCallback {
			String requestKey;

			UserListCallback(MessageAdapterBean messageBean) {
				this.requestKey = getAppComponent().getHash(messageBean.mUids.toString());
			}

			public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
				// A missing Result or FriendsArray falls back to empty values. That yields an
				// empty list, and the row then shows not-found.
				final JSONObject body = JSONUtils.getJSONObject(response, "Result",
						JSONUtils.EMPTY_JSONOBJECT);
				final JSONArray friendsArray = JSONUtils.getJSONArray(body, "FriendsArray",
						JSONUtils.EMPTY_JSONARRAY);
				userListCache.put(requestKey, UserAdapterBean.createList(mContext, friendsArray, false));
			}

			@Override
			public void onComplete() {
				// The rebind is posted to mHandler, so notifyDataSetChanged runs on that handler's
				// thread after the cache update.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(Exception exception) {
				LogUtils.printStackTrace(exception);
				getActivityHelper().handleError(exception);
				// Stores an empty list so the key is no longer pending, and the row shows
				// not-found on its next bind.
				userListCache.put(requestKey, new ArrayList<UserAdapterBean>());
			}

			@Override
			public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
				// The response is cast to JSONObject, and a different type throws
				// ClassCastException.
				handleResponse((JSONObject) response, loadState);
			}

		}

	}

	/**
	 * The tag holds the message bean set in bind. Adding 5 to its shown count and rebinding draws
	 * up to five more cards.
	 */
	final View.OnClickListener purchaseMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MessageAdapterBean message = (MessageAdapterBean) v.getTag(R.id.tag_bean);
			if (message != null) {
				String requestKey = getAppComponent().getHash(message.mPurchaseIds.toString());
				int newShowCount = purchaseShownCounts.get(requestKey) + 5;
				purchaseShownCounts.put(requestKey, newShowCount);
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Finds the row from tag_position. It returns true when the menu is shown or the bean is null,
	 * and false when the tag is missing or no items apply.
	 */
	final View.OnLongClickListener messageLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;
			final int position = NumberUtils.getInt(v.getTag(R.id.tag_position), -1);
			if (position >= 0) {
				final MessageAdapterBean messageBean = getMessageBean(position);
				if (messageBean == null) {
					return true;
				}
				List<String> itemsList = new ArrayList<String>();
				// The current user's messages get items only for view types 1 and 3, and others'
				// only for 0, 2, 4 and 5. Resend is offered only when mLocalState is 2, meaning
				// failed.
				if (messageBean.mSendUid == getUserInfo().uid) {
					if (messageBean.mViewType == 1) {
						if (messageBean.mLocalState == 2) {
							itemsList.add("重新发送");
						}
						itemsList.add("复制");
						itemsList.add("删除");
						itemsList.add("取消");
					} else if (messageBean.mViewType == 3) {
						if (messageBean.mLocalState == 2) {
							itemsList.add("重新发送");
						}
						itemsList.add("删除");
						itemsList.add("取消");
					}
				} else {
					if (messageBean.mViewType == 0) {
						itemsList.add("复制");
						itemsList.add("删除");
						itemsList.add("举报");
						itemsList.add("取消");
					} else if (messageBean.mViewType == 2) {
						itemsList.add("删除");
						itemsList.add("举报");
						itemsList.add("取消");
					} else if (messageBean.mViewType == 4) {
						itemsList.add("复制");
						itemsList.add("删除");
						itemsList.add("取消");
					} else if (messageBean.mViewType == 5) {
						itemsList.add("复制");
						itemsList.add("删除");
						itemsList.add("取消");
					}
				}
				final String[] items = itemsList.toArray(new String[] {});
				// For example, the user's own message of view type 0 gets no items. Returning
				// false leaves the long press unconsumed.
				if (items == null || items.length == 0)
					return false;

				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The chosen label is matched against the same literal strings used to
						// build the menu.
						String selectItem = items[which];
						if ("重新发送".equals(selectItem)) {
							// The row is looked up again at tap time and resent only if still
							// failed. Its local copy is deleted first, then the activity resends
							// it. For voice, the cached file's bytes are resent, and an empty file
							// or read error only refreshes the list.
							MessageAdapterBean checkMessageBean = getMessageBean(position);
							if (checkMessageBean.mLocalState == 2) {
								MyMessageDatabase.getInstance()
										.deleteMessage(checkMessageBean, false);
								if (checkMessageBean.mViewType == 1) {
									((MessageListActivity) mContext).sendTextMessage(checkMessageBean);
								} else if (checkMessageBean.mViewType == 3) {
									try {
										byte[] voiceDate = IOUtils.toByteArray(getAppComponent().getCacheFile(checkMessageBean.mVoiceUrl));
										if (voiceDate != null && voiceDate.length > 0) {
											int playTime = checkMessageBean.mVoiceLength;
											((MessageListActivity)mContext).sendVoiceMessage(checkMessageBean, voiceDate, playTime);
										} else {
											((MessageListActivity)mContext).notifyDataChanged();
										}
									} catch (Exception e) {
										LogUtils.printStackTrace(e);
										((MessageListActivity)mContext).notifyDataChanged();
									}
								}
							}
						} else if ("复制".equals(selectItem)) {
							copyMessage();
						} else if ("删除".equals(selectItem)) {
							deleteMessage();
						} else if ("举报".equals(selectItem)) {
							reportMessage();
						}
					}

					void deleteMessage() {
						// Removes the message locally (flag true), asks the server to delete it by
						// id with no callback, then refreshes the activity.
						MessageAdapterBean onLongClickitem = getMessageBean(position);
						MyMessageDatabase.getInstance().deleteMessage(onLongClickitem, true);
						getAppComponent().deleteMessage(onLongClickitem.mId, null);
						((MessageListActivity) mContext).notifyDataChanged();
					}

					void copyMessage() {
						// Copies the span text through the android.text ClipboardManager, doing
						// nothing if the service is missing.
						ClipboardManager c = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (c != null) {
							MessageAdapterBean onLongClickitem = getMessageBean(position);
							c.setText(onLongClickitem.mContentSpannableString);
						}
					}

					void reportMessage() {
						MessageAdapterBean onLongClickitem = getMessageBean(position);
						// Only messages from another user can be reported. The screen gets the
						// sender uid, contactName, report type 2, the text and the message id.
						if (onLongClickitem.mSendUid != getUserInfo().uid) {
							Intent reportContactAct = new Intent();
							reportContactAct.setClass(mContext, ReportContactActivity.class);
							reportContactAct.putExtra("extra_contactUid",
									onLongClickitem.mSendUid);
							reportContactAct.putExtra("extra_contactName", contactName);
							reportContactAct.putExtra("extra_reportType", 2);
							reportContactAct.putExtra("extra_message", onLongClickitem.mContent);
							reportContactAct.putExtra("extra_messageId", onLongClickitem.mId);
							mContext.startActivity(reportContactAct);
						}
					}
				}).show();

				return true;
			}
			return handled;
		}
	};
	
	private View buildPurchaseView(PurchaseAdapterBean purchase) {
		// Inflates a new card on every call, with no reuse. Cards are rebuilt on each bind of a
		// purchase row.
		View child = mInflater.inflate(R.layout.item_message_purchase, null);
		ImageView userIcon = (ImageView) child.findViewById(R.id.user_icon);
		ImageView vipIcon = (ImageView) child.findViewById(R.id.ic_vip);
		TextView labelText = (TextView) child.findViewById(R.id.text_profile_lable1);
		TextView addressText = (TextView) child.findViewById(R.id.text_profile_lable2);
		TextView statusText = (TextView) child.findViewById(R.id.purchase_info_status);
		TextView nameText = (TextView) child.findViewById(R.id.text_purchase_name);
		View specLayout = (View) child.findViewById(R.id.purchase_spec_layout);
		View deliveryLayout = (View) child.findViewById(R.id.purchase_peliverytime_layout);
		View purchaseaddressLayout = (View) child.findViewById(R.id.purchase_address_layout);
		View budgetLayout = (View) child.findViewById(R.id.purchase_budget_layout);
		TextView specText = (TextView) child.findViewById(R.id.text_purchase_spec_value);
		TextView deliveryText = (TextView) child.findViewById(R.id.text_purchase_peliverytime_value);
		TextView purchaseaddressText = (TextView) child.findViewById(R.id.text_purchase_address_value);
		TextView budgetText = (TextView) child.findViewById(R.id.text_purchase_budget_value);
		TextView moreText = (TextView) child.findViewById(R.id.more_text);
		
		userIcon.setImageResource(R.drawable.user_photo2);
		vipIcon.setVisibility(purchase.mVAuth == 1 ? View.VISIBLE : View.GONE);
		labelText.setText(purchase.mPurchaseType == 1 ? R.string.text_person_purchase_user
				: R.string.text_company_purchase_user);
		addressText.setText(purchase.getCityAndIndustryShowLine());
		boolean isDefeat = false;
		statusText.setVisibility(View.GONE);
		// A positive mOfflineTime shows the shelved label and greys the card when the purchase is
		// the user's own, and shows the deal label otherwise. Failing that, an mSoldOutTime before
		// mCurrentTime shows the over label and greys the card.
		if (purchase.mOfflineTime > 0) {
			statusText.setVisibility(View.VISIBLE);
			if (purchase.mUid == getUserInfo().uid) {
				statusText.setBackgroundResource(R.drawable.purchase_info_is_over);
				statusText.setText(R.string.text_purchase_info_is_shelves);
				isDefeat = true;
			} else {
				statusText.setBackgroundResource(R.drawable.purchase_info_is_active);
				statusText.setText(R.string.text_purchase_info_is_deal);
			}
		} else if (purchase.mSoldOutTime < purchase.mCurrentTime) {
			isDefeat = true;
			statusText.setVisibility(View.VISIBLE);
			statusText.setBackgroundResource(R.drawable.purchase_info_is_over);
			statusText.setText(R.string.text_purchase_info_is_over);
		}

		// Appends a space, the count and the unit only when the count is positive. A count of 20
		// with unit t adds " 20t".
		nameText.setText(purchase.mProductName + (purchase.mPurchaseCount > 0 ? (" " + purchase.mPurchaseCount + purchase.mUnit) : ""));
		specLayout.setVisibility(StringUtils.isEmpty(purchase.mSpecsParameter) ? View.GONE
				: View.VISIBLE);
		deliveryLayout.setVisibility(purchase.mDeliveryTime <= 0 ? View.GONE : View.VISIBLE);
		purchaseaddressLayout.setVisibility(StringUtils.isEmpty(purchase.getAddressShowLine()) ? View.GONE
				: View.VISIBLE);
		// The budget is hidden when either the price ceiling or the purchase count is zero or
		// below.
		budgetLayout.setVisibility(purchase.mPriceCeiling <= 0d || purchase.mPurchaseCount <= 0 ? View.GONE
				: View.VISIBLE);

		specText.setText(purchase.mSpecsParameter);
		deliveryText.setText(TimeUtil.formatProductDateTime(new Date(purchase.mDeliveryTime)));
		purchaseaddressText.setText(purchase.getAddressShowLine());
		budgetText.setText(purchase.getTotalPriceWithUnitShowInfo());
		String moreTextStr = mContext.getString(R.string.text_bottom_purchase_apply_user_info_in_push_message, 
				(purchase.mUid == getUserInfo().uid ? purchase.mBidCount : purchase.mBidCount + purchase.mVSupplierCount));
		SpannableString moreTextSpannableStr = new SpannableString(moreTextStr);
		// Colors the last six characters of the formatted text. An 18-character string gets a span
		// over 12..18, and text shorter than six characters makes setSpan throw.
		moreTextSpannableStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.trend_name_color)), moreTextStr.length() - 6, moreTextStr.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		moreText.setText(moreTextSpannableStr);
		if (isDefeat) {
			// 失败的采购信息
			int color = Color.parseColor("#90949B");
			labelText.setTextColor(color);
			addressText.setTextColor(color);
			child.findViewById(R.id.purchase_lable).setBackgroundResource(
					R.drawable.shape_text_purchase_darkgray);
			nameText.setTextColor(color);
			((TextView) child.findViewById(R.id.text_purchase_label_spec)).setTextColor(color);
			specText.setTextColor(color);
			((TextView) child.findViewById(R.id.text_purchase_label_peliverytime))
					.setTextColor(color);
			deliveryText.setTextColor(color);
			((TextView) child.findViewById(R.id.text_purchase_label_address)).setTextColor(color);
			purchaseaddressText.setTextColor(color);
			((TextView) child.findViewById(R.id.text_purchase_label_budget)).setTextColor(color);
			budgetText.setTextColor(color);
			moreText.setTextColor(color);
		}
		return child;
	}
	
	/**
	 * Static, so one playing holder is tracked across every instance of this adapter.
	 * playClickListener reads it to stop the previous row before a new one starts.
	 */
	private static MessageViewHolder playingHolder;
}
