/*
 * Wraps an AlertDialog shown at the bottom of the screen with call-phone and send-email rows and a
 * cancel button. Each of the three sends an empty message to the caller's Handler, what 0, 1 and 2
 * in that order, and then dismisses. isShowing and dismiss let the caller close it from outside.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quadavik.R;

/**
 * 用户编辑主题对话框
 */
	public class UserEditTopicDialog {

	private Activity activity;
	private AlertDialog dialog;
	private Button cancelButton;
	
	private RelativeLayout callPhoneLayout, sendEmailLayout;
	private Handler handler;
	
	public UserEditTopicDialog(final Activity activity, final Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	public UserEditTopicDialog show(){
		final View view = LayoutInflater.from(activity).inflate(R.layout.user_edit_topic_dialog, null);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Called after show so this layout replaces the content the AlertDialog installed; the
		// lookups below search it.
		dialog.getWindow().setContentView(R.layout.user_edit_topic_dialog);
		
		callPhoneLayout = (RelativeLayout)dialog.findViewById(R.id.layout_call_phone);
		callPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		
		sendEmailLayout = (RelativeLayout)dialog.findViewById(R.id.layout_send_email);
		sendEmailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
				dialog.dismiss();
			}
		});
		
		cancelButton = (Button)dialog.findViewById(R.id.layout_button_cannel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Unlike the card dialog's cancel, this one reports back too, so the handler hears
			    // about every button press.
			    handler.sendEmptyMessage(2);
				dialog.dismiss();
			}
		});
		
	    return this;
	}
	
    public boolean isShowing(){
        // False before the first show, since dialog is still null.
        return dialog != null && dialog.isShowing();
    }
    
    public void dismiss() {
        if(isShowing()){
            dialog.dismiss();
        }
    }
}
