/*
 * Shows a title-less dialog whose one text view holds the charge-instruction string resource,
 * filled with the item, charge type and price in that order, and closes when the OK button is
 * tapped.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 收费说明对话框：显示一项收费服务的项目、收费方式和实际价格，点确定关闭。
 */
public class ChargeInstructionDialog extends Dialog {

	public ChargeInstructionDialog(Context context, String itemId, String chargeType, String price) {
		super(context);
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.charge_instruction_dialog);

		((TextView) findViewById(R.id.text_content)).setText(context.getString(R.string.text_charge_instruction, itemId,
				chargeType, price));
		findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
