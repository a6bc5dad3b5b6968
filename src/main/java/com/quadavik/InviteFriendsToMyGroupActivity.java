/*
 * Hosts two tabs for inviting people to one group: local contacts and friends. It reads the group
 * id, name and state from its own intent and passes all three unchanged into each tab's intent,
 * where the tab activities read them under the same keys.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 邀请好友到我的群
 * 
 */
public class InviteFriendsToMyGroupActivity extends AbstractViewPagerTabViewActivityGroup {
	
	private int groupId ;
	private String groupName ;
	private int groupState ;
	
	@Override
	protected Intent createLocalContactsIntent(boolean fromStart) {
		Intent intent = new Intent(this, InnerInviteLocalContactsToMyGroupActivity.class);
		intent.putExtra("extra_groupId", groupId);
		intent.putExtra("extra_groupName", groupName);
		intent.putExtra("extra_groupState", groupState);
		prepareTabIntent(intent);
		return intent;
	}
	
	@Override
	protected Intent createFriendsIntent(boolean fromStart) {
		Intent intent = new Intent(this, InnerInviteMyFriendsToMyGroupActivity.class);
		intent.putExtra("extra_groupId", groupId);
		intent.putExtra("extra_groupName", groupName);
		intent.putExtra("extra_groupState", groupState);
		prepareTabIntent(intent);
		return intent;
	}
	
	@Override
	protected int getTabCount() {
		return 2;
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.invite_friends_to_group);
		super.onCreate(savedInstanceState);
		
		// groupState defaults to 0 here, while the tab activities default to -1; both intent
		// builders always put the value, so the tabs receive this one.
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		groupName = getIntent().getStringExtra("extra_groupName");
		groupState = getIntent().getIntExtra("extra_groupState", 0);
		
		// The tab views are assigned and the extras read before initTabs runs.
		firstTab = findViewById(R.id.tab1) ;
		secondTab = findViewById(R.id.tab2) ;
		initTabs() ;
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_invite_to_group);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

}
