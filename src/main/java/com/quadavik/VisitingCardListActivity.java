/*
 * Shows a timeline of visiting cards for the events listed in the intent, fetched in one request
 * with no paging. The title shows the event count.
 */
package com.quadavik;

import android.os.Bundle;

import com.quadavik.app.timeline.UserTimelineListActivity;

public class VisitingCardListActivity extends UserTimelineListActivity {
    
    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
    
    private String eventIdList;
    private int eventNumList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        eventIdList = getIntent().getStringExtra("extra_eventIDList");
        // This is -1 when the extra is missing, and that value then appears in the title.
        eventNumList = getIntent().getIntExtra("extra_eventNUMList", -1);
        
        getNavigationBarHelper().titleLabel.setText(getString(R.string.text_visiting_card_num, eventNumList));
    }

    @Override
    public void loadData(boolean refresh) {
        prepareForLaunchData(refresh);
        
        // No page argument is passed: the whole list for eventIdList comes back in one call, which
        // matches the disabled load-more below.
        getAppService().getVisitingCardList(eventIdList, new TimelineLoadCallback(refresh));
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }
    
    @Override
    protected boolean isDefaultLoadMore() {
        return false;
    }

}
