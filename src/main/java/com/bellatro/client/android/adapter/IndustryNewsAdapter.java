/*
 * Shows two kinds of rows in one list, and the bean's viewType decides which layout a position
 * gets. Button rows only receive the two click listeners. News rows show title, site and time, and
 * show the picture only when the bean has one.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.image.BaseImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 行业资讯列表: news rows (view type 0) and the row of the exhibition / quoted-price buttons
 * (view type 1), whose clicks go to the listeners the screen sets.
 */
public class IndustryNewsAdapter extends AbstractBaseAdapter {

	/**
	 * Null until setExhibitionClickListener is called; it is attached again on each bind of a
	 * button row.
	 */
	private View.OnClickListener exhibitionClickListener;

	private View.OnClickListener quotedPriceClickListener;

	public IndustryNewsAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	public void setExhibitionClickListener(View.OnClickListener listener) {
		this.exhibitionClickListener = listener;
	}

	public void setQuotedPriceClickListener(View.OnClickListener listener) {
		this.quotedPriceClickListener = listener;
	}

	public IndustryNewsAdapterBean getNewsBean(int position) {
		return (IndustryNewsAdapterBean) getBean(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle news rows and button rows apart, so getItemViewType must
		// only return 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any viewType other than 1 counts as a news row, e.g. 0 or 2 both give 0.
		return getNewsBean(position).viewType == 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndustryNewsAdapterBean bean = getNewsBean(position);
		// convertView, when not null, was made for this same type, so it has the layout this
		// branch expects.
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_industry_show_and_quoted_price, parent, false);
			}
			convertView.findViewById(R.id.news_exhibition_button).setOnClickListener(exhibitionClickListener);
			convertView.findViewById(R.id.news_quoted_price_button).setOnClickListener(quotedPriceClickListener);
			return convertView;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_industry_news, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(bean.articleName);
		((TextView) convertView.findViewById(R.id.text_info)).setText(bean.siteName);
		((TextView) convertView.findViewById(R.id.text_time)).setText(bean.publishTime);
		SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
		// An empty pic hides the image view, so a recycled row does not show the previous
		// article's picture.
		if (StringUtils.isNotEmpty(bean.pic)) {
			image.setVisibility(View.VISIBLE);
			BaseImageLoader.display(image, bean.pic);
		} else {
			image.setVisibility(View.GONE);
		}
		return convertView;
	}
}
