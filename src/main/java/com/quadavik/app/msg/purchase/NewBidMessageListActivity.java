/*
 * Shows the user's purchases as the purchase list it extends does, under a new-bid title. Both
 * parts of the right navigation button are hidden, so no purchase can be posted from here.
 */
package com.quadavik.app.msg.purchase;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.quadavik.app.purchase.MyPurchaseListActivity;

/**
 * 消息中的“新报价”：我的采购及其收到的报价，点击进入采购详情查看报价。
 * 列表同 MyPurchaseListActivity，不显示发布采购的按钮。
 */
public class NewBidMessageListActivity extends MyPurchaseListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().titleLabel.setText(R.string.text_new_bid_message);
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().navRightText.setVisibility(View.INVISIBLE);
	}
}
