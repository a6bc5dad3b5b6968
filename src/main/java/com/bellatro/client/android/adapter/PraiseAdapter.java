/*
 * Shows praise rows, one PraiseAdapterBean each, with the praising user's avatar, name, badges,
 * info, content and elapsed time. getView inflates the row layout once per recycled view and
 * caches its children in a PraiseViewHolder stored as the view tag; bind then refills every child
 * from the bean at the current position. Avatar taps go to the public mOnAvatarClickListener,
 * which can identify the user from the uid tag on the avatar view.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;

public class PraiseAdapter extends AbstractBaseAdapter {

    public View.OnClickListener mOnAvatarClickListener;

    /**
     * Field initializers run after the super constructor, so mContext is already set when this
     * loader is built.
     */
    protected AvatarLoader mAvatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);

    public PraiseAdapter(Context context, ListView parent) {
        super(context, parent);
    }

    /**
     * Routes base-class bean access through the PraiseAdapterBean cast, so every row in this
     * adapter must be a PraiseAdapterBean.
     */
    @Override
    public AdapterBean getBean(int position) {
        return getPraiseBean(position);
    }

    public PraiseAdapterBean getPraiseBean(int position) {
        return (PraiseAdapterBean) super.getBean(position);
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
        return getPraiseBean(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PraiseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PraiseViewHolder();
            convertView = mInflater.inflate(R.layout.item_trend_zan, parent, false);
            viewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.user_icon);
            viewHolder.mVipIcon = (ImageView) convertView.findViewById(R.id.ic_vip);
            viewHolder.mNameView = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.mInfoView = (TextView) convertView.findViewById(R.id.text_info);
            viewHolder.mContentView = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.mTimeView = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.mMemberIcon = (ImageView) convertView.findViewById(R.id.ic_member_vip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PraiseViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);
        return convertView;
    }

    private class PraiseViewHolder {
        ImageView mAvatar,mVipIcon,mMemberIcon;
        TextView mNameView, mInfoView,mContentView,mTimeView;

        public void bind(int position) {
            PraiseAdapterBean praise = getPraiseBean(position);
            mAvatarLoader.showAvatarDefault(mAvatar, praise.mUid, praise.mAvatar);
            // Storing the uid on the view lets one shared click listener tell which user was
            // tapped. Setting the listener on every bind keeps recycled views pointing at the
            // current listener.
            mAvatar.setTag(R.id.tag_user_uid, praise.mUid);
            mAvatar.setOnClickListener(mOnAvatarClickListener);

            mNameView.setText(praise.mUName);
            // Name colour comes from the member level, with DEFAULT_COLOR passed as the fallback.
            mNameView.setTextColor(UserProfile.ProfileColors.getMemberColorOr(praise.mMember, UserProfile.ProfileColors.DEFAULT_COLOR));
            // Both badges are set to VISIBLE or GONE on every bind because a recycled row keeps
            // the previous row's state. The VIP badge needs mVAuth exactly 1; the member badge
            // needs any positive mMember.
            mVipIcon.setVisibility(praise.mVAuth == 1 ? View.VISIBLE : View.GONE);
            mMemberIcon.setVisibility(praise.mMember > 0 ? View.VISIBLE : View.GONE);

            mInfoView.setText(praise.mPraiseInfo);
            mContentView.setText(praise.mPraiseContent);
            mTimeView.setText(praise.mPraiseDiffTime);


        }

    }
}
