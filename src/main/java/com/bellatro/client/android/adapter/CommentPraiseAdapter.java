/*
 * Builds one row per notification item in a recycled view. getView reads the praise fields when
 * the item holds a praise bean and the comment fields otherwise, then binds the avatar, the
 * member-coloured name, the member badge, and the info, content and time texts. clearImageCache
 * empties the base cache and then the avatar cache in avatarLoader.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;

/**
 * 评论/赞通知列表: each row shows who commented or praised, what, and when. A tap on the avatar
 * goes to actionListener with the user's uid (tag_user_uid).
 */
public class CommentPraiseAdapter extends AbstractBaseAdapter {

	/**
	 * Attached to the avatar on every bind, so a listener set later reaches rows only when they
	 * are bound again.
	 */
	public View.OnClickListener actionListener;

	/**
	 * Field initializers run after the super constructor, so mContext is already set when this
	 * loader is built.
	 */
	protected AvatarLoader avatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);

	public CommentPraiseAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * Throws ClassCastException if the item at position is not a CPSAdapterBean.
	 */
	public CPSAdapterBean getCPSBean(int position) {
		return (CPSAdapterBean) getBean(position);
	}

	@Override
	public void clearImageCache() {
		super.clearImageCache();
		avatarLoader.clearCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cps, parent, false);
		}
		CPSAdapterBean bean = getCPSBean(position);
		long uid;
		String avatar, name, info, content, time;
		int member;
		// A praise bean wins even when a comment bean is also present; without one, the comment
		// bean is read.
		if (bean.mPraiseAdapterBean != null) {
			PraiseAdapterBean praise = bean.mPraiseAdapterBean;
			uid = praise.mUid;
			avatar = praise.mAvatar;
			name = praise.mUName;
			member = praise.mMember;
			info = praise.mPraiseInfo;
			content = praise.mPraiseContent;
			time = praise.mPraiseDiffTime;
		} else {
			CommentAdapterBean comment = bean.mCommentAdapterBean;
			uid = comment.mUid;
			avatar = comment.mAvatar;
			name = comment.mUName;
			member = comment.mMember;
			// The comment info joins the two parts with a space, e.g. _mSurplus "A" and mEventDesc
			// "B" give "A B".
			info = comment._mSurplus + " " + comment.mEventDesc;
			content = comment.mComment;
			time = comment.mDiffShowTime;
		}
		ImageView avatarView = (ImageView) convertView.findViewById(R.id.user_icon);
		avatarLoader.showAvatarDefault(avatarView, uid, avatar);
		// The uid is boxed to a Long, so actionListener must read this tag as a Long.
		avatarView.setTag(R.id.tag_user_uid, uid);
		avatarView.setOnClickListener(actionListener);
		TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
		nameText.setText(name);
		// Every field is set on each bind, because a recycled row would otherwise keep the last
		// user's name, colour and badge; any member value above 0 shows the badge.
		nameText.setTextColor(UserProfile.ProfileColors.getMemberColorOr(member, UserProfile.ProfileColors.DEFAULT_COLOR));
		convertView.findViewById(R.id.ic_member_vip).setVisibility(member > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.text_info)).setText(info);
		((TextView) convertView.findViewById(R.id.text_content)).setText(content);
		((TextView) convertView.findViewById(R.id.text_time)).setText(time);
		return convertView;
	}
}
