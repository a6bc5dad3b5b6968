/*
 * Binds group topic beans to list rows. Each row's child views are looked up once into a
 * TopicViewHolder, which is kept in the row's tag and filled again by bind on every getView.
 * setRole derives the isMember and canManage flags: the praise listener checks isMember and bind
 * checks canManage to show the delete button. Until setRole is called, both flags are false. The
 * praise and delete listeners read the topic from the clicked view's tag_bean tag, change the
 * local list first, and then send the request through getAppHelper with a null callback. The
 * share, comment and avatar listeners are public fields that the owner assigns, and bind attaches
 * them to each row.
 */
package com.bellatro.client.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.db.PraiseOrSpreadStore;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.api.UserProfile.ProfileColors;

import org.json.JSONArray;

/**
 * 群话题列表适配器
 */
public class GroupTopicAdapter extends AbstractBaseAdapter {

    /**
     * 圈子头像加载器
     */
    protected AvatarLoader imageLoader;
    /**
     * Needed for two things: restoring the scroll position when a long topic is collapsed, and
     * redrawing visible rows after a praise.
     */
    private ListView listView;
    /**
     * The raw role value; it is read only by setRole, which turns it into the two flags below.
     */
    private int role;
    private boolean isMember;
    private boolean canManage;
    /**
     * These are attached to rows only inside bind, so a row that is already on screen keeps the
     * old listener until it is bound again.
     */
    public OnClickListener onShareClickListener;
    public OnClickListener onCommentClickListener;
    public OnClickListener onAvatarClickListener;

