/*
 * Lists groups in a compact form, one item_group2 row per GroupAdapterBean, using icons where the
 * fuller group list uses text labels. getView inflates a row once and keeps its views in a holder,
 * and bind sets the icon, name, unread count and badges from the bean at that position. The parent
 * given to the constructor can be any ViewGroup, not only a ListView.
 */
package com.bellatro.client.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;

/**
 * 群组列表
 */
public class GroupSimpleListAdapter extends AbstractBaseAdapter {

	public GroupSimpleListAdapter(AbstractBaseActivity context, ViewGroup listView) {
		super(context, listView);
	}

	public GroupAdapterBean getGroupBean(int position) {
		return (GroupAdapterBean) super.getBean(position);
	}

	@Override
	public AdapterBean getBean(int position) {
		return getGroupBean(position);
	}

	@Override
	public Object getItem(int position) {
		return getGroupBean(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getGroupBean(position).mViewType;
	}

	/**
	 * Only type 0 rows are enabled, even though every row uses the same layout.
	 */
	@Override
    public boolean isEnabled(int position) {
	    return getItemViewType(position) == 0;
    }

	private class GroupSimpleViewHolder {
        ImageView icon;
        ImageView stateIcon;
        ImageView recommendIcon;
        TextView nameText;
        TextView numberText;
        View newBadge;

        /**
         * Fills every field for every row regardless of type, since each row has the full
         * item_group2 views.
         */
        void bind(int position) {
            GroupAdapterBean groupAdapterBean = getGroupBean(position);

            icon.setImageResource(groupAdapterBean.mIconResouceId);
            nameText.setText(groupAdapterBean.mGroupName);
            numberText.setText(DialogButtonListeners.intToString(groupAdapterBean.mMessageNumber));
            numberText.setVisibility(groupAdapterBean.mMessageNumber > 0 ? View.VISIBLE : View.GONE);
            // GONE here, so the row gives up the badge's space when the group is not new.
            newBadge.setVisibility(groupAdapterBean.mIsNew ? View.VISIBLE : View.GONE);
            stateIcon.setVisibility(groupAdapterBean.mState == 0 ? View.VISIBLE : View.GONE);
            // Same rule as the fuller list: mRecommend equal to 2, a group that is not new, and
            // more than 50 members.
            if (groupAdapterBean.mRecommend == 2 && !groupAdapterBean.mIsNew && groupAdapterBean.mMemberCount > 50) {
                recommendIcon.setVisibility(View.VISIBLE);
            } else {
                recommendIcon.setVisibility(View.GONE);
            }
}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        GroupSimpleViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupSimpleViewHolder();
            // Every row inflates item_group2, whatever its view type.
            convertView = mInflater.inflate(R.layout.item_group2, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.newBadge = convertView.findViewById(R.id.ic_new);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.img_state);
            holder.recommendIcon = (ImageView) convertView.findViewById(R.id.img_state_2);
            holder.numberText = (TextView) convertView.findViewById(R.id.text_num);
			convertView.setTag(holder);
		} else {
            holder = (GroupSimpleViewHolder) convertView.getTag();
		}

		holder.bind(position);

		return convertView;
	}
}
