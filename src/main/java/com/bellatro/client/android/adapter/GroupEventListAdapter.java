/*
 * Shows a list of group events with two row layouts, chosen by each bean's mViewType. Type 0 rows
 * show a name, an address, a date block and up to five check-in avatars loaded through an
 * AvatarLoader; type 1 rows show only the date block. getView inflates the layout for a row's type
 * once and caches its views in a holder, and bind fills them from the bean at that position. Month
 * and weekday labels come from string arrays loaded into static fields on first construction and
 * shared by every instance.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.image.AvatarLoader;

public class GroupEventListAdapter extends AbstractBaseAdapter {

    /**
     * Static, so the arrays are read from resources once for all instances; each constructor loads
     * only those still null.
     */
    private static String[] weekDays;
    private static String[] months;
    private static String[] meetingStates;

    protected AvatarLoader avatarLoader;

    public GroupEventListAdapter(Context context, ListView listView) {
        super(context, listView);
        if (weekDays == null)
            weekDays = mContext.getResources().getStringArray(R.array.week_days);
        if (months == null)
            months = mContext.getResources().getStringArray(R.array.months);
        if (meetingStates == null)
            meetingStates = mContext.getResources().getStringArray(R.array.meeting_states);

        // This loader's cache is cleared in clearImageCache together with the base class cache.
        avatarLoader = new AvatarLoader(mContext, 5, R.drawable.user_photo);
    }

    /**
     * Casts the base class bean, so every item in the list must be a GroupEventAdapterBean, or a
     * ClassCastException is thrown here.
     */
    public GroupEventAdapterBean getEventBean(int position) {
        return (GroupEventAdapterBean) super.getBean(position);
    }

    @Override
    public void clearImageCache() {
        super.clearImageCache();
        if (avatarLoader != null) {
            avatarLoader.clearCache();
        }
    }

    /**
     * getBean and getItem both return the typed bean from getEventBean.
     */
    @Override
    public AdapterBean getBean(int position) {
        return getEventBean(position);
    }

    @Override
    public Object getItem(int position) {
        return getEventBean(position);
    }

    /**
     * Two layouts. Each bean's mViewType must be 0 or 1, because ListView requires view types
     * below getViewTypeCount and getView builds only these two.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getEventBean(position).mViewType;
    }

/**
 * Holds one row's views. Which fields are set depends on the row type, so bind touches only the
 * fields that type fills.
 */
private class GroupEventViewHolder {
		TextView name;
		TextView address;
		TextView month;
		TextView date;
		TextView day;
		TextView checkinCount;

		ImageView avatar0;
		ImageView avatar1;
		ImageView avatar2;
		ImageView avatar3;
		ImageView avatar4;

        public void bind(int position) {
            GroupEventAdapterBean eventAdapterBean = getEventBean(position);
            // mEventTimeMonth and mEventTimeDay index the months and weekDays arrays directly, so
            // they must fall within those arrays; for example, a month value of 0 shows months[0].
            // Without an event time, all three fields show "??".
            if (eventAdapterBean.mEventTime != null) {
                month.setText(months[eventAdapterBean.mEventTimeMonth]);
                date.setText(String.valueOf(eventAdapterBean.mEventTimeDate));
                day.setText(weekDays[eventAdapterBean.mEventTimeDay]);
            } else {
                month.setText("??");
                date.setText("??");
                day.setText("??");
            }

            // Only type 0 rows have name, address, count and avatar views; type 1 holders leave
            // those fields null.
            if (getItemViewType(position) == 0) {
                name.setText(eventAdapterBean.name);
                address.setText(eventAdapterBean.address);

                // With no members the count becomes INVISIBLE, keeping its space, while all five
                // avatar slots are GONE.
                if (eventAdapterBean.memberCount <= 0) {
                    checkinCount.setVisibility(View.INVISIBLE);
                    avatar0.setVisibility(View.GONE);
                    avatar1.setVisibility(View.GONE);
                    avatar2.setVisibility(View.GONE);
                    avatar3.setVisibility(View.GONE);
                    avatar4.setVisibility(View.GONE);

                } else {
                    checkinCount.setVisibility(View.VISIBLE);
                    checkinCount.setText(mContext.getString(R.string.text_checkincount, eventAdapterBean.memberCount));
                    // All five slots are handed to the loader first, then the slots past
                    // memberCount are hidden; for example, memberCount 3 hides avatar3 and avatar4
                    // and leaves avatar0 to avatar2.
                    avatarLoader.showAvatarDefault(avatar4, eventAdapterBean.mCheckinUid4, eventAdapterBean.mCheckinUid4Avatar);
                    avatarLoader.showAvatarDefault(avatar3, eventAdapterBean.mCheckinUid3, eventAdapterBean.mCheckinUid3Avatar);
                    avatarLoader.showAvatarDefault(avatar2, eventAdapterBean.mCheckinUid2, eventAdapterBean.mCheckinUid2Avatar);
                    avatarLoader.showAvatarDefault(avatar1, eventAdapterBean.mCheckinUid1, eventAdapterBean.mCheckinUid1Avatar);
                    avatarLoader.showAvatarDefault(avatar0, eventAdapterBean.mCheckinUid0, eventAdapterBean.mCheckinUid0Avatar);

					if (eventAdapterBean.memberCount < 5) {
						avatar4.setVisibility(View.GONE);
					}
					if (eventAdapterBean.memberCount < 4) {
						avatar3.setVisibility(View.GONE);
					}
					if (eventAdapterBean.memberCount < 3) {
						avatar2.setVisibility(View.GONE);
					}
					if (eventAdapterBean.memberCount < 2) {
						avatar1.setVisibility(View.GONE);
					}
					if (eventAdapterBean.memberCount < 1) {
						avatar0.setVisibility(View.GONE);
					}
				}
            }
		}

	}

    /**
     * A new row is inflated for the type at its position and keeps its holder in the view tag. A
     * recycled row reuses the holder from its tag, which relies on ListView passing back only
     * views of the same type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupEventViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupEventViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_group_event, parent, false);
                    holder.name = (TextView) convertView.findViewById(R.id.text_name);
                    holder.address = (TextView) convertView.findViewById(R.id.text_address);

                    holder.month = (TextView) convertView.findViewById(R.id.text_month);
                    holder.date = (TextView) convertView.findViewById(R.id.text_date);
                    holder.day = (TextView) convertView.findViewById(R.id.text_day);
                    holder.checkinCount = (TextView) convertView.findViewById(R.id.text_checkincount);
                    
					// Each avatar slot includes the same inner layout, so user_icon is looked up
					// inside its own slot container; a direct lookup on the row would find the
					// first slot's image every time.
					holder.avatar0 = (ImageView) convertView.findViewById(R.id.user_icon_0).findViewById(R.id.user_icon);
					holder.avatar1 = (ImageView) convertView.findViewById(R.id.user_icon_1).findViewById(R.id.user_icon);
					holder.avatar2 = (ImageView) convertView.findViewById(R.id.user_icon_2).findViewById(R.id.user_icon);
					holder.avatar3 = (ImageView) convertView.findViewById(R.id.user_icon_3).findViewById(R.id.user_icon);
					holder.avatar4 = (ImageView) convertView.findViewById(R.id.user_icon_4).findViewById(R.id.user_icon);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.item_group_event_new, parent, false);
                    holder.month = (TextView) convertView.findViewById(R.id.text_month);
                    holder.date = (TextView) convertView.findViewById(R.id.text_date);
                    holder.day = (TextView) convertView.findViewById(R.id.text_day);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupEventViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }
}
