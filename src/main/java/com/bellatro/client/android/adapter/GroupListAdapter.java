/*
 * Lists groups with two row types taken from each GroupAdapterBean's mViewType: type 0 is a full
 * group row, and type 1 is a single line of text holding the group name. getView inflates the
 * layout for a row's type once, caches its views in a GroupViewHolder, and bind fills them from
 * the bean at that position. Only type 0 rows are enabled for clicks.
 */
package com.bellatro.client.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;

/**
 * 群组列表
 */
public class GroupListAdapter extends AbstractBaseAdapter {

    public GroupListAdapter(AbstractBaseActivity context, ListView listView) {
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
     * Type 1 rows report disabled, so the list does not treat them as selectable or clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
}
    private class GroupViewHolder {
        ImageView icon;
        TextView nameText;
        TextView stateText;
        TextView recommendText;
        TextView numberText;
        View newBadge;

        /**
         * Switches on the bean's own type, which matches the layout getView inflated for it; a
         * type 1 holder has only nameText set.
         */
        void bind(int position) {
            GroupAdapterBean groupAdapterBean = getGroupBean(position);
            switch (groupAdapterBean.mViewType) {
                case 0:
                    icon.setImageResource(groupAdapterBean.mIconResouceId);
                    nameText.setText(groupAdapterBean.mGroupName);
                    // The count text is set every time but shown only when it is above zero, so a
                    // recycled row showing an old count hides it once the count drops to 0.
                    numberText.setText(DialogButtonListeners.intToString(groupAdapterBean.mMessageNumber));
                    numberText.setVisibility(groupAdapterBean.mMessageNumber > 0 ? View.VISIBLE : View.GONE);
                    // INVISIBLE rather than GONE keeps the badge's space, so names line up whether
                    // or not the group is new.
                    newBadge.setVisibility(groupAdapterBean.mIsNew ? View.VISIBLE : View.INVISIBLE);
                    stateText.setText(R.string.text_group_staus_applying);
                    // The applying-status text is shown only when mState is 0.
                    stateText.setVisibility(groupAdapterBean.mState == 0 ? View.VISIBLE : View.GONE);
                    // The recommendation label needs all three conditions: mRecommend equal to 2,
                    // a group that is not new, and more than 50 members; for example, 51 members
                    // qualifies and 50 does not.
                    if (groupAdapterBean.mRecommend == 2 && !groupAdapterBean.mIsNew && groupAdapterBean.mMemberCount > 50) {
                        recommendText.setText(R.string.text_over_3000_people_group);
                        recommendText.setVisibility(View.VISIBLE);
                    } else {
                        recommendText.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    nameText.setText(groupAdapterBean.mGroupName);
                    break;
            }
}
    }

    /**
     * Inflates the layout for the row's type on first use and stores the holder in the tag; a
     * recycled view brings back its own holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_group, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    holder.newBadge = convertView.findViewById(R.id.ic_new);
                    holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
                    holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
                    holder.recommendText = (TextView) convertView.findViewById(R.id.text_state_2);
                    holder.numberText = (TextView) convertView.findViewById(R.id.text_num);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.text_word, parent, false);
                    holder.nameText = (TextView) convertView.findViewById(R.id.text);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }
}
