package com.bellatro.client.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.AliceItemBean;
import com.bellatro.client.android.app.AbstractAliceListActivity;

/**
 * Menu list of AliceItemBean rows (icon, title, subtitle, count badge) for an Alice list screen.
 */
public class AliceListAdapter extends AbstractBaseAdapter {

	public AliceListAdapter(AbstractAliceListActivity activity) {
		super(activity, activity.getListView());
	}

	public AliceItemBean getAliceBean(int position) {
		return (AliceItemBean) getBean(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getAliceBean(position).viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(getItemViewType(position) == 1 ? R.layout.item_alice_special_1 : R.layout.item_alice,
					parent, false);
		}
		AliceItemBean bean = getAliceBean(position);
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(bean.iconResId);
		((TextView) convertView.findViewById(R.id.text1)).setText(bean.title);
		((TextView) convertView.findViewById(R.id.text2)).setText(bean.subTitle);
		TextView numText = (TextView) convertView.findViewById(R.id.text_num);
		numText.setText(String.valueOf(bean.count));
		numText.setVisibility(bean.count > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
