/*
 * Shows a centred dialog built from the vip_open_dialog layout, whose OK and cancel buttons each
 * call an optional listener and then dismiss. The dialog object is kept, so reshow() can bring it
 * back without rebuilding, and dismiss() and isShowing() are null-safe before show() has run.
 */
package com.bellatro.client.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.quadavik.R;

public class VipOpenDialog {
	
	private Context context;
	private AlertDialog dialog;
	
	public VipOpenDialog(Context context) {
		this.context = context;
	}

	public VipOpenDialog show() {
		LayoutInflater inflater = LayoutInflater.from(context);

		View dialogView = inflater.inflate(R.layout.vip_open_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(null);
		builder.setView(dialogView);

		dialog = builder.create();
		dialog.show();

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Content is replaced by a new inflation of the layout, so the buttons are found through
		// dialog rather than dialogView.
		dialog.getWindow().setContentView(R.layout.vip_open_dialog);
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss(), so it still sees the dialog showing.
				if(okListener!=null){
					okListener.onClick(dialog, 0);
				}
				
				dismiss();
			}
		});
		
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener!=null){
					cancelListener.onClick(dialog, 0);
				}
				
				dismiss();
			}
		});

		return this;
	}
	
	private DialogInterface.OnClickListener okListener;
	private DialogInterface.OnClickListener cancelListener;
	
	public VipOpenDialog setOkListener(DialogInterface.OnClickListener buttonListener) {
		this.okListener = buttonListener;

		return this;
	}
	
	public VipOpenDialog setCancelListener(DialogInterface.OnClickListener buttonListener) {
		this.cancelListener = buttonListener;

		return this;
	}
	
	/**
	 * A dismissed dialog is shown again with its existing views and listeners; show() runs only
	 * when no dialog has been built yet.
	 */
	public void reshow() {
		if (dialog != null) {
			dialog.show();
		} else {
			show();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			dialog.dismiss();
		}
	}
}
