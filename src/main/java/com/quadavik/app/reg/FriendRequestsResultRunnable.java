/*
 * Acts on the result of sending friend requests and is posted to mHandler by
 * SendFriendRequestsCallback. On a SUCCESS message it logs the number of invited phone numbers
 * plus user ids. It then finishes the activity in register mode, or else opens the personal
 * information screen with extra_is_register and finishes. Otherwise it shows the callback's
 * resultMessage as a centered toast if that text is non-empty.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.StringUtils;

import org.json.JSONArray;

class FriendRequestsResultRunnable implements Runnable {
    /**
     * The error text is read from this callback, not from the message passed in.
     */
    final SendFriendRequestsCallback owner;
    private final String message;
    private final JSONArray phoneNumbers;
    private final JSONArray userIds;

    FriendRequestsResultRunnable(final SendFriendRequestsCallback callback, final String message, final JSONArray phoneNumbers, final JSONArray userIds) {
    this.owner = callback;
    this.message = message;
    this.phoneNumbers = phoneNumbers;
    this.userIds = userIds;
    }

    @Override
    public void run() {
	// The literal is the receiver, so a null message falls through to the error branch without
	// throwing.
	if ("SUCCESS".equalsIgnoreCase(this.message)){
		// 发送了好友邀请
		ShareHelper.ShareTracker.logButton1(phoneNumbers.length() + userIds.length());
		
		if (this.owner.activity.isRegisterMode){
		this.owner.activity.finish();
	  }else{
		Intent intent = new Intent(this.owner.activity, MePersonalInformationActivity.class);
		intent.putExtra("extra_is_register", true);
		this.owner.activity.startActivity(intent);
		this.owner.activity.finish();
	  }
	}else if (StringUtils.isNotEmpty(this.owner.resultMessage)){
		// 其他错误提示
		final Toast errorToast = Toast.makeText(this.owner.activity, this.owner.resultMessage,
			Toast.LENGTH_SHORT);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();
	  }
	}
}
