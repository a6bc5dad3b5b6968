/*
 * Binds one row of a user list to the item_sdr_recommend_user_list layout, and reuses the recycled
 * view when the list passes one in. The row shows the user's avatar, name, badges and company,
 * plus one published text picked from supply, demand and recruit, with the choice led by
 * supplyList. The three click listeners are public fields the owner sets before rows are drawn.
 * Each listener finds out which user was tapped from the uid and name tags written on its view.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;
import com.quadavik.R;

/**
 * 推荐供求用户: each user with the supply / demand / recruit text they published. Avatar, name
 * and action button go to their listeners with the user's uid (tag_user_uid) and name
 * (tag_uname).
 */
public class SdrListAdapter extends AbstractBaseAdapter {

	public View.OnClickListener userAvatarClickListener;

	public View.OnClickListener userNameClickListener;

	public View.OnClickListener userActionClickListener;

	/** The rows show what the list is of first: the supply on a list of suppliers, else the demand (the buyers list). */
	public boolean supplyList;

	/**
	 * One loader for the adapter, shared by every row it binds.
	 */
	protected AvatarLoader avatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);

	public SdrListAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	public UserAdapterBean getUserBean(int position) {
		return (UserAdapterBean) getBean(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sdr_recommend_user_list, parent, false);
		}
		UserAdapterBean bean = getUserBean(position);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.user_icon);
		avatarLoader.showAvatarDefault(avatar, bean.mUid, bean.mAvatar);
		TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
		nameText.setText(bean.mUserName);
		nameText.setTextColor(UserProfile.ProfileColors.getNameColor(bean.mMember));
		// The verified badge needs vAuth to be exactly 1. The member badge below shows for any
		// member level above 0, and the company line adds the job after a space only when job is
		// non-empty.
		convertView.findViewById(R.id.ic_vip).setVisibility(bean.mVAuth == 1 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ic_member_vip).setVisibility(bean.mMember > 0 ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.text_company)).setText(
				StringUtils.isEmpty(bean.mJob) ? bean.mCompany : bean.mCompany + " " + bean.mJob);
		// Fallback order: the listed side first, then supply, then demand, then recruit. For
		// example, with supplyList false, an empty demand and supply "x", the row shows "x". When
		// supply and demand are both empty, recruit is shown even if it is empty too.
		String first = supplyList ? bean.mSupplyInfo : bean.mDemandInfo;
		String content = StringUtils.isNotEmpty(first) ? first : StringUtils.isNotEmpty(bean.mSupplyInfo) ? bean.mSupplyInfo
				: StringUtils.isNotEmpty(bean.mDemandInfo) ? bean.mDemandInfo : bean.mRecruitInfo;
		((TextView) convertView.findViewById(R.id.text_content)).setText(content);
		View action = convertView.findViewById(R.id.send_message);
		// These two arrays are parallel: view i gets listener i. A listener field left null is set
		// as null on its view.
		View[] views = { avatar, nameText, action };
		View.OnClickListener[] listeners = { userAvatarClickListener, userNameClickListener, userActionClickListener };
		for (int i = 0; i < views.length; i++) {
			// Tags are rewritten on every bind, because a recycled view would otherwise still
			// carry the previous user's uid and name.
			views[i].setTag(R.id.tag_user_uid, bean.mUid);
			views[i].setTag(R.id.tag_uname, bean.mUserName);
			views[i].setOnClickListener(listeners[i]);
		}
		return convertView;
	}
}
