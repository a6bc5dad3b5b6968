/*
 * Binds each cursor row of the session table to a recycled row. bindView reads the row into a bean
 * through getSessionBean, then fills avatar, name, last message, time and unread badge. The avatar
 * cache belongs to this adapter and is emptied by release.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.image.AvatarLoader;
import com.quadavik.R;
import com.quadavik.db.DatabaseHelper;

/**
 * 私信会话列表 over the local session table: the other user, the last message and its time, the
 * unread count. A tap on the avatar goes to actionHandler with the user's uid (tag_user_uid).
 */
public class MessageSessionCursorAdapter extends CursorBaseAdapter {

	/**
	 * Attached to the avatar on every bind; rows bound before it is set keep the old value until
	 * they are bound again.
	 */
	public View.OnClickListener actionHandler;

	private final AvatarLoader avatarLoader;

	public MessageSessionCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		// One loader per adapter instance, so release only clears this list's avatars.
		avatarLoader = new AvatarLoader(context, 8, R.drawable.user_photo);
	}

	/**
	 * The session of the cursor's current row.
	 */
	public static MessageSessionAdapterBean getSessionBean(Activity activity, Cursor cursor) {
		// Reads the cursor's current row; any exception is logged and turned into null, so callers
		// must check for null.
		try {
			return (MessageSessionAdapterBean) DatabaseHelper.fillFromCursor(new MessageSessionAdapterBean(), cursor);
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
			return null;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.item_message_session, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MessageSessionAdapterBean bean = getSessionBean(null, cursor);
		// An unreadable row leaves the view as it was and binds nothing.
		if (bean == null) {
			return;
		}
		// A session whose mTopicId equals the special comment/praise topic id shows the
		// jmessage_chat_comment_praise_spread string in place of a user name. A send time of 0 or
		// less shows no time.
		ImageView avatar = (ImageView) view.findViewById(R.id.user_icon);
		avatarLoader.showAvatarDefault(avatar, bean.mSendUid, bean.mAvatar);
		avatar.setTag(R.id.tag_user_uid, bean.mSendUid);
		avatar.setOnClickListener(actionHandler);
		((TextView) view.findViewById(R.id.text_name)).setText(bean.mTopicId == MessageSessionAdapterBean.INT_SPECIAL_TOPIC_ID_COMMENT_PRAISE_SPREAD_CAMOUFLAGE
				? context.getString(R.string.jmessage_chat_comment_praise_spread) : bean.mUName);
		((TextView) view.findViewById(R.id.text_content)).setText(bean.mContent);
		((TextView) view.findViewById(R.id.text_time)).setText(bean.mSendTime > 0 ? TimeUtil.formatTimeDifference(bean.mSendTime) : "");
		TextView unread = (TextView) view.findViewById(R.id.text_num);
		// The count text is always set, but a count of 0 or less hides the badge.
		unread.setText(String.valueOf(bean.mCount));
		unread.setVisibility(bean.mCount > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void release() {
		// Frees the avatars this adapter loaded; the cursor is not touched here.
		avatarLoader.clearCache();
	}
}
