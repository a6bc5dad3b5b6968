/*
 * Shows a bottom dialog with one button per item string, an optional title and a cancel button.
 * setItems inflates the buttons and tags each one with its index; onClick passes that index to the
 * item listener, or calls the cancel listener for the cancel button, and then dismisses.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 简单选项对话框
 */
public class SimpleItemsDialog extends Dialog implements View.OnClickListener{

	private OnClickListener itemListener;
	private OnCancelListener cancelListener;
	private String[] items;
	private ViewGroup buttonLayout;
	private TextView titleView;
	private Button cancelButton;
	
	public SimpleItemsDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		
		this.setContentView(R.layout.simple_items_dialog);
		this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		this.buttonLayout = (ViewGroup)findViewById(R.id.button_layout);
		this.titleView = (TextView)findViewById(R.id.title);
		this.cancelButton = (Button)findViewById(R.id.button_cancel);
		
		// Clears whatever the layout came with, so only buttons added by setItems appear; the
		// title stays hidden until setTitle is called.
		this.buttonLayout.removeAllViews();
		this.titleView.setVisibility(View.GONE);
		this.cancelButton.setOnClickListener(this);
	}

	/**
	 * A null array fails at items.length. A second call adds more buttons after the first set,
	 * numbered again from 0.
	 */
	public final SimpleItemsDialog setItems(final String[] itemTextArray, final OnClickListener listener){
		this.items = itemTextArray;
		this.itemListener = listener;
		
		for (int i = 0; i < items.length; i++) {
			final View view = this.getLayoutInflater().inflate(R.layout.item_simple_items_dialog_button, this.buttonLayout, false);
			final Button button = (Button)view.findViewById(R.id.button);
			button.setText(items[i]);
			button.setTag(R.id.tag_position, i);
			button.setOnClickListener(this);
			this.buttonLayout.addView(view);
		}
		
		return this;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_cancel){
			if(cancelListener != null){
				cancelListener.onCancel(this);
			}
		} else if(v.getTag(R.id.tag_position) != null){
			int position = (Integer)v.getTag(R.id.tag_position);
			if(itemListener != null){
				itemListener.onClick(this, position);
			}
		}
		this.dismiss();
	}

	@Override
	public final void setOnCancelListener(final OnCancelListener listener){
		this.cancelListener = listener;
	}

	@Override
	public void setTitle(int resId) {
		// Goes through the CharSequence overload so the custom title view is filled and shown too.
		this.setTitle(getContext().getString(resId));
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		this.titleView.setText(title);
		this.titleView.setVisibility(View.VISIBLE);
	}
}
