/*
 * Binds one conversation's items to rows. An item without an IM message is a time or notice row;
 * any other item is a chat bubble. Each bind sets the visibility of every part it uses, so
 * recycled rows carry no state from a previous item. Sent messages sit on the right with the
 * current user's avatar, and received ones on the left with a clickable sender avatar. The body
 * shows an image, formatted text or a placeholder. insertData splices a batch at a given index,
 * and refreshUserInfo re-resolves senders and redraws.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.R;
import com.quadavik.AbstractBaseActivity;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImMessageBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个脉聊会话（单聊或群聊）的消息列表，按时间正序。
 * <br/>conversation 是该会话，loadedCount 是已从最新一条往前加载的消息行数，由界面分页时读写。
 */
public class ChatMessageAdapter extends AbstractBaseAdapter {

    /** 极光会话，还没有消息时为 null */
    public Conversation conversation;

    /** 已加载的行数（从最新的消息算起） */
    public int loadedCount;

    private final MessageListActivity activity;
    private final ListView listView;
    /**
     * A positive value marks a group chat and turns on sender names for received messages.
     */
    private final long groupId;

    /**
     * Shared by every received avatar; it forwards to the activity's profile listener only when
     * the view carries a positive Long uid, so a tap on a row without a sender id does nothing.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object tag = v.getTag(R.id.tag_user_uid);
            if (tag instanceof Long && ((Long) tag).longValue() > 0) {
                activity.getActivityHelper().profileClickListener.onClick(v);
            }
        }
    };

    public ChatMessageAdapter(final MessageListActivity activity, final ListView listView, final long uid, final long groupId) {
        super(activity, listView);
        this.activity = activity;
        this.listView = listView;
        this.groupId = groupId;
    }

    public void addData(final ImMessageBean bean) {
        addItem(bean);
    }

    public void insertData(final int position, final ArrayList<ImMessageBean> beans) {
        // Inserts directly into the backing list without notifying, so callers call
        // notifyDataSetChanged afterwards for the list to show the new rows.
        mItems.addAll(position, beans);
    }

    public void clearData() {
        clearItems();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<ImMessageBean> getDataList() {
        return (List) mItems;
    }

    /**
     * 重新查找各条收到的消息的发送者资料（好友或联系人有变化后）
     */
    public void refreshUserInfo() {
        for (ImMessageBean bean : getDataList()) {
            // Each bean is resolved against the current user, and the list is redrawn once after
            // all beans are updated.
            bean.refreshSender(activity.getCurrentUser());
        }
        notifyDataSetChanged();
    }

    public void scrollToBottom() {
        // Posted so the jump runs after the list has laid out the latest rows; the getCount check
        // avoids selecting index -1 on an empty list.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (getCount() > 0) {
                    listView.setSelection(listView.getCount() - 1);
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_item_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImMessageBean bean = (ImMessageBean) getBean(position);
        final Message message = bean.mJMessageObject;

        // A null message marks a time or notice row, whose text comes from the same spannable
        // field that message rows use for their text.
        if (message == null) {
            // 时间或提示行
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(bean.mMessageContentSpannableString);
            holder.bodyLayout.setVisibility(View.GONE);
            return convertView;
        }

        holder.timeView.setVisibility(View.GONE);
        holder.bodyLayout.setVisibility(View.VISIBLE);

        final boolean isSender = message.getDirect() == MessageDirect.send;
        holder.bodyLayout.setGravity(isSender ? Gravity.RIGHT : Gravity.LEFT);
        // INVISIBLE rather than GONE keeps the space of the unused avatar side.
        holder.avatarLeft.setVisibility(isSender ? View.INVISIBLE : View.VISIBLE);
        holder.avatarRight.setVisibility(isSender ? View.VISIBLE : View.INVISIBLE);

        if (isSender) {
            AbstractBaseActivity.mUserIconImageLoader.showAvatarDefault(holder.avatarRight, activity.getCurrentUser().uid, activity.getCurrentUser().avatar);
        } else {
            // Only received avatars get the uid tag and listener; on sent rows the left avatar is
            // invisible and takes no clicks, so a listener left from reuse is never triggered.
            holder.avatarLeft.setTag(R.id.tag_user_uid, Long.valueOf(bean.mUid));
            holder.avatarLeft.setOnClickListener(avatarClickListener);
            AbstractBaseActivity.mUserIconImageLoader.showAvatarDefault(holder.avatarLeft, bean.mUid, bean.mAvatar);
        }

        // 群聊中显示发送者的名字
        if (groupId > 0 && !isSender && bean.mSender != null && StringUtils.isNotEmpty(bean.mSender.mChineseName)) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(bean.mSender.mChineseName);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        if (message.getContentType() == ContentType.image) {
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            ImageContent imageContent = (ImageContent) message.getContent();
            // Prefers the local thumbnail and falls back to the full local file only when no
            // thumbnail path is set; a thumbnail path whose file is gone skips the local file and
            // goes to the remote link.
            String path = StringUtils.isNotEmpty(imageContent.getLocalThumbnailPath()) ? imageContent.getLocalThumbnailPath() : imageContent.getLocalPath();
            if (StringUtils.isNotEmpty(path) && new File(path).exists()) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            } else if (StringUtils.isNotEmpty(imageContent.getImg_link())) {
                mImageLoader.displayImage(holder.imageView, imageContent.getImg_link());
            } else {
                // The transparent placeholder clears any image left in a recycled view.
                holder.imageView.setImageResource(R.drawable.transparent);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            // Text precedence: the prepared spannable, then a fixed voice label, then the
            // unsupported-message string for any other type.
            if (bean.mMessageContentSpannableString != null) {
                holder.contentView.setText(bean.mMessageContentSpannableString);
            } else if (message.getContentType() == ContentType.voice) {
                holder.contentView.setText("[语音]");
            } else {
                holder.contentView.setText(R.string.text_can_not_support_im_message);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views in the view tag, so rebinding avoids repeated lookups.
     */
    static final class ViewHolder {
        final TextView timeView;
        final LinearLayout bodyLayout;
        final ImageView avatarLeft;
        final ImageView avatarRight;
        final TextView nameView;
        final TextView contentView;
        final ImageView imageView;

        ViewHolder(final View view) {
            timeView = (TextView) view.findViewById(R.id.chat_item_time);
            bodyLayout = (LinearLayout) view.findViewById(R.id.chat_item_body);
            avatarLeft = (ImageView) view.findViewById(R.id.chat_item_avatar_left);
            avatarRight = (ImageView) view.findViewById(R.id.chat_item_avatar_right);
            nameView = (TextView) view.findViewById(R.id.chat_item_name);
            contentView = (TextView) view.findViewById(R.id.chat_item_content);
            imageView = (ImageView) view.findViewById(R.id.chat_item_image);
        }
    }
}
