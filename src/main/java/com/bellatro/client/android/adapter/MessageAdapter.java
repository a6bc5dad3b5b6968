package com.bellatro.client.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.JMessageAdapterBean;
import com.bellatro.client.android.image.AvatarLoader;
import com.quadavik.R;
import com.quadavik.app.msg.MessageActivityV2;

import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;

/**
 * 私信会话: the messages of the conversation with targetUid, from startPosition (index of the
 * oldest message shown; Integer.MAX_VALUE until the screen first sets it) to the newest. Time and
 * tip rows are centred, my messages on the right, the other's on the left.
 */
public class MessageAdapter extends AbstractBaseAdapter {

	/** Messages shown by reset: the newest PAGE_SIZE. */
	private static final int PAGE_SIZE = 20;

	public int startPosition = Integer.MAX_VALUE;

	private final long targetUid;

	private final AvatarLoader avatarLoader;

	public MessageAdapter(MessageActivityV2 activity, ListView listView, long targetUid) {
		super(activity, listView);
		this.targetUid = targetUid;
		this.avatarLoader = new AvatarLoader(activity, 8, R.drawable.user_photo);
	}

	private Conversation getConversation() {
		// The conversation of a user is kept under three times the uid.
		return JMessageClient.getSingleConversation(String.valueOf(targetUid * 3));
	}

	/**
	 * Rebuilds the rows from the conversation, from startPosition on.
	 */
	public void reloadMessages() {
		Conversation conversation = getConversation();
		int start = startPosition == Integer.MAX_VALUE ? 0 : startPosition;
		List<JMessageAdapterBean> messages = JMessageAdapterBean.buildMessageList(mContext, conversation,
				getUserInfo().uid, targetUid, start);
		clearItems();
		addItems(messages);
		notifyDataSetChanged();
	}

	public void refreshData() {
		reloadMessages();
	}

	/**
	 * Back to the newest messages (unless keepHistory), reloaded and scrolled to the end.
	 */
	public void reset(boolean keepHistory) {
		if (!keepHistory) {
			Conversation conversation = getConversation();
			int size = conversation != null ? conversation.getAllMessage().size() : 0;
			startPosition = Math.max(0, size - PAGE_SIZE);
		}
		reloadMessages();
		scrollToBottom();
	}

	public void scrollToBottom() {
		if (mParent instanceof ListView && getCount() > 0) {
			((ListView) mParent).setSelection(getCount() - 1);
		}
	}

	public void scrollToLast() {
		if (mParent instanceof ListView) {
			mParent.post(new Runnable() {
				@Override
				public void run() {
					scrollToBottom();
				}
			});
		}
	}

	public JMessageAdapterBean getMessageBean(int position) {
		return (JMessageAdapterBean) getBean(position);
	}

	/** 0 received, 1 sent, 2 centred (time and tips). */
	@Override
	public int getItemViewType(int position) {
		JMessageAdapterBean bean = getMessageBean(position);
		if (bean.mJMessageObject == null) {
			return 2;
		}
		return bean.mJMessageObject.getDirect() == MessageDirect.send ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		JMessageAdapterBean bean = getMessageBean(position);
		if (convertView == null) {
			int layout = type == 2 ? R.layout.text_word : type == 1 ? R.layout.item_message_right : R.layout.item_message_left;
			convertView = mInflater.inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(bean.mMessageContentSpannableString);
		if (type != 2) {
			ImageView avatar = (ImageView) convertView.findViewById(R.id.user_icon);
			if (type == 1) {
				avatarLoader.showAvatarDefault(avatar, getUserInfo().uid, getUserInfo().avatar);
			} else {
				avatarLoader.showAvatarDefault(avatar, bean.mUid, bean.mAvatar);
			}
		}
		return convertView;
	}
}
