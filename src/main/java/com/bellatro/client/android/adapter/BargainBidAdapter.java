/*
 * Shows BargainBidAdapterBean rows from the base adapter's data in a single layout, reusing each
 * row's views through a holder stored on its tag. Binding colours the product name by the entry's
 * unread count in the current user's message counter. It picks a state icon and label by comparing
 * the user's uid with the entry's mUid, which is checked first, and then with mProductOwner.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.BargainBidAdapterBean;

/**
 * 询价列表适配器
 */
public class BargainBidAdapter extends AbstractBaseAdapter {

	public BargainBidAdapter(Context context, ListView listview) {
		super(context, listview);
	}

	@Override
	public AdapterBean getBean(int position) {
		return getBargainBean(position);
	}

	public BargainBidAdapterBean getBargainBean(int position) {
		// Narrowing cast: every bean the base adapter holds must be a BargainBidAdapterBean, or
		// this throws ClassCastException.
		return (BargainBidAdapterBean) super.getBean(position);
	}

	@Override
	public Object getItem(int position) {
		return getBargainBean(position);
	}

	private class BargainBidViewHolder {
		TextView nameText;
		ImageView iconView;
		TextView stateText;
		TextView timeText;

		public void bind(int position) {
			BargainBidAdapterBean bean = getBargainBean(position);
			nameText.setText(bean.mProductName);
			timeText.setText(bean.mShowTime);
			// Black marks an entry with at least one unread message for its mId, and zero unread
			// gives gray.
			if (getUserInfo().messageCounter.getBargainUnreadCount(bean.mId) > 0) {
				nameText.setTextColor(Color.BLACK);
			} else {
				nameText.setTextColor(Color.GRAY);
			}
			// 我买家角度：3商家已报价。
			// 我卖家角度：2等我报价，3我已报价。
			if (getUserInfo().uid == bean.mUid) {
				// 买家
				switch (bean.mState) {
				case 3:
					iconView.setImageResource(R.drawable.ic_bargain_right);
					stateText.setText(R.string.text_bargain_other_side_alreay_bid);
					break;
				// Any buyer-side state other than 3 clears both the icon and the label, so a
				// recycled row shows neither.
				default:
					iconView.setImageDrawable(null);
					stateText.setText("");
					break;
				}
			} else if (getUserInfo().uid == bean.mProductOwner) {
				// 卖家
				switch (bean.mState) {
				case 2:
					iconView.setImageResource(R.drawable.ic_bargain_wait);
					stateText.setText(R.string.text_bargain_wait_my_bid);
					break;
				case 3:
					iconView.setImageResource(R.drawable.ic_bargain_right);
					stateText.setText(R.string.text_bargain_alreay_bid);
					break;
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BargainBidViewHolder holder = null;
		if (convertView == null) {
			holder = new BargainBidViewHolder();
			// The child views are looked up once per inflated row, and later getView calls take
			// them back through getTag.
			convertView = mInflater.inflate(R.layout.item_quotationorbid, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.ic_icon);
			holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
			holder.stateText = (TextView) convertView.findViewById(R.id.text_state);
			convertView.setTag(holder);
		} else {
			holder = (BargainBidViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

}
