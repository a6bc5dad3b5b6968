/*
 * Binds conversation rows to list items, each showing an avatar, title, last message, time and an
 * unread badge. CHAT_COMPARATOR orders the items newest first; getView only reads them.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;

import java.util.Comparator;
import java.util.List;

/**
 * 会话列表（ImChatBean），最近有消息的在前。
 */
public class ChatListAdapter extends AbstractBaseAdapter {

    /** 按最后一条消息的时间排序，新的在前 */
    public static final Comparator<ImChatBean> CHAT_COMPARATOR = new Comparator<ImChatBean>() {
        @Override
        public int compare(final ImChatBean a, final ImChatBean b) {
            // Reversed comparison: times 200 and 100 give -1, which puts the conversation at 200
            // first; equal times compare as 0.
            return a.mLastMsgTime < b.mLastMsgTime ? 1 : (a.mLastMsgTime == b.mLastMsgTime ? 0 : -1);
        }
    };

    /** 头像加载器，由界面设置 */
    public AvatarLoader imageLoader;

    public ChatListAdapter(final ChatListActivity activity, final ListView listView) {
        super(activity, listView);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<ImChatBean> getItems() {
        return (List) mItems;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // No view holder is kept, so each bind looks up the child views again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_item_conversation, parent, false);
        }
        final ImChatBean bean = (ImChatBean) getBean(position);

        ImageView avatarView = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
        // Special and group chats, or a missing loader, get a built-in picture: the group icon for
        // group chats and the default user photo otherwise.
        if (bean.mIsSpecialChat || bean.mIsGroupChat || imageLoader == null) {
            avatarView.setImageResource(bean.mIsGroupChat ? R.drawable.jmessage_chat_group_avatar_default_3x : R.drawable.user_photo);
        } else {
            imageLoader.showAvatarDefault(avatarView, bean.mUid, bean.mAvatar);
        }

        ((TextView) convertView.findViewById(R.id.chat_item_title)).setText(bean.mTitleName);
        ((TextView) convertView.findViewById(R.id.chat_item_content)).setText(bean.mLastMsgContent);
        ((TextView) convertView.findViewById(R.id.chat_item_time)).setText(bean.mLastMsgShowTime);

        TextView unreadView = (TextView) convertView.findViewById(R.id.chat_item_unread);
        if (bean.mUnReadNumber > 0) {
            unreadView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, so 150 shows "99+"; zero or negative counts hide the
            // badge, which also clears it on a recycled row.
            unreadView.setText(bean.mUnReadNumber > 99 ? "99+" : String.valueOf(bean.mUnReadNumber));
        } else {
            unreadView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
