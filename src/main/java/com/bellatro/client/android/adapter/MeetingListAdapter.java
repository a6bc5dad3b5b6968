/*
 * Turns meeting beans into either title rows or meeting rows, chosen by viewType. Title rows show
 * mSplitTitle and cannot be tapped. Meeting rows show the start month and day, the name, the place
 * and the formatted start time.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.quadavik.R;

/**
 * 会议列表: meetings (date, name, place, time) and split title rows (view type 1).
 */
public class MeetingListAdapter extends AbstractBaseAdapter {

	public MeetingListAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	public MeetingAdapterBean getMeetingBean(int position) {
		return (MeetingAdapterBean) getBean(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only viewType 1 gives a title row; every other value gives a meeting row.
		return getMeetingBean(position).viewType == 1 ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling title rows keeps list item clicks to meeting rows only.
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeetingAdapterBean bean = getMeetingBean(position);
		// The two branches inflate different layouts, which is safe because getViewTypeCount keeps
		// recycled views apart by type.
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.text_word, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text)).setText(bean.mSplitTitle);
			return convertView;
		}
		// mStartDateMonth is shown plus one, so 0 is shown as 1 followed by 月. With no mStartDate,
		// the month, day and time texts are set to empty so recycled rows are cleared.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_meeting, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_month)).setText(bean.mStartDate != null ? (bean.mStartDateMonth + 1) + "月" : "");
		((TextView) convertView.findViewById(R.id.text_date)).setText(bean.mStartDate != null ? String.valueOf(bean.mStartDateDate) : "");
		((TextView) convertView.findViewById(R.id.text)).setText(bean.mMeetingName);
		((TextView) convertView.findViewById(R.id.text_address)).setText(bean.mMeetingPlace);
		((TextView) convertView.findViewById(R.id.text_time)).setText(bean.mStartDate != null ? TimeUtil.formatMeetingDateTime(bean.mStartDate) : "");
		return convertView;
	}
}