    /**
     * A single avatar loader, with the user_photo placeholder, serves both the topic author's
     * avatar and the latest-reply avatar.
     */
    public GroupTopicAdapter(Context context, ListView listView) {
        super(context, listView);
        this.listView = listView;
        imageLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);
    }

    /**
     * Returns the typed bean so that base-class code receives the same object that getItem and
     * getTopic return.
     */
    @Override
    public AdapterBean getBean(int position) {
        return getTopic(position);
    }

    /**
     * Membership is MEMBER, MANAGER or FOUNDER; managing is MANAGER or FOUNDER only. This method
     * does not redraw anything, so delete buttons already on screen change only when their rows
     * are bound again.
     */
    public void setRole(int role) {
        this.role = role;
        isMember = GroupRoleType.in(this.role, GroupRoleType.MEMBER, GroupRoleType.MANAGER,
                GroupRoleType.FOUNDER);
        canManage = GroupRoleType.in(this.role, GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
    }

    /**
     * Casts whatever the base adapter stored, so every item in the list must be a
     * GroupTopicAdapterBean.
     */
    public GroupTopicAdapterBean getTopic(int position) {
        return (GroupTopicAdapterBean) super.getBean(position);
    }

    /**
     * Clears the base adapter's cache and then this adapter's own avatar cache, skipping it if the
     * loader was never created.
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
        return getTopic(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TopicViewHolder();
            // Passing parent with attachToRoot false lets the row layout's parameters apply
            // without adding the row to the ListView here.
            convertView = mInflater.inflate(R.layout.item_group_topic, parent, false);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.user_icon);// 用户头像
            viewHolder.vipView = (ImageView) convertView.findViewById(R.id.ic_vip);// vip图标
            viewHolder.vipView2 = (ImageView) convertView.findViewById(R.id.ic_vip_2);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_name);// 用户名字
            viewHolder.vipBadge = (ImageView) convertView.findViewById(R.id.ic_member_vip);// 会员
            viewHolder.companyView = (TextView) convertView.findViewById(R.id.text_company);// 用户公司
            viewHolder.jobView = (TextView) convertView.findViewById(R.id.text_job);// 用户职位
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.text_subject);// 主题内容
            viewHolder.pickUpButton = (Button) convertView.findViewById(R.id.button_pick_up);// 收起内容的按钮
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.text_time);// 创建时间
            viewHolder.praiseLayout = convertView.findViewById(R.id.praise_layout);// 点赞
            viewHolder.commentLayout = convertView.findViewById(R.id.comment_layout);// 评论
            viewHolder.deleteLayout = convertView.findViewById(R.id.delete_layout);// 删除
            viewHolder.shareLayout = convertView.findViewById(R.id.share_layout);
            viewHolder.praiseCountView = (TextView) convertView.findViewById(R.id.text_praise_count);// 点赞的文字
            viewHolder.commentCountView = (TextView) convertView
                    .findViewById(R.id.text_comment_count);// 评论数
            viewHolder.latestReplyLayout = (ViewGroup) convertView
                    .findViewById(R.id.latest_reply_layout);// 回复
            viewHolder.replyAvatar = (ImageView) convertView.findViewById(R.id.user_icon_reply);// 回复的用户头像
            viewHolder.replyNameView = (TextView) convertView.findViewById(R.id.text_reply_name);// 回复的用户名
            viewHolder.replyVipView = (ImageView) convertView
                    .findViewById(R.id.ic_member_vip_2);// 回复的vip图标
            viewHolder.replyTextView = (TextView) convertView.findViewById(R.id.text_reply);// 回复的内容
            viewHolder.replyTimeView = (TextView) convertView.findViewById(R.id.text_reply_time);// 回复的时间
            viewHolder.marrowIcon = (ImageView) convertView.findViewById(R.id.ic_marrow);// 精华标记
            viewHolder.topIcon = (ImageView) convertView.findViewById(R.id.ic_top);// 置顶标准
            // Storing the holder in the tag is how the else branch gets it back when Android
            // passes this row in again as convertView.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so bind overwrites state that a previous topic
        // left behind.
        viewHolder.bind(position);
        return convertView;
    }

    /**
     * Holds one row's views plus the position it is currently bound to. Its expand listener and
     * runnable work only on this row's subject and button.
     */
    private class TopicViewHolder {

        ImageView avatar;
        ImageView vipView;
        ImageView vipView2;
        TextView nameView;
        ImageView vipBadge;
        TextView companyView;
        TextView jobView;
        TextView subjectView;
        Button pickUpButton;
        TextView timeView;
        View praiseLayout;
        View commentLayout;
        View deleteLayout;
        View shareLayout;
        TextView praiseCountView;
        TextView commentCountView;

        ViewGroup latestReplyLayout;
        ImageView replyAvatar;
        TextView replyNameView;
        ImageView replyVipView;
        TextView replyTextView;
        TextView replyTimeView;

        ImageView marrowIcon;
        ImageView topIcon;

        /**
         * Read by expandRunnable when it runs. A posted runnable therefore uses the position bound
         * most recently, not the one current when it was posted.
         */
        private int position;
        /**
         * Toggles one topic between showing five lines and showing all lines. The state is kept on
         * the bean, so a recycled row shows it correctly when bind runs again.
         */
        final OnClickListener expandClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupTopicAdapterBean topic = (GroupTopicAdapterBean) v
                        .getTag(R.id.tag_bean);
                if (topic != null) {
                    // Captured before the row shrinks. Collapsing a long topic would otherwise
                    // leave the list scrolled past the row the user was reading.
                    int visibleIndex = listView.getFirstVisiblePosition();
                    // Expanded to collapsed: limit to 5 lines, label becomes show-more, and the
                    // list jumps back to the first visible row. Collapsed to expanded: no line
                    // limit and label becomes pack-up, with no scrolling.
                    if (topic.mIsShowAllAtIsOver5Lines) {
                        subjectView.setMaxLines(5);
                        pickUpButton
                                .setText(R.string.text_show_more);
                        listView.setSelection(visibleIndex);
                    } else {
                        subjectView.setMaxLines(Integer.MAX_VALUE);
                        pickUpButton
                                .setText(R.string.text_pack_up);
                    }
                    // Flipped only after the views are updated, because the branch above reads the
                    // old value.
                    topic.mIsShowAllAtIsOver5Lines = !topic.mIsShowAllAtIsOver5Lines;
                }
            }
        };

        /**
         * Decides whether the show-more/pack-up button appears. It needs the laid-out line count,
         * so bind posts it when the text has not been laid out yet.
         */
        final Runnable expandRunnable = new Runnable() {

            @Override
            public void run() {
                // 判断超过5行时展开/收起按钮
                GroupTopicAdapterBean topic = getTopic(position);
                // For example, a subject laid out in 7 lines sets mIsOver5Lines to true and shows
                // the button; one laid out in 3 lines hides it.
                topic.mIsOver5Lines = subjectView.getLineCount() > 5;
                if (topic.mIsOver5Lines) {
                    // The click listener finds its topic through this tag, not through position,
                    // so it acts on the topic this row was showing when it was clicked.
                    pickUpButton.setTag(R.id.tag_bean, topic);
                    pickUpButton.setVisibility(View.VISIBLE);
                    pickUpButton
                            .setText(topic.mIsShowAllAtIsOver5Lines ? R.string.text_pack_up
                                    : R.string.text_show_more);
                    pickUpButton.setOnClickListener(expandClickListener);
                } else {
                    pickUpButton.setVisibility(View.GONE);
                }

            }
        };

        /**
         * 设置数据
         *
         * @param position
         */
        void bind(int position) {

            // Saved for expandRunnable, which looks the topic up again by this position.
            this.position = position;

            GroupTopicAdapterBean topic = getTopic(this.position);

            // 用户名
            nameView.setText(topic.uName);
            // The name colour depends on the member value, with DEFAULT_COLOR as the fallback. The
            // badge on the next line appears only for member values above 0.
            nameView.setTextColor(ProfileColors.colorOf(topic.member,
                    ProfileColors.DEFAULT_COLOR));

            // vip图标
            vipBadge.setVisibility(topic.member > 0 ? View.VISIBLE : View.GONE);

            // 用户公司
            companyView.setText(topic.company);

            // 用户职位
            jobView.setText(topic.job);

            // 用户头像
            imageLoader.showAvatarDefault(avatar, topic.uid, topic.avatar);
            // The avatar listener reads the user id from this tag; the latest-reply avatar uses
            // the same tag key.
            avatar.setTag(R.id.tag_user_uid, topic.uid);
            avatar.setOnClickListener(onAvatarClickListener);

            // vAuth and vAuth2 each show their icon only when the value is exactly 1.
            vipView.setVisibility(topic.vAuth == 1 ? View.VISIBLE : View.GONE);
            vipView2.setVisibility(topic.vAuth2 == 1 ? View.VISIBLE : View.GONE);

            // Expanded topics show every line; the others are capped at 5 here. The button stays
            // hidden until the line count is known.
            subjectView.setMaxLines(topic.mIsShowAllAtIsOver5Lines ? Integer.MAX_VALUE : 5);
            subjectView.setText(topic.subject);
            // Clears any button state left by the previous topic on a recycled row; expandRunnable
            // shows the button again when needed.
            pickUpButton.setVisibility(View.GONE);

            timeView.setText(topic.mCreateTimeText);

            // 精华
            marrowIcon.setVisibility(topic.isJing == 1 ? View.VISIBLE : View.GONE);
            topIcon.setVisibility(topic.isTop == 1 ? View.VISIBLE : View.GONE);
            // A TextView that has not been laid out yet reports zero lines, so the check is
            // deferred until after layout. Otherwise it runs at once, so the button is correct on
            // first draw.
            if (subjectView.getLineCount() == 0) {
                subjectView.post(expandRunnable);
            } else {
                expandRunnable.run();
            }
            // The praise, comment, delete and share listeners are each shared by all rows and find
            // their topic through this tag_bean tag.
            praiseLayout.setTag(R.id.tag_bean, topic);
            praiseLayout.setOnClickListener(praiseClickListener);
            // The count text is always set but is shown only when it is above 0. The reply count
            // below follows the same rule.
            praiseCountView.setText(String.valueOf(topic.praiseCount));
            praiseCountView.setVisibility(topic.praiseCount > 0 ? View.VISIBLE : View.GONE);

            commentLayout.setTag(R.id.tag_bean, topic);
            commentLayout.setOnClickListener(onCommentClickListener);
            commentCountView.setText(String.valueOf(topic.replyCount));
            commentCountView.setVisibility(topic.replyCount > 0 ? View.VISIBLE : View.GONE);

            // Only managers and founders see the delete button. The tag and listener are set
            // either way.
            deleteLayout.setVisibility(canManage ? View.VISIBLE : View.GONE);
            deleteLayout.setTag(R.id.tag_bean, topic);
            deleteLayout.setOnClickListener(deleteClickListener);

            shareLayout.setTag(R.id.tag_bean, topic);
            shareLayout.setOnClickListener(onShareClickListener);

            // 最近评论
            if (topic.uid2 > 0 && StringUtils.isNotEmpty(topic.lastReplyComment)) {
                latestReplyLayout.setVisibility(View.VISIBLE);

                imageLoader.showAvatarDefault(replyAvatar, topic.uid2, topic.avatar2);
                replyAvatar.setTag(R.id.tag_user_uid, topic.uid2);
                replyAvatar.setOnClickListener(onAvatarClickListener);

                replyNameView.setText(topic.uName2);
                replyNameView.setTextColor(ProfileColors.colorOf(topic.member2,
                        ProfileColors.DEFAULT_COLOR));
                replyVipView.setVisibility(topic.member2 > 0 ? View.VISIBLE : View.GONE);

                replyTextView.setText(topic.lastReplyComment);
                replyTimeView.setText(topic.mLastReplyTimeText);

            } else {
                latestReplyLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 点赞监听器
     */
    private final OnClickListener praiseClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            final GroupTopicAdapterBean topic = (GroupTopicAdapterBean) v
                    .getTag(R.id.tag_bean);

            if (isMember) {
                if (topic != null) {

                    // 未点过赞时才计数并提交
                    if (!PraiseOrSpreadStore.isPraisedOrSpread(getUserInfo().uid, topic.id, 2)) {
                        // The count is raised locally before the request is sent; invalidateViews
                        // then redraws the visible rows so the new number appears at once.
                        topic.praiseCount++;
                        listView.invalidateViews();
                        getAppHelper().praiseGroupTopic(topic.id, null);

                        // Records an analytics event for the praise, with its event id and label.
                        MobclickAgentUtils.onEvent(mContext, "SC_GroupDynamic_Praise_v1635",
                                "\u641c\u4eba\u8109_\u7fa4\u52a8\u6001_\u8d5e\u4e86\u7fa4\u52a8\u6001");
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.error_non_group_members_non_actions,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * 删除话题监听器
     */
    private final OnClickListener deleteClickListener = new OnClickListener() {
        // Holds the topic from the most recent click; the dialog buttons read it when pressed, not
        // when the dialog is built.
        GroupTopicAdapterBean topic;

        // Removes the topic from the local list and refreshes the rows before sending the delete
        // request with its group id and topic id.
        void deleteTopic() {
            removeItem(topic);
            notifyDataSetChanged();
            getAppHelper().deleteGroupTopic(topic.groupId, topic.id, null);
        }

        @Override
        public void onClick(View v) {
            // Read from the delete view's tag_bean tag, which bind set to this row's topic.
            topic = (GroupTopicAdapterBean) v.getTag(R.id.tag_bean);
            if (topic != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.confirm_delete);
                builder.setNegativeButton(R.string.text_cancel,
                        DialogButtonListeners.cancelListener);
                builder.setPositiveButton(R.string.text_delete_group_topic,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteTopic();
                                dialog.dismiss();
                            }
                        });
                // The delete-and-remove-user choice is added only when the topic's author is not
                // the current user, so users are never offered to remove themselves.
                if (topic.uid != getUserInfo().uid) {
                    builder.setNeutralButton(R.string.text_delete_group_topic_and_remove_user,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the topic first, then asks to remove its author from
                                    // the group with a one-element JSONArray holding that user id.
                                    deleteTopic();
                                    // 请求管理员权限踢出用户
                                    getAppHelper().removeGroupMembers(topic.groupId,
                                            new JSONArray().put(topic.uid),
                                            null);
                                    dialog.dismiss();
                                }
                            });
                }
                // After the dialog is shown, it is made non-cancelable and ignores outside
                // touches. The only way out is one of its buttons, with cancel going through
                // DialogButtonListeners.cancelListener.
                AlertDialog dlg = builder.show();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
            }
        }
    };
}
