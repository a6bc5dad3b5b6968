/*
 * Shows a fixed four-row menu of meeting screens plus a search bar that opens meeting search with
 * a fade. loadData builds the rows in a set order and the item click listener maps the tapped
 * position to the screen for that row, so the two must change together. The rows come from local
 * drawables and strings, with no network request.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.client.android.adapterbean.AliceItemBean;

public class MeetingGroundActivity extends AbstractAliceListActivity {

    private View searchLayout;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions follow the add order in loadData: 0 hot, 1 the forum row opening
            // RecentMeetingListActivity, 2 past activities, 3 my activities opening
            // MyFavoriteMeetingListActivity; any other position does nothing.
            switch (position) {
            case 0:
                openHotMeetings();
                break;
            case 1:
                openRecentMeetings();
                break;
            case 2:
                openPastMeetings();
                break;
            case 3:
                openMyFavoriteMeetings();
                break;
        }
    }
};

	private void openHotMeetings() {
    	Intent intent = new Intent(getMainActivity(), HotMeetingListActivity.class);
        startActivity(intent);
	}

    private void openRecentMeetings() {
    	Intent intent = new Intent(getMainActivity(), RecentMeetingListActivity.class);
        startActivity(intent);
	}

	private void openPastMeetings() {
		Intent intent = new Intent(getMainActivity(), PastMeetingListActivity.class);
		startActivity(intent);
	}

	private void openMyFavoriteMeetings() {
		Intent intent = new Intent(getMainActivity(), MyFavoriteMeetingListActivity.class);
		startActivity(intent);
	}

	@Override
    AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    // 搜索点击事件
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startFadeActivity(new Intent(getMainActivity(), SearchMeetingActivity.class));
        }
    };

    @Override
    public void loadData(boolean refresh) {
        // On refresh the adapter is emptied first; otherwise the four rows are appended after
        // whatever it already holds.
        if (refresh) {
            adapter.clear();
        }

        // Each row is a plain bean of icon, title and subtitle resources; the order of the four
        // adds sets the positions the click listener relies on.
        AliceItemBean hotMeeting = new AliceItemBean();
        hotMeeting.iconResId = R.drawable.hy_hot;
        hotMeeting.title = getString(R.string.text_hot_exhibition);
        hotMeeting.subTitle = getString(R.string.text_hot_exhibition_sub_desc);
        adapter.add(hotMeeting);

        AliceItemBean freshNews = new AliceItemBean();
        freshNews.iconResId = R.drawable.zhlt_jjhy_icon;
        freshNews.title = getString(R.string.text_exhibition_forum);
        freshNews.subTitle = getString(R.string.text_exhibition_forum_sub_desc);
        adapter.add(freshNews);

        AliceItemBean recommendCompany = new AliceItemBean();
        recommendCompany.iconResId = R.drawable.zhlt_gwzh_icon;
        recommendCompany.title = getString(R.string.text_past_activity);
        recommendCompany.subTitle = getString(R.string.text_past_activity_sub_desc);
        adapter.add(recommendCompany);

        AliceItemBean recommendUser = new AliceItemBean();
        recommendUser.iconResId = R.drawable.hy_w;
        recommendUser.title = getString(R.string.text_my_activity);
        recommendUser.subTitle = getString(R.string.text_my_activity_sub_desc);
        adapter.add(recommendUser);

        // Notified once after all four adds, so the list redraws a single time.
        adapter.notifyDataSetChanged();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so search_layout can be found below.
        super.setContentView(R.layout.meeting_ground);
        super.onCreate(savedInstanceState);

        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(searchClickListener);

        getNavigationBarHelper().titleLabel.setText(R.string.text_meeting_and_activity);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE leaves the right slot's space in the bar while showing nothing there.
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }
}
