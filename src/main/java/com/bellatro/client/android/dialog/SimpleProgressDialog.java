/*
 * Shows a centered progress dialog with an animated image and an optional message label. create
 * builds it with the label hidden, setMessage shows or hides the label, and the animation is
 * started from window focus changes.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;

/**
 * 简单进度弹对话框
 */
public class SimpleProgressDialog extends Dialog {
	
	public SimpleProgressDialog(Context context, final int theme) {
		super(context, theme);
	}
	
	/**
	 * Creates a new dialog. The message label starts hidden.
	 */
	public static SimpleProgressDialog create(Context context){
		SimpleProgressDialog instance = new SimpleProgressDialog(context , R.style.SimpleProgressDialog);
		instance.setContentView(R.layout.simple_progress_dialog);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView lable = (TextView)instance.findViewById(android.R.id.text1);
		lable.setVisibility(View.GONE);
		return instance;
	}
	
	/**
	 * Works on and returns this dialog. A message that fails
	 * StringUtils.isNotEmpty hides the label.
	 */
	public SimpleProgressDialog setMessage(String message){
		TextView lable = (TextView)findViewById(android.R.id.text1);
		if(StringUtils.isNotEmpty(message)){
			lable.setVisibility(View.VISIBLE);
			lable.setText(message);
		} else {
			lable.setVisibility(View.GONE);
		}
		return this;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView progress = (ImageView)findViewById(android.R.id.progress);
		if(progress != null){
			AnimationDrawable anim = (AnimationDrawable)progress.getBackground();
			anim.start();
		}
	}

}
