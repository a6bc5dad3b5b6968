/*
 * Folds several base view types into three shared ones, 38, 39 and 40, each with its own layout.
 * It inflates new rows of those types itself and then hands every row to the base getView.
 * getViewTypeCount grows by three to cover the added values.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadavik.R;

/**
 * 使用 global 布局的动态（时间线）适配器
 */
public final class TimelineGlobalAdapter extends TimelineAdapter {
	
	public TimelineGlobalAdapter(Context context, ListView parent) {
		super(context, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// For example base type 15 becomes 38, 31 becomes 39, 33 becomes 40; any other type passes
		// through unchanged.
		switch(super.getItemViewType(position)) {
		case 7:
		case 8:
		case 10:
		case 15:
		case 35:
			return 38;
		case 29:
		case 31:
			return 39;
		case 30:
		case 33:
		case 36:
			return 40;
		default:
			return super.getItemViewType(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows of the three folded types are inflated here; recycled rows and other types
		// reach super with convertView as given.
		if (convertView == null) {
			TimelineAdapter.ExtendedTimelineViewHolder viewHolder = new TimelineAdapter.ExtendedTimelineViewHolder();
			
			switch(getItemViewType(position)) {
			case 38:
				convertView = mInflater.inflate(R.layout.item_timeline_v2_type_global, parent, false);
				bindExtendedHolderViews(position, convertView, viewHolder);
				break;
			case 39:
				convertView = mInflater.inflate(R.layout.item_timeline_v2_type_25_7_8, parent, false);
				bindExtendedHolderViews(position, convertView, viewHolder);
				break;
			case 40:
				convertView = mInflater.inflate(R.layout.item_timeline_v2_type_25_10, parent, false);
				bindExtendedHolderViews(position, convertView, viewHolder);
				break;
			}
			
			// The holder is attached only when one of the three layouts was inflated.
			if (convertView != null) {
				convertView.setTag(viewHolder);
			}
		}
		
		return super.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 3;
	}

}
