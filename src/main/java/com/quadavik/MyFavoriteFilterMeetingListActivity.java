package com.quadavik;

import android.os.Bundle;

/**
 * 我收藏的会议中的一类（extra_Type 为 meeting_my_favorite_filters_value 中的值）：
 * 列表和筛选同 MyFavoriteMeetingListActivity，标题为所选的类别。
 */
public class MyFavoriteFilterMeetingListActivity extends MyFavoriteMeetingListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title names the chosen filter, found by its value.
        String[] values = getResources().getStringArray(R.array.meeting_my_favorite_filters_value);
        String[] names = getResources().getStringArray(R.array.meeting_my_favorite_filters);
        for (int i = 0; i < values.length && i < names.length; i++) {
            if (values[i].equals(filterType)) {
                getNavigationBarHelper().titleLabel.setText(names[i]);
                break;
            }
        }
    }
}
