/*
 * Shows a full-width dialog at the bottom of the screen with camera, gallery, send-card and cancel
 * buttons. Every button routes to the one onClick, which forwards to the caller's listener for
 * that button, if one is set, and then dismisses the dialog.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.quadavik.R;

/**
 * 拍照、选择相册对话框
 */
public class ImageSourceDialog extends Dialog implements View.OnClickListener{

	private View cameraButton, galleryButton, sendCardButton;
	private View.OnClickListener cameraListener, galleryListener, sendCardListener;
	
	public ImageSourceDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		
		this.setContentView(R.layout.user_get_image_with_jmessage_chat_dialog);
		this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		sendCardButton = findViewById(R.id.button_send_card);
		cameraButton = findViewById(R.id.button_take_camera);
		galleryButton = findViewById(R.id.button_take_gallery);
		
		this.findViewById(R.id.button_cancel).setOnClickListener(this);
		sendCardButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		
		// Hidden at construction; setting its listener does not change its visibility.
		sendCardButton.setVisibility(View.GONE);
	}
	
	/**
	 * 设置发送名片监听
	 * @param listener
	 */
	public void setOnSendCardClickListener(View.OnClickListener listener){
		this.sendCardListener = listener;
	}
	
	/**
	 * 设置拍照监听
	 * @param listener
	 */
	public void setOnCameraClickListener(View.OnClickListener listener){
		this.cameraListener = listener;
	}
	
	/**
	 * 设置选取图片监听
	 * @param listener
	 */
	public void setOnGalleryClickListener(View.OnClickListener listener){
		this.galleryListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Matches by view identity; the cancel button matches none of the three branches, so a
		// cancel tap only dismisses.
		if(v == cameraButton){
			if(cameraListener != null) cameraListener.onClick(v);
		} else if(v == galleryButton){
			if(galleryListener != null) galleryListener.onClick(v);
		} else if(v == sendCardButton){
			if(sendCardListener != null) sendCardListener.onClick(v);
		}
		// Runs after the listener for any button, so listeners still see the dialog showing.
		ImageSourceDialog.this.dismiss();
	}
}
