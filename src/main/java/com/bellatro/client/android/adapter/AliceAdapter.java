/*
 * Shows AliceItemBean rows kept in an in-memory list that callers fill through add and clear.
 * getView inflates one of two layouts, chosen by each bean's viewType, and keeps the row's four
 * child views in an AliceViewHolder on the row's tag, so a recycled row is only rebound and never
 * looked up again. add and clear do not call notifyDataSetChanged, so the caller must do that
 * after changing the data.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.AliceItemBean;

import java.util.ArrayList;
import java.util.List;

public class AliceAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	public AliceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public AliceItemBean getBean(int position) {
		return items.get(position);
	}
	
	public void clear() {
		items.clear();
	}
	
	public void add(AliceItemBean bean) {
		items.add(bean);
	}
	
	/**
	 * Ordered backing store indexed directly by position, so a position outside its range makes
	 * ArrayList.get throw.
	 */
	private final List<AliceItemBean> items = new ArrayList<AliceItemBean>();
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two layouts in getView, and ListView requires each viewType to be below
		// this count, so every bean's viewType has to be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getBean(position).viewType;
	}

	class AliceViewHolder {
		ImageView iconView;
		TextView titleText;
		TextView subtitleText;
		TextView numText;
		
		void bind(int position) {
			AliceItemBean aliceItemBean = getBean(position);
			iconView.setImageResource(aliceItemBean.iconResId);
			titleText.setText(aliceItemBean.title);
			subtitleText.setText(aliceItemBean.subTitle);
			numText.setText(String.valueOf(aliceItemBean.count));
			// The count text is set even when it is hidden; a count of 0 or below collapses the
			// badge with GONE.
			numText.setVisibility(aliceItemBean.count>0?View.VISIBLE:View.GONE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AliceViewHolder holder = null;
		if (convertView == null) {
			holder = new AliceViewHolder();
			// Only types 0 and 1 inflate a layout; any other value leaves convertView null for the
			// lookups below.
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.item_alice, parent, false);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_alice_special_1, parent, false);
				break;
			}
			// One holder type serves both layouts, so both layouts must declare these four ids.
			holder.iconView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleText = (TextView) convertView.findViewById(R.id.text1);
			holder.subtitleText = (TextView) convertView.findViewById(R.id.text2);
			holder.numText = (TextView) convertView.findViewById(R.id.text_num);
			convertView.setTag(holder);
		} else {
			holder = (AliceViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

}
