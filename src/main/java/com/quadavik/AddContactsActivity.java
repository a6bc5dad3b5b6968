/*
 * Shows the add-contacts screen as a menu of entry points, where each @OnClick handler opens a
 * different activity. ViewUtils.inject binds those handlers to the layout's views in onCreate, and
 * the title bar is reset on every resume. Business-card scanning shows a one-time prompt per user
 * before it opens the card list in photo mode.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.qrcode.ScanQRCodeActivity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddContactsActivity extends AbstractBaseActivity {
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and before ViewUtils.inject, so the view tree
		// already exists when the base class's onCreate and the @OnClick binding run.
		setContentView(R.layout.add_contacts_activity);
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupTitleBar();
	}

	private void setupTitleBar() {
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().titleLabel.setText(R.string.text_add_contacts);
		getNavigationBarHelper().refresh();

	}

	@OnClick(R.id.search)
	public void onSearchClick(View view) {
		startFadeActivity(new Intent(getMainActivity(),
				AdvancedPeopleOrGroupSearchActivity.class));
	}

	@OnClick(R.id.my_scan_card_tip)
	public void onscanTDCClick(View view) {
		startActivity(new Intent(getMainActivity(), MeQRCodeCardActivity.class));
	}

	@OnClick(R.id.add_conatcts)
	public void onAddContactsClick(View view) {
		startActivity(new Intent(this,
				MySearchLocalContactsListActivityNew.class));
	}

	@OnClick(R.id.add_weibo_friend)
	public void onAddWeiboFriendClick(View view) {
		startActivity(new Intent(this, PeopleFromWeiboListActivity.class));
	}

	@OnClick(R.id.nearby_contact)
	public void onNearbyContactsClick(View view) {
		startActivity(new Intent(this, CityUserListActivity.class));
	}

	@OnClick(R.id.my_scan_card)
	public void onSacnCardClick(View view) {
		scanBusinessCard();
	}

	/**
	 * Uses a per-user preferences file that holds one flag. On the first call the flag is false,
	 * so a prompt is shown and the flag is committed as true. Pressing OK calls this method again,
	 * which now takes the first branch and opens NameCardListActivity with extra_takePhoto set,
	 * and later calls skip the prompt.
	 */
	public void scanBusinessCard() {
		SharedPreferences mPreferences = getSharedPreferences(
				"addContacts_activity_sss" + getCurrentUser().uid, MODE_PRIVATE);

		if (mPreferences.getBoolean("isCameraClick", false)) {
			Intent intent = new Intent(getMainActivity(),
					NameCardListActivity.class);
			intent.putExtra("extra_takePhoto", true);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(),
					"SC_ScanningClick_v1635", "搜人脉_点击扫描名片");

		} else {
			new AlertDialog.Builder(getMainActivity())
					.setMessage("拍摄名片,进行识别")
					.setPositiveButton(R.string.text_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									scanBusinessCard();
								}
							}).show();

			// The flag is written when the dialog is shown, not when OK is pressed, so dismissing
			// the dialog without OK still suppresses it next time.
			SharedPreferences.Editor mEditor = mPreferences.edit();
			mEditor.putBoolean("isCameraClick", true);
			mEditor.commit();
		}

	}

	@OnClick(R.id.my_scan_card_tip_scan)
	public void onScanTDCClick(View view) {
		startActivity(new Intent(getMainActivity(), ScanQRCodeActivity.class));
	}
}
