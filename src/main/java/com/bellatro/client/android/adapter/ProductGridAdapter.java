/*
 * Binds each product bean to a grid cell with its picture, name and price text.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.image.BaseImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 产品网格: picture, name and price of each product.
 */
public class ProductGridAdapter extends AbstractBaseAdapter {

	public ProductGridAdapter(Context context, GridView gridView) {
		super(context, gridView);
	}

	public ProductAdapterBean getProductItem(int position) {
		return (ProductAdapterBean) getBean(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_product_grid, parent, false);
		}
		// A positive mPrice is formatted with thousand separators, followed by 元 and then "/" and
		// the unit when mSupportUnit is not null; a price of 0 or less shows 面议.
		ProductAdapterBean bean = getProductItem(position);
		// The picture is requested again on every bind, so a recycled cell switches to the new
		// product's image.
		BaseImageLoader.display((SimpleDraweeView) convertView.findViewById(R.id.image), bean.mPicUrl);
		((TextView) convertView.findViewById(R.id.text_name)).setText(bean.mName);
		((TextView) convertView.findViewById(R.id.text_price)).setText(bean.mPrice > 0
				? NumberUtils.toThousandSymbolString(bean.mPrice) + "元" + (bean.mSupportUnit != null ? "/" + bean.mSupportUnit : "")
				: "面议");
		return convertView;
	}
}
