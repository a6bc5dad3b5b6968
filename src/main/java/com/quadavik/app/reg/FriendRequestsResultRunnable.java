package com.quadavik.app.reg;

import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.ui.ShareHelper;
import com.bellatro.android.util.StringUtils;

import org.json.JSONArray;

class FriendRequestsResultRunnable implements Runnable {
    final SendFriendRequestsCallback owner;
    private final String message;
    private final JSONArray firstArray;
    private final JSONArray secondArray;

    FriendRequestsResultRunnable(final SendFriendRequestsCallback o, final String s, final JSONArray array, final JSONArray array1) {
    this.owner = o;
    this.message = s;
    this.firstArray = array;
    this.secondArray = array1;
    }

    @Override
    public void run() {
	// The literal is the receiver, so a null message falls through to the error branch without
	// throwing.
	if ("SUCCESS".equalsIgnoreCase(this.message)){
		// 发送了好友邀请
		ShareHelper.ShareTracker.logButton1(firstArray.length() + secondArray.length());
		
		if (this.owner.this$0.isRegisterMode){
		this.owner.this$0.finish();
	  }else{
		Intent intent = new Intent(this.owner.this$0, MePersonalInformationActivity.class);
		intent.putExtra("extra_is_register", true);
		this.owner.this$0.startActivity(intent);
		this.owner.this$0.finish();
	  }
	}else if (StringUtils.isNotEmpty(this.owner.resultMessage)){
		// 其他错误提示
		final Toast errorToast = Toast.makeText(this.owner.this$0, this.owner.resultMessage,
			Toast.LENGTH_SHORT);
		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();
	  }
	}
}
