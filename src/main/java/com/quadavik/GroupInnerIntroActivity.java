/*
 * Shows the group's name from the intent's intro bean in the group room's profile tab; onCreate
 * finds the text view and calls reload once.
 */
package com.quadavik;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.pojos.GroupIntroBean;

/**
 * 群房间的资料tab：显示群简介（extra_groupIntroInfo）。
 */
public class GroupInnerIntroActivity extends AbstractBaseActivity {

	/** 是否已显示最新的简介：为 false 时 reload 重新显示 */
	public boolean loaded;

	private TextView nameText;

	/** 显示简介 */
	public final void reload() {
		// The flag is set only after a non-null bean is shown, so a missing extra lets a later
		// reload try again.
		if (!loaded) {
			GroupIntroBean groupIntro = (GroupIntroBean) getIntent().getSerializableExtra("extra_groupIntroInfo");
			if (groupIntro != null) {
				nameText.setText(groupIntro.name);
				loaded = true;
			}
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.group_inner_intro);
		super.onCreate(savedInstanceState);

		nameText = (TextView) findViewById(R.id.text_name);
		reload();
	}
}
