/*
 * Shows hot groups in one list where section-title rows and group rows share the chat_item_group
 * layout. Each bean's mIsSection picks which half of the row is visible. The activity fills and
 * empties the list through addAll and clear. Section rows report themselves disabled, so taps only
 * reach group rows.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.group.HotGroupsListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门群组列表：分组标题（推荐的群、我的群）和群组（头像、名称、介绍、人数）。
 */
public class HotGroupsAdapter extends AbstractBaseAdapter {

    public HotGroupsAdapter(final HotGroupsListActivity activity, final ListView listView) {
        super(activity, listView);
    }

    /**
     * Returns the adapter's own item list cast to group beans, not a copy. Changing it changes
     * what the list shows.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<ImGroupBean> getList() {
        return (List) mItems;
    }

    public void addAll(final ArrayList<ImGroupBean> groups) {
        addItems(groups);
    }

    public void clear() {
        clearItems();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Section rows are disabled, so the ListView does not treat them as clickable or
        // selectable.
        return !((ImGroupBean) getBean(position)).mIsSection;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_item_group, parent, false);
        }
        final ImGroupBean group = (ImGroupBean) getBean(position);
        TextView sectionView = (TextView) convertView.findViewById(R.id.chat_item_section);
        View bodyView = convertView.findViewById(R.id.chat_item_body);

        // A recycled view may come from either kind of row, so both branches set the visibility of
        // both the section view and the body.
        if (group.mIsSection) {
            sectionView.setVisibility(View.VISIBLE);
            sectionView.setText(group.mSectionTitle);
            sectionView.setTextColor(group.mSectionColor);
            bodyView.setVisibility(View.GONE);
            return convertView;
        }

        sectionView.setVisibility(View.GONE);
        bodyView.setVisibility(View.VISIBLE);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
        // An empty URL skips the loader and sets the default group avatar directly. A non-empty
        // URL passes the same default to the loader.
        if (StringUtils.isNotEmpty(group.mAvatar)) {
            mImageLoader.displayImage(avatarView, R.drawable.jmessage_chat_group_avatar_default_3x, group.mAvatar);
        } else {
            avatarView.setImageResource(R.drawable.jmessage_chat_group_avatar_default_3x);
        }
        ((TextView) convertView.findViewById(R.id.chat_item_title)).setText(group.mGroupName);
        ((TextView) convertView.findViewById(R.id.chat_item_content)).setText(group.mGroupDesc);
        ((TextView) convertView.findViewById(R.id.chat_item_count)).setText(group.mMemberCount + "人");
        // Reached only for group rows. The count above is written with the 人 suffix, so
        // mMemberCount 12 shows "12人".
        return convertView;
    }
}
