/*
 * Shows a user's signature news timeline, fetched page by page for the uid passed in the intent.
 * onCreate reads that uid, picks a title by whether it belongs to the current user, then lets the
 * superclass build the list. On one's own list it turns on the adapter's delete mode and shows a
 * publish button. The button opens PublishDailyDynamicActivity with request code 107, and a
 * successful result calls postRefresh so the list is reloaded.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.timeline.UserTimelineListActivity;
import com.bellatro.android.util.MobclickAgentUtils;

public class UserSignatureNewsListActivity extends UserTimelineListActivity {

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // friendUid is read before super.onCreate so it is already set when the title is chosen;
        // it is -1 when the extra is absent.
        friendUid = getIntent().getLongExtra("extra_friendUid", -1);
        
        // The title is written into the intent before super.onCreate runs, so it is in place when
        // the superclass builds the screen.
        getIntent().putExtra("extra_lableTitleText", getString(getCurrentUser().uid == friendUid ? R.string.v3_text_me_signature_news_list : R.string.v3_text_user_signature_news_list));
        
        super.onCreate(savedInstanceState);
        
        // This is set after super.onCreate, where timelineAdapter is used. Delete mode is on only
        // when the list is the current user's own.
        timelineAdapter.deleteMode = getCurrentUser().uid == friendUid;
        
        if(timelineAdapter.deleteMode) {
            getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
            
            getNavigationBarHelper().navRight.setVisibility(View.GONE);
            
            getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRightText.setText(R.string.text_publish);
            getNavigationBarHelper().navRightText.setOnClickListener(publishClickListener);
        } else {
            getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadData(boolean refresh) {
        prepareForLaunchData(refresh);
        
        // The callback is built with the same refresh flag, and getPage(refresh) picks which page
        // this request asks for.
        getAppService().getUserSignatureNewsList(friendUid, getPage(refresh), new TimelineLoadCallback(refresh));
    }
    
    private final View.OnClickListener publishClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            MobclickAgentUtils.onEvent(getMainActivity(), "PublishedUGC", "\u6211\u7684\u4e3b\u9875\u53d1\u5e03\u52a8\u6001");
            Intent intent = new Intent(UserSignatureNewsListActivity.this, PublishDailyDynamicActivity.class);
            // Request code 107 must match the check in onActivityResult, or the list will not
            // refresh after publishing.
            startActivityForResult(intent, 107);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    };
    
    @Override
    protected Activity getMainActivity() {
        return this;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == 107 && resultCode == RESULT_OK) {
            postRefresh();
        }
    }
}
