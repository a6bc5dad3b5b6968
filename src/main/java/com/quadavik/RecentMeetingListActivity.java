/*
 * Meeting list that asks the base class for meeting type 0 and shows the meeting-list empty text.
 */
package com.quadavik;

public class RecentMeetingListActivity extends PastMeetingListActivity {

	@Override
	protected int getMeetingType() {
		return 0;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_meeting_list_empty);
	}

}
