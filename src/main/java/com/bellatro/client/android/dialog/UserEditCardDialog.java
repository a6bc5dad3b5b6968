/*
 * Wraps an AlertDialog shown at the bottom of the screen with four action rows and a cancel
 * button. Each row sends an empty message to the caller's Handler, with what 0 to 3 in the order
 * edit card, save card, add contact, share about, and then dismisses; cancel only dismisses. Each
 * show call builds a new dialog, and redisplay shows the last one again.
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
 * 用户编辑名片对话框
 */
public class UserEditCardDialog {

	private Activity activity;
	private AlertDialog dialog;
	private Button cancelButton;
	
	private RelativeLayout editCardLayout, saveCardLayout, addContactLayout, shareAboutLayout;
	private Handler handler;
	
	public UserEditCardDialog(final Activity activity, final Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	public UserEditCardDialog show(){
		final View view = LayoutInflater.from(activity).inflate(R.layout.user_edit_card_dialog, null);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Runs after show, so this layout replaces the window content the AlertDialog set up; the
		// row lookups below search this layout.
		dialog.getWindow().setContentView(R.layout.user_edit_card_dialog);
		
		editCardLayout = (RelativeLayout)dialog.findViewById(R.id.layout_edit_card);
		editCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				dialog.dismiss();
			}
		});
		
		saveCardLayout = (RelativeLayout)dialog.findViewById(R.id.layout_save_card);
		saveCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1);
				dialog.dismiss();;
			}
		});
		
		addContactLayout = (RelativeLayout)dialog.findViewById(R.id.layout_add_contact);
		addContactLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(2);
				dialog.dismiss();;
			}
		});
		
		shareAboutLayout = (RelativeLayout)dialog.findViewById(R.id.layout_share_about_data);
		shareAboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(3);
				dialog.dismiss();;
			}
		});
		
		// No message is sent for cancel, so the handler cannot tell it apart from other ways the
		// dialog closes.
		cancelButton = (Button)dialog.findViewById(R.id.layout_button_cannel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	    return this;
	}
	
	/**
	 * Reuses the views and listeners from the last show; does nothing before show has been called.
	 */
	public void redisplay(){
		if(dialog != null) dialog.show();
	}
}
