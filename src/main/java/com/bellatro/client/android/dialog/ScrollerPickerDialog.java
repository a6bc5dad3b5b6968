/*
 * Shows a bottom dialog with up to three scrolling pickers plus OK and cancel buttons. All pickers
 * start hidden; setFirstData and setSecondData each fill one picker, set its default index and
 * select listener, and make it visible. The OK button calls the confirm listener with 0 as the
 * which argument, the cancel button calls the cancel listener, and both then dismiss.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.quadavik.R;
import com.bellatro.client.android.view.ScrollerNumberPicker;

import java.util.ArrayList;

/**
 * 简单滚动选择对话框
 */
public class ScrollerPickerDialog extends Dialog implements View.OnClickListener{

	private OnClickListener confirmListener;
	private DialogInterface.OnCancelListener cancelListener;
	ScrollerNumberPicker firstPicker;
	ScrollerNumberPicker secondPicker;
	ScrollerNumberPicker thirdPicker;
	
	public ScrollerPickerDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		
		this.setContentView(R.layout.scroll_picker_dialog);
		this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		firstPicker = (ScrollerNumberPicker)findViewById(R.id.picker1);
		secondPicker = (ScrollerNumberPicker)findViewById(R.id.picker2);
		thirdPicker = (ScrollerNumberPicker)findViewById(R.id.picker3);
		
		this.findViewById(R.id.button_ok).setOnClickListener(this);
		this.findViewById(R.id.button_cancel).setOnClickListener(this);
		
		firstPicker.setVisibility(View.GONE);
		secondPicker.setVisibility(View.GONE);
		thirdPicker.setVisibility(View.GONE);
	}

	public ScrollerPickerDialog setOnConfirmListener(final OnClickListener listener){
		confirmListener = listener;
		return this;
	}
	
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener){
		cancelListener = listener;
		super.setOnCancelListener(listener);
	}
	
	/**
	 * Returns this for chaining; each call replaces the first picker's data and listener.
	 */
	public ScrollerPickerDialog setFirstData(final ArrayList<String> data, final int defaultIndex, final ScrollerNumberPicker.OnSelectListener listener){
		firstPicker.setData(data);
		firstPicker.setDefault(defaultIndex);
		firstPicker.setOnSelectListener(listener);
		firstPicker.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public ScrollerNumberPicker getFirstPicker(){
		return firstPicker;
	}
	
	public ScrollerPickerDialog setSecondData(final ArrayList<String> data, final int defaultIndex, final ScrollerNumberPicker.OnSelectListener listener){
		secondPicker.setData(data);
		secondPicker.setDefault(defaultIndex);
		secondPicker.setOnSelectListener(listener);
		secondPicker.setVisibility(View.VISIBLE);
		
		return this;
	}
	
	public ScrollerNumberPicker getSecondPicker(){
		return secondPicker;
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.button_ok:
			if(confirmListener != null){
				// The confirm listener always gets 0 as its which value, whatever is selected; the
				// choice has to be read from the pickers.
				confirmListener.onClick(this, 0);
			}
			break;
		case R.id.button_cancel:
			if(cancelListener != null){
				cancelListener.onCancel(this);
			}
			break;
		}
		// dismiss rather than cancel, so the base cancel listener does not fire a second time
		// after the cancel button.
		this.dismiss();
	}
}
