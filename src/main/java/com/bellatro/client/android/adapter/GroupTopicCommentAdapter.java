/*
 * Binds topic comment beans to list rows. Each comment's replies are inflated again into a nested
 * layout on every bind. The owner sets the public allowReply and canDelete flags, which bind reads
 * to show the reply arrow and delete buttons. The owner also sets topicId and topicPosition, which
 * go with every delete request. One delete listener serves both comments and replies: a view that
 * also carries a reply in its tag_data tag deletes only that reply from its comment, and otherwise
 * the whole comment is removed from the adapter. Both kinds of delete go through a confirmation
 * dialog that cannot be cancelled.
 */
package com.bellatro.client.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.api.UserProfile.ProfileColors;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 群话题评论列表适配器
 */
public class GroupTopicCommentAdapter extends AbstractBaseAdapter {
    /**
     * Sent with every comment and reply delete request made by the delete listener.
     */
    public int topicId;
    public int topicPosition;
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance must not be used by two
     * threads at once.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH:mm:ss",
            Locale.US);
    /**
     * Both flags are read only during bind, so rows already on screen reflect a change only after
     * they are bound again.
     */
    public boolean allowReply = false;
    public boolean canDelete = false;

    public OnClickListener onReplyClickListener;

    public OnClickListener onAvatarClickListener;

    /**
     * 圈子头像加载器
     */
    protected AvatarLoader imageLoader;

    /**
     * One avatar loader, with the user_photo placeholder, serves comment avatars and every reply
     * avatar.
     */
    public GroupTopicCommentAdapter(Context context, ListView listView) {
        super(context, listView);
        imageLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);
    }

    @Override
    public AdapterBean getBean(int position) {
        return getComment(position);
    }

    /**
     * Casts whatever the base adapter stored, so every item in the list must be a
     * GroupTopicCommentAdapterBean.
     */
    public GroupTopicCommentAdapterBean getComment(int position) {
        return (GroupTopicCommentAdapterBean) super.getBean(position);
    }

    /**
     * Clears the base cache and then this adapter's avatar cache, if the loader exists.
     */
    @Override
    public void clearImageCache() {
        super.clearImageCache();
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CommentViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CommentViewHolder();
            convertView = mInflater.inflate(R.layout.item_group_topic_comment, parent, false);
            viewHolder.commentContainer = (ViewGroup) convertView.findViewById(R.id.global_layout);

            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.user_icon);
            viewHolder.vipBadge = (ImageView) convertView.findViewById(R.id.ic_vip);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.memberBadge = (ImageView) convertView.findViewById(R.id.ic_member_vip);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.text_comment);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_right_pl);

            viewHolder.replyContainer = (ViewGroup) convertView.findViewById(R.id.reply_container);
            viewHolder.repliesLayout = (ViewGroup) convertView.findViewById(R.id.replies_layout);
            viewHolder.deleteView = (TextView) convertView.findViewById(R.id.text_delete);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);

        return convertView;
    }

    /**
     * Caches one comment row's fixed views. Reply rows are not cached here, because their number
     * changes from comment to comment.
     */
    private class CommentViewHolder {

        ViewGroup commentContainer;
        ImageView avatar;
        ImageView vipBadge;
        TextView nameView;
        ImageView memberBadge;
        TextView contentView;
        TextView timeView;
        TextView deleteView;
        ImageView arrowIcon;

        ViewGroup replyContainer;
        ViewGroup repliesLayout;

        public CommentViewHolder() {
        }

        /**
         * Rewrites every part of the row that depends on the comment, because the row may have
         * shown a different comment before.
         */
        void bind(int position) {
            GroupTopicCommentAdapterBean comment = getComment(position);

            imageLoader.showAvatarDefault(avatar, comment.uid, comment.avatar);
            avatar.setTag(R.id.tag_user_uid, comment.uid);
            avatar.setOnClickListener(onAvatarClickListener);

            // The vAuth icon appears only for a value of exactly 1. The member badge below appears
            // for any member value above 0.
            vipBadge.setVisibility(comment.vAuth == 1 ? View.VISIBLE : View.GONE);

            nameView.setText(comment.uName);
            nameView.setTextColor(ProfileColors.colorOf(comment.member,
                    ProfileColors.DEFAULT_COLOR));
            memberBadge.setVisibility(comment.member > 0 ? View.VISIBLE : View.GONE);

            contentView.setText(comment.content);
            timeView.setText(comment.mShowCreateTimeDateText);

            // 回复
            arrowIcon.setTag(R.id.tag_bean, comment);
            arrowIcon.setOnClickListener(onReplyClickListener);
            // The arrow keeps its tag and listener even when hidden; showing it depends only on
            // allowReply.
            arrowIcon.setVisibility(allowReply ? View.VISIBLE : View.GONE);

            deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            deleteView.setTag(R.id.tag_bean, comment);
            deleteView.setOnClickListener(deleteClickListener);

            commentContainer.setTag(R.id.tag_bean, comment);
            commentContainer.setBackgroundResource(R.drawable.item_topic1_bg);
            // Passing null when replies are not allowed drops a listener that a previous bind may
            // have set on this recycled row.
            commentContainer.setOnClickListener(allowReply ? onReplyClickListener : null);

            // Without this, a recycled row would keep the previous comment's reply rows and add
            // new ones after them.
            repliesLayout.removeAllViews();
            if (comment.hasReply > 0) {
                replyContainer.setVisibility(View.VISIBLE);

                View lastRowView = null;
                // hasReply above 0 is the signal to show replies; the rows themselves come from
                // mReplies, one inflated row per reply.
                for (GroupTopicCommentAdapterBean.Reply reply : comment.mReplies) {
                    // Each reply row is built from scratch with no parent, then added to
                    // repliesLayout below.
                    lastRowView = mInflater.inflate(
                            R.layout.topic_item_group_topic_comment_reply, null, false);
                    ImageView replyAvatar = (ImageView) lastRowView.findViewById(R.id.user_icon);
                    imageLoader.showAvatarDefault(replyAvatar, reply.uid, reply.avatar);
                    replyAvatar.setTag(R.id.tag_user_uid, reply.uid);
                    replyAvatar.setOnClickListener(onAvatarClickListener);
                    ((TextView) lastRowView.findViewById(R.id.text_name))
                            .setText(reply.userName);
                    ((TextView) lastRowView.findViewById(R.id.text_name))
                            .setTextColor(ProfileColors.colorOf(reply.member,
                                    ProfileColors.DEFAULT_COLOR));
                    lastRowView.findViewById(R.id.ic_member_vip).setVisibility(
                            reply.member > 0 ? View.VISIBLE : View.GONE);
                    ((TextView) lastRowView.findViewById(R.id.text_comment))
                            .setText(reply.content);
                    ((TextView) lastRowView.findViewById(R.id.text_time))
                            .setText(reply.timeText);
                    // A reply's delete view carries both the comment and the reply, so the delete
                    // listener can tell it from the comment-level delete, which never sets
                    // tag_data.
                    View replyDeleteView = lastRowView.findViewById(R.id.text_delete);
                    replyDeleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                    replyDeleteView.setTag(R.id.tag_bean, comment);
                    replyDeleteView.setTag(R.id.tag_data, reply);
                    replyDeleteView.setOnClickListener(deleteClickListener);
                    ((ImageView) lastRowView.findViewById(R.id.ic_vip))
                            .setVisibility(reply.vAuth == 1 ? View.VISIBLE : View.GONE);
                    // The same two tags on the whole reply row let onReplyClickListener know which
                    // comment and which reply was tapped.
                    lastRowView.setTag(R.id.tag_bean, comment);
                    lastRowView.setTag(R.id.tag_data, reply);
                    // A fresh row has no listener, so when replies are not allowed, leaving it
                    // unset is enough.
                    if (allowReply) {
                        lastRowView.setOnClickListener(onReplyClickListener);
                    }
                    repliesLayout.addView(lastRowView);
                }
                // Hides the divider only under the last reply; with 3 replies, the first two keep
                // their cut lines.
                if (lastRowView != null) {
                    lastRowView.findViewById(R.id.cut_line).setVisibility(View.GONE);
                }
            } else {
                replyContainer.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 删除评论动态监听器
     */
    private final OnClickListener deleteClickListener = new OnClickListener() {
        // These fields are overwritten on every click and read later by the dialog buttons, so
        // they describe the most recent click.
        GroupTopicCommentAdapterBean comment;
        GroupTopicCommentAdapterBean.Reply reply;

        // Does nothing when no comment was tagged. When a reply is tagged, only that reply is
        // removed; otherwise the whole comment leaves the adapter.
        void deleteComment() {
            if (comment != null) {
                if (reply != null) {
                    if (comment.mReplies != null) {
                        comment.mReplies.remove(reply);
                        // hasReply is kept equal to the list size. After the last reply is removed
                        // it becomes 0, and the next bind hides the reply container.
                        comment.hasReply = comment.mReplies.size();
                        // Redraws visible rows only when the base adapter's parent is a ListView;
                        // no item was added or removed, so notifyDataSetChanged is not used here.
                        if (mParent instanceof ListView) {
                            ((ListView) mParent).invalidateViews();
                        }
                        // A reply delete sends the reply's id with type argument 2; the comment
                        // delete below sends the comment's id with 1.
                        getAppHelper().deleteGroupTopicComment(reply.id, topicId,
                                topicPosition, 2,
                                null);
                    }
                } else {
                    removeItem(comment);
                    notifyDataSetChanged();
                    getAppHelper().deleteGroupTopicComment(comment.id, topicId, topicPosition,
                            1, null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // tag_data is set only on reply rows and their delete views, so reply is null for a
            // comment-level delete.
            comment = (GroupTopicCommentAdapterBean) v.getTag(R.id.tag_bean);
            reply = (GroupTopicCommentAdapterBean.Reply) v.getTag(R.id.tag_data);

            if (comment != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.confirm_delete);
                builder.setNegativeButton(R.string.text_cancel,
                        DialogButtonListeners.cancelListener);
                // This choice is offered only when the author of the deleted comment or reply is
                // not the current user.
                if ((reply != null ? reply.uid : comment.uid) != getUserInfo().uid) {
                    builder.setNeutralButton(R.string.text_delete_group_topic_and_remove_user,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs the same local removal and request as the plain delete
                                    // button, then asks to remove the author of the deleted item
                                    // from the group.
                                    deleteComment();
                                    // 请求管理员权限踢出用户
                                    getAppHelper().removeGroupMembers(topicId,
                                            new JSONArray().put(reply != null ? reply.uid : comment.uid),
                                            null);
                                    dialog.dismiss();
                                }
                            });
                }
                builder.setPositiveButton(R.string.text_delete_group_topic,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteComment();
                                dialog.dismiss();
                            }
                        });

                // Made non-cancelable after showing, so the dialog closes only through one of its
                // buttons.
                AlertDialog dlg = builder.show();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
            }
        }
    };
}
