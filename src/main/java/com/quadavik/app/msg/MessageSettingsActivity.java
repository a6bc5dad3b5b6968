/*
 * Shows whether the user from the "extra_longTargetUserUid" extra is blocked, lets the user flip
 * that setting, and opens the report screen. On create it asks the app service for the block
 * state, stores it in blockStatus and paints the switch icon. A tap flips blockStatus and the icon
 * at once, then sends the new value. If the answer is anything but 1, both are flipped back. Each
 * anonymous callback posts itself to mHandler, so its run() changes the views on that handler's
 * thread.
 */
package com.quadavik.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class MessageSettingsActivity extends AbstractBaseActivity {
	
	@ViewInject(R.id.shield_switch)
	private ImageView shieldSwitch;
	
	private long targetUserUid;

	private String moreMessages;
	
	/**
	 * 1 shows icon_open and any other value shows icon_close; it stays 0 until the first load sets
	 * it.
	 */
	private int blockStatus;
	
	/**
	 * Cleared by the first completed load, so a later loadBlockState call would skip the loading
	 * status.
	 */
	private boolean showLoading = true;

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.setContentView(R.layout.message_settings);
		super.onCreate(savedInstanceState);
		
		//消息参数
		targetUserUid = getIntent().getLongExtra("extra_longTargetUserUid", 0);
		// Never read here; it is passed unchanged to the report screen and may be null.
		moreMessages = getIntent().getStringExtra("extra_stringMoreMessages");
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_private_letter_settings);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		
		showLoading = true;
		loadBlockState();
	}
	
	private void loadBlockState(){
		
		if (showLoading) {
			getActivityHelper().setStatusFromResId(R.string.text_loading);
		}
		
		getAppService().getUserBlockInfo(targetUserUid, new DelegatingCallback() {

			public void onSuccess(JSONObject result, LoadCallback.LoadState loadState) throws Exception {

				getActivityHelper().hideLoading();

				JSONObject resultObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				// A missing "Result" or "blockInfo" gives 0, so the switch shows closed.
				blockStatus = JSONUtils.getInt(resultObject, "blockInfo", 0);
				// The icon is not set here; run() does it once the handler runs this callback.
				mHandler.post(this);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onComplete() {
				showLoading = false;
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
				// A finish event is handled as a success, and the cast assumes the payload is a
				// JSONObject.
				onSuccess((JSONObject) o, loadState);
			}

			@Override
			public void run() {
				shieldSwitch.setImageResource(blockStatus == 1 ? R.drawable.icon_open : R.drawable.icon_close);
			}
			
		});

	}
	
	@OnClick(R.id.report_btn)
	public void reportClick(View v){
		
		Intent intent = new Intent(MessageSettingsActivity.this, ReportUserMessageActivity.class);
		intent.putExtra("extra_longTargetUserUid", targetUserUid);
		intent.putExtra("extra_stringMoreMessages", moreMessages);
		startActivity(intent);
		
	}
	
	@OnClick(R.id.shield_switch_btn)
	public void shieldClick(View v){
		
		// The state is flipped before the request is sent, e.g. 0 becomes 1 and the icon turns
		// open at once; run() undoes this if the server refuses.
		blockStatus = blockStatus == 1 ? 0 : 1;
		shieldSwitch.setImageResource(blockStatus == 1 ? R.drawable.icon_open : R.drawable.icon_close);
		getActivityHelper().setStatusFromResId(R.string.text_setting_ing);
		getAppService().setUserBlock(targetUserUid, blockStatus, new DelegatingCallback() {

			// Stays -1 when onError fires, so run() takes the failure branch and reverts the
			// switch.
			int result = -1;

			public void onSuccess(JSONObject result, LoadCallback.LoadState loadState) throws Exception {

				JSONObject resultObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				this.result = JSONUtils.getInt(resultObject, "back", -1);
				
				mHandler.post(this);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
				// Posting on error too makes sure loading is hidden and the optimistic flip is
				// undone.
				mHandler.post(this);
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
				onSuccess((JSONObject) o, loadState);
			}

			@Override
			public void run() {
				
				getActivityHelper().hideLoading();

				if(result == 1){
					Toast.makeText(MessageSettingsActivity.this, R.string.text_setting_ok, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MessageSettingsActivity.this, R.string.text_setting_fail, Toast.LENGTH_SHORT).show();
					// revert the switch to its previous state
					blockStatus = blockStatus == 1 ? 0 : 1;
					shieldSwitch.setImageResource(blockStatus == 1 ? R.drawable.icon_open : R.drawable.icon_close);
				}
			}
		});
		
	}
}
