/*
 * Hosts a two-tab comment notice screen: a comment list in the first tab and a praise list in the
 * second. A badge shows the number of new items. The badge is refreshed on each resume and hidden
 * as soon as the second tab's intent is built.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.ui.DialogButtonListeners;

/**
 * 动态评论通知界面
 */
public class TrendCommentNoticeActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {

	private TextView badgeText;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tab_trend_comment_notice_ios_style);
		super.onCreate(savedInstanceState);

		badgeText = (TextView) findViewById(R.id.text_num);
		firstTab = findViewById(R.id.tab1);
		secondTab = findViewById(R.id.tab2);
		
		rebuildTab();
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_comment_notice);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMsg();
	}

	@Override
	protected Intent createFirstTabIntent(boolean createNew) {
		Intent intent = new Intent(getMainActivity(), CommentListActivity.class);
		setupTabIntent(intent);
		return intent;
	}

	@Override
	protected Intent createSecondTabIntent(boolean createNew) {
		// Building the praise tab's intent hides the badge right away.
		badgeText.setVisibility(View.GONE);
		Intent intent = new Intent(getMainActivity(), PraiseListActivity.class);
		setupTabIntent(intent);
		return intent;
	}
	
	@Override
	protected int getTabCount() {
		return 2;
	}

	private final void updateMsg() {
		// The badge shows new comments plus new praises; for example, 3 comments and 2 praises
		// show 5. A sum of zero hides the badge.
		if (getMessageCentre().getNewCommentCount() + getMessageCentre().getNewPraiseCount() > 0) {
			badgeText.setVisibility(View.VISIBLE);
			int num = getMessageCentre().getNewCommentCount() + getMessageCentre().getNewPraiseCount();
			badgeText.setText(DialogButtonListeners.intToString(num));
		} else {
			badgeText.setVisibility(View.GONE);
		}
		
	}
}
