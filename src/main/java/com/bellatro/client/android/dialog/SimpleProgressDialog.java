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
	
	private static SimpleProgressDialog instance = null;

	public SimpleProgressDialog(Context context, final int theme) {
		super(context, theme);
	}
	
	/**
	 * Overwrites the static instance. The message label starts hidden.
	 */
	public static SimpleProgressDialog create(Context context){
		instance = new SimpleProgressDialog(context , R.style.SimpleProgressDialog);
		instance.setContentView(R.layout.simple_progress_dialog);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView lable = (TextView)instance.findViewById(android.R.id.text1);
		lable.setVisibility(View.GONE);
		return instance;
	}
	
	/**
	 * Works on and returns the static instance, not necessarily this object. A message that fails
	 * StringUtils.isNotEmpty hides the label.
	 */
	public SimpleProgressDialog setMessage(String message){
		TextView lable = (TextView)instance.findViewById(android.R.id.text1);
		if(StringUtils.isNotEmpty(message)){
			lable.setVisibility(View.VISIBLE);
			lable.setText(message);
		} else {
			lable.setVisibility(View.GONE);
		}
		return instance;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(instance != null){
			AnimationDrawable anim = (AnimationDrawable)((ImageView)instance.findViewById(android.R.id.progress)).getBackground();
			anim.start();
		}
	}

}
