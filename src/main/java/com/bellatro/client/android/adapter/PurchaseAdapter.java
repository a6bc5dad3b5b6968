/*
 * Binds each purchase bean to a row and sets up two buttons on every bind. The call button carries
 * the phone number and the evaluate button carries the bean itself, and each is shown only when
 * its listener is set. setData and clear replace or empty the backing list.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单/我的抢单列表: product, count, city, time and bid count of each purchase. The call button
 * hands the buyer's phone (view tag) to onCallClickListener; the evaluate button, shown when a
 * listener is set, hands the purchase (view tag) to onEvaluateClickListener.
 */
public class PurchaseAdapter extends AbstractBaseAdapter {

	/**
	 * Also needs a non-empty phone number before the call button shows.
	 */
	public View.OnClickListener onCallClickListener;

	public View.OnClickListener onEvaluateClickListener;

	public PurchaseAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * Replaces the old list instead of appending to it.
	 */
	public void setData(ArrayList<PurchaseAdapterBean> purchases) {
		clearItems();
		addItems(purchases);
	}

	public void clear() {
		clearItems();
	}

	/**
	 * The backing list, typed as purchases.
	 */
	@Override
	public List<PurchaseAdapterBean> getItems() {
		return super.getItems();
	}

	public PurchaseAdapterBean getPurchaseBean(int position) {
		return (PurchaseAdapterBean) getBean(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_purchase, parent, false);
		}
		// A create time of 0 or less shows no time. The info text is count, space, unit, four
		// spaces, then the bid sum and 人报价, e.g. 10, 吨 and 3 give "10 吨    3人报价".
		PurchaseAdapterBean bean = getPurchaseBean(position);
		((TextView) convertView.findViewById(R.id.text_product_name)).setText(bean.mProductName);
		((TextView) convertView.findViewById(R.id.text_time)).setText(bean.mCreateTime > 0 ? TimeUtil.formatTimeDifference(bean.mCreateTime) : "");
		((TextView) convertView.findViewById(R.id.text_info)).setText(
				bean.mPurchaseCount + " " + bean.mUnit + "    " + bean.mBidSum + "人报价");
		((TextView) convertView.findViewById(R.id.text_city)).setText(bean.mCity);

		View callButton = convertView.findViewById(R.id.purchase_call_button);
		// The listener gets the phone number from the clicked view's tag, so the tag is reset on
		// each bind of a recycled row.
		callButton.setTag(bean.mTel);
		callButton.setOnClickListener(onCallClickListener);
		// Hidden when no listener is set or the buyer's phone is empty, so a recycled row never
		// shows a button for a missing number.
		callButton.setVisibility(onCallClickListener != null && StringUtils.isNotEmpty(bean.mTel) ? View.VISIBLE : View.GONE);

		View evaluateButton = convertView.findViewById(R.id.purchase_evaluate_button);
		// The whole bean is the tag, so onEvaluateClickListener can read any field of the
		// purchase.
		evaluateButton.setTag(bean);
		evaluateButton.setOnClickListener(onEvaluateClickListener);
		evaluateButton.setVisibility(onEvaluateClickListener != null ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
