/*
 * Shows comments as list rows, each with the author's avatar, badges, a name color by member
 * level, text and time, plus the latest replies built as extra views inside the row. Rows come
 * from the superclass through getBean, cast to CommentAdapterBean. The hosting screen sets
 * mOnGlobalClickListener and mOnAvatarClickListener. Each bind reads them and tags the tapped
 * views with the bean, the reply or the user id, so a listener can tell what was tapped.
 * clearImageCache also empties the avatar loader's cache.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;

/**
 * 注意：包含了裸评的样式 （裸评样式，已去掉箭头显示）
 */
public class CommentAdapter extends AbstractBaseAdapter {
	/**
	 * Loads avatars into row and reply image views, falling back to R.drawable.user_photo.
	 */
	protected AvatarLoader mAvatarLoader;
	/**
	 * Set by the caller; it receives clicks on a row's layout and on reply layouts. Both carry the
	 * comment bean under R.id.tag_bean, and replies also carry the reply under R.id.tag_reply.
	 */
	public View.OnClickListener mOnGlobalClickListener;
	/**
	 * Set by the caller; the tapped avatar carries the user id under R.id.tag_user_uid.
	 */
	public View.OnClickListener mOnAvatarClickListener;

	public CommentAdapter(Context context, ListView listView) {
		super(context, listView);
		mAvatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);
	}

	@Override
	public AdapterBean getBean(int position) {
		return getComment(position);
	}

	public CommentAdapterBean getComment(int position) {
		// The superclass must hold only CommentAdapterBean items; any other type throws
		// ClassCastException here.
		return (CommentAdapterBean) super.getBean(position);
	}

	@Override
	public void clearImageCache() {
		super.clearImageCache();
		if (mAvatarLoader != null) {
			mAvatarLoader.clearCache();
		}
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewHolder;
		// All rows share one layout, so a recycled view's holder always has the same views, and
		// bind overwrites every value it shows.
		if (convertView == null) {
			viewHolder = new CommentViewHolder();
			convertView = mInflater.inflate(R.layout.item_trend_pl, parent, false);
			viewHolder.mGlobalLayout = convertView.findViewById(R.id.global_layout);
			viewHolder.mUserIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			viewHolder.mVipIcon = (ImageView) convertView.findViewById(R.id.ic_vip);
			viewHolder.mNameText = (TextView) convertView.findViewById(R.id.text_name);
			viewHolder.mMemberVipIcon = (ImageView) convertView.findViewById(R.id.ic_member_vip);
			viewHolder.mSurplusText = (TextView) convertView.findViewById(R.id.text_name_surplus);
			viewHolder.mInfoText = (TextView) convertView.findViewById(R.id.text_info);
			viewHolder.mContentText = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.mTimeText = (TextView) convertView.findViewById(R.id.text_time);
			viewHolder.mArrowRightPl = convertView.findViewById(R.id.arrow_right_pl);
			viewHolder.mArrowRight = (ImageView) convertView.findViewById(R.id.arrow_right);
			viewHolder.mReplyContainer =  (ViewGroup) convertView.findViewById(R.id.reply_container);
			viewHolder.mRepliesLayout =  (ViewGroup) convertView.findViewById(R.id.replies_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CommentViewHolder) convertView.getTag();
		}

		viewHolder.bind(position);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only these four comment kinds can be clicked; any other typeOf gives a disabled row.
		int typeOf = getComment(position).typeOf;
		return typeOf == CommentAdapterBean.TYPE_OF_COMMENT_REPLY
				|| typeOf == CommentAdapterBean.TYPE_OF_TREND_COMMENT
				|| typeOf == CommentAdapterBean.TYPE_OF_GROUP_TOPIC_COMMENT
				|| typeOf == CommentAdapterBean.TYPE_OF_SDR_COMMENT;

	}

	/**
	 * Not static, so bind can reach the adapter's loader, inflater and listeners.
	 */
	private class CommentViewHolder {
		View mGlobalLayout;
		ImageView mUserIcon;
		ImageView mVipIcon;
		TextView mNameText;
		ImageView mMemberVipIcon;
		TextView mSurplusText;
		TextView mInfoText;
		TextView mContentText;
		TextView mTimeText;
		View mArrowRightPl;
		ImageView mArrowRight;
		ViewGroup mReplyContainer;
		ViewGroup mRepliesLayout;

		public void bind(int position) {
			CommentAdapterBean bean = getComment(position);

			// The layout may lack the avatar view, hence the null check; the uid tag and listener
			// are set only when an avatar listener exists.
			if (mUserIcon != null) {
				mAvatarLoader.showAvatarDefault(mUserIcon, bean.mUid, bean.mAvatar);
				if(mOnAvatarClickListener != null){
					mUserIcon.setTag(R.id.tag_user_uid, bean.mUid);
					mUserIcon.setOnClickListener(mOnAvatarClickListener);
				}
			}

			mVipIcon.setVisibility(bean.mVAuth == 1 ? View.VISIBLE : View.GONE);
			mNameText.setText(bean.mUName);
			mNameText.setTextColor(UserProfile.ProfileColors.getMemberColor(bean.mMember,
					UserProfile.ProfileColors.DEFAULT_COLOR));
			mMemberVipIcon.setVisibility(bean.mMember > 0 ? View.VISIBLE : View.GONE);

			mSurplusText.setText(bean._mSurplus);
			mInfoText.setText(bean.mEventDesc);
			mInfoText.setVisibility(StringUtils.isNotEmpty(bean.mEventDesc) ? View.VISIBLE
					: View.GONE);
			mContentText.setText(bean.mComment);
			mTimeText.setText(bean.mDiffShowTime);
			// Both arrows are hidden first because the row may be recycled from a comment with
			// another typeOf; the switch then shows at most one of them.
			mArrowRightPl.setVisibility(View.GONE);
			mArrowRight.setVisibility(View.GONE);
			// typeOf 0 to 4 shows the plain right arrow, -2 shows arrow_right_pl, and -1 or any
			// other value leaves both hidden.
			switch (bean.typeOf) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					mArrowRight.setVisibility(View.VISIBLE);
					break;
				case -2:
					mArrowRightPl.setVisibility(View.VISIBLE);
					break;
				case -1:
					mArrowRightPl.setVisibility(View.GONE);
					mArrowRight.setVisibility(View.GONE);
					break;
				default:
					break;
			}

			// The whole row is clickable only when arrow_right_pl shows (typeOf -2) and a global
			// listener exists. Otherwise the tag and listener are cleared and clickable is reset,
			// because setting a listener made the layout clickable and a recycled row would still
			// fire with the old bean.
			if (mArrowRightPl.getVisibility() == View.VISIBLE && mOnGlobalClickListener != null) {
				mArrowRightPl.setTag(R.id.tag_bean, bean);
				mArrowRightPl.setOnClickListener(mOnGlobalClickListener);

				mGlobalLayout.setTag(R.id.tag_bean, bean);
				mGlobalLayout.setOnClickListener(mOnGlobalClickListener);
			} else {
				mGlobalLayout.setTag(R.id.tag_bean, null);
				mGlobalLayout.setOnClickListener(null);
				mGlobalLayout.setClickable(false);
			}

			// 最新的的评论的多个回复
			mRepliesLayout.removeAllViews();
			// Reply views are rebuilt on every bind; the views are removed first so that a
			// recycled row doesn't show the previous comment's replies along with the new ones.
			if(bean.mReplies != null && !bean.mReplies.isEmpty()){
				mReplyContainer.setVisibility(View.VISIBLE);
				for (CommentAdapterBean.CommentReply reply : bean.mReplies) {
					mRepliesLayout.addView(createReplyView(bean, reply));
				}
			}else {
				mReplyContainer.setVisibility(View.GONE);
			}
		}

		/**创建最新的评论列表视图*/
		private View createReplyView(CommentAdapterBean bean, CommentAdapterBean.CommentReply reply){
			// Inflated without a parent and attached only by the addView call in bind; a new view
			// is built for each reply on every bind.
			final View root = mInflater.inflate(R.layout.item_trend_pl_reply, null);

			ImageView userIcon = (ImageView) root.findViewById(R.id.user_icon);
			mAvatarLoader.showAvatarDefault(userIcon, reply.mUid, reply.mAvatar);
			userIcon.setTag(R.id.tag_user_uid, reply.mUid);
			// Set even when mOnAvatarClickListener is null, which leaves the reply avatar without
			// a click handler.
			userIcon.setOnClickListener(mOnAvatarClickListener);

			// Any positive mVAuth shows the badge on a reply, while the main row checks for
			// exactly 1.
			root.findViewById(R.id.ic_vip).setVisibility(reply.mVAuth > 0 ? View.VISIBLE : View.GONE);

			((TextView) root.findViewById(R.id.text_name)).setText(reply.mUName);
			((TextView) root.findViewById(R.id.text_name)).setTextColor(UserProfile.ProfileColors.getMemberColor(reply.mMember, UserProfile.ProfileColors.DEFAULT_COLOR));

			root.findViewById(R.id.ic_member_vip).setVisibility(reply.mMember > 0 ? View.VISIBLE : View.GONE);

			((TextView) root.findViewById(R.id.text_name_surplus)).setText(reply._mSurplus);

			TextView mInfoText = ((TextView) root.findViewById(R.id.text_info));
			mInfoText.setText(reply.mEventDesc);
			mInfoText.setVisibility(StringUtils.isNotEmpty(reply.mEventDesc)? View.VISIBLE : View.GONE);

			((TextView) root.findViewById(R.id.text_content)).setText(reply.mComment);
			((TextView) root.findViewById(R.id.text_time)).setText(reply.mDiffShowTime);
			root.findViewById(R.id.arrow_right_pl).setVisibility(View.GONE);
			root.findViewById(R.id.arrow_right).setVisibility(View.GONE);

			// Carries both the parent comment and the reply, so the global listener can tell a
			// reply tap from a row tap; the main row never sets tag_reply.
			View global = root.findViewById(R.id.global_layout);
			global.setTag(R.id.tag_bean, bean);
			global.setTag(R.id.tag_reply, reply);
			global.setOnClickListener(mOnGlobalClickListener);

			return root;
		}
	}

}
