/*
 * Settings screen with six on/off options. Tapping an option's row flips its checkbox and sends
 * MobclickAgentUtils events, and leaving the screen saves all six states. onCreate finds the rows
 * and checkboxes, attaches one shared click listener to every row and seeds each box from the
 * current user. The listener and finish() both work on the checkbox fields, so those fields must
 * already be assigned by onCreate when either runs. Nothing is saved while the screen is open; all
 * values are written once, in finish().
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.bellatro.android.util.MobclickAgentUtils;

public class MessagePushSettingActivity extends AbstractBaseActivity {

	private View voiceLayout;
	private View pushLayout;
	private View disturbLayout;
	private View cardIndustryLayout;
	private View cardCityLayout;
	private View cardAgreeLayout;
	
	private CheckBox voiceCheckBox;
	private CheckBox pushCheckBox;
	private CheckBox disturbCheckBox;
	private CheckBox cardIndustryCheckBox;
	private CheckBox cardCityCheckBox;
	private CheckBox cardAgreeCheckBox;
	/**
	 * 选项点击事件
	 */
	private final View.OnClickListener optionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int vId = v.getId();
			if (vId == R.id.check_voice_layout) {
				MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "NewsTip", "新消息声音提示");
				voiceCheckBox.setChecked(!voiceCheckBox.isChecked());
				
				if (voiceCheckBox.isChecked()) {
					MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "MessageAlert", "新消息提示音");
				}
				
			} else if (vId == R.id.check_push_layout) {
				MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "NewsTip", "集中推送");
				pushCheckBox.setChecked(!pushCheckBox.isChecked());
				
				if (pushCheckBox.isChecked()) {
					MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "MessageAlert", "集中推送");
				}
				
			} else if (vId == R.id.check_disturb_layout) {
				MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "NewsTip", "勿扰模式");
				disturbCheckBox.setChecked(!disturbCheckBox.isChecked());
				
				if (disturbCheckBox.isChecked()) {
					MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "MessageAlert", "勿扰模式");
				}
				
			} else if (vId == R.id.check_card_city_layout) {
				cardCityCheckBox.setChecked(!cardCityCheckBox.isChecked());
				
				if (cardCityCheckBox.isChecked()) {
					MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "PrivacySettings", "仅收同城请求");
				}
				
			} else if (vId == R.id.check_card_industry_layout) {
				cardIndustryCheckBox.setChecked(!cardIndustryCheckBox.isChecked());
				
				if (cardIndustryCheckBox.isChecked()) {
					MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "PrivacySettings", "仅收同行请求");
				}
				
			} else if (vId == R.id.check_card_agree_layout) {
				cardAgreeCheckBox.setChecked(!cardAgreeCheckBox.isChecked());
				
				if (cardAgreeCheckBox.isChecked()) {
					MobclickAgentUtils.onEvent(MessagePushSettingActivity.this, "PrivacySettings", "同意任何请求");
				}
				
			}
		}
	};
	
	@Override
	public void finish() {
		// Write the six checkbox states in one call. The showPhone and showEmail values are read
		// back from the current user unchanged, because this screen cannot edit them. Saving in
		// finish() means every exit that goes through finish(), including the default back press,
		// stores the latest toggles.
		getAppService().savePrivacySetting(cardIndustryCheckBox.isChecked(), cardCityCheckBox.isChecked(),
				disturbCheckBox.isChecked(), pushCheckBox.isChecked(),
				voiceCheckBox.isChecked(), getCurrentUser().isShowPhone(), getCurrentUser().isShowEmail(),
				cardAgreeCheckBox.isChecked(), null); 
		
		super.finish();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and every findViewById below depends on it
		// being in place.
		setContentView(R.layout.new_message_setting);
		super.onCreate(savedInstanceState);
		
		voiceLayout = findViewById(R.id.check_voice_layout);
		pushLayout = findViewById(R.id.check_push_layout);
		disturbLayout = findViewById(R.id.check_disturb_layout);
		cardIndustryLayout = findViewById(R.id.check_card_industry_layout);
		cardCityLayout = findViewById(R.id.check_card_city_layout);
		cardAgreeLayout = findViewById(R.id.check_card_agree_layout);
		
		voiceCheckBox = (CheckBox) findViewById(R.id.check_voice);
		pushCheckBox = (CheckBox) findViewById(R.id.check_push);
		disturbCheckBox = (CheckBox) findViewById(R.id.check_disturb);
		cardIndustryCheckBox = (CheckBox) findViewById(R.id.check_card_industry);
		cardCityCheckBox = (CheckBox) findViewById(R.id.check_card_city);
		cardAgreeCheckBox = (CheckBox) findViewById(R.id.check_card_agree);
		
		// The whole row is clickable, not only the box. The single listener dispatches on the
		// row's id.
		voiceLayout.setOnClickListener(optionClickListener);
		pushLayout.setOnClickListener(optionClickListener);
		disturbLayout.setOnClickListener(optionClickListener);
		cardIndustryLayout.setOnClickListener(optionClickListener);
		cardCityLayout.setOnClickListener(optionClickListener);
		cardAgreeLayout.setOnClickListener(optionClickListener);
		
		
		// Seed each box from the user's stored values; the order matches the rows above. These
		// initial states are what finish() saves if nothing is tapped.
		voiceCheckBox.setChecked(getCurrentUser().getSoundSetting());
		pushCheckBox.setChecked(getCurrentUser().isSlot3());
		disturbCheckBox.setChecked(getCurrentUser().isSlot4());
		cardIndustryCheckBox.setChecked(getCurrentUser().isSlot5());
		cardCityCheckBox.setChecked(getCurrentUser().isSlot6());
		cardAgreeCheckBox.setChecked(getCurrentUser().isSlot7());
		
		// 设置标题文本
		getNavigationBarHelper().titleLabel.setText(R.string.text_news_voice_notice);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

}
