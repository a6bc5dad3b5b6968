/*
 * Binds one BidAdapterBean to each bid row: name, company, product with an optional brand,
 * formatted price per unit with an optional city, an optional description, a call button, and a
 * strip of 64 dp thumbnails. Rows are recycled through convertView, so every text, tag and
 * visibility is set again on each bind, and the picture strip is rebuilt from scratch. The two
 * listener fields are read at bind time, so a listener assigned later reaches only rows bound
 * after that.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.image.BaseImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 报价列表 of a purchase: bidder, product, price and pictures of each offer. The call button
 * hands the bidder's phone (view tag) to callClickListener; a picture hands its url and offer
 * (tag_click_bid_image_url, tag_click_bid_image_bean) to imageClickListener.
 */
public class BidListAdapter extends AbstractBaseAdapter {

	public int purchaseId;

	public View.OnClickListener callClickListener;

	public View.OnClickListener imageClickListener;

	public BidListAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * A non-BidAdapterBean item at that position throws ClassCastException.
	 */
	public BidAdapterBean getBidBean(int position) {
		return (BidAdapterBean) getBean(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the parent without attaching, because the ListView adds the row itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_bid, parent, false);
		}
		// The product text is "name (brand)" when a brand is present, and the price text is the
		// formatted price, "元/", the unit, then two spaces and the city when there is one.
		final BidAdapterBean bean = getBidBean(position);
		((TextView) convertView.findViewById(R.id.text_name)).setText(bean.mUName);
		((TextView) convertView.findViewById(R.id.text_company)).setText(bean.mCompany);
		((TextView) convertView.findViewById(R.id.text_product_name)).setText(
				StringUtils.isEmpty(bean.mBrand) ? bean.mProductName : bean.mProductName + " (" + bean.mBrand + ")");
		((TextView) convertView.findViewById(R.id.text_price)).setText(
				NumberUtils.toThousandSymbolString(bean.mBidPrice) + "元/" + bean.mUnit
						+ (StringUtils.isEmpty(bean.mCity) ? "" : "  " + bean.mCity));
		TextView descText = (TextView) convertView.findViewById(R.id.text_desc);
		descText.setText(bean.mDescription);
		// Text and visibility are both reset so a recycled row does not keep the previous bid's
		// description or visibility.
		descText.setVisibility(StringUtils.isEmpty(bean.mDescription) ? View.GONE : View.VISIBLE);

		View callButton = convertView.findViewById(R.id.bid_call_button);
		// The tag is set on every bind, so a recycled button carries the current bid's phone.
		callButton.setTag(bean.mContactTel);
		callButton.setOnClickListener(callClickListener);
		// With no phone, the button is hidden rather than left empty.
		callButton.setVisibility(StringUtils.isEmpty(bean.mContactTel) ? View.GONE : View.VISIBLE);

		LinearLayout imagesLayout = (LinearLayout) convertView.findViewById(R.id.bid_images_layout);
		// Recycled rows still hold the previous bid's thumbnails; clearing them first stops
		// pictures from piling up.
		imagesLayout.removeAllViews();
		// 64 dp in pixels, truncated; density 3 gives 192 px and a 24 px right margin.
		final int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
		// mPicList must be non-null; an empty list adds nothing, and the strip is hidden below.
		for (String url : bean.mPicList) {
			// A new image view is created on every bind rather than reused.
			SimpleDraweeView image = new SimpleDraweeView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 8;
			imagesLayout.addView(image, params);
			BaseImageLoader.display(image, url);
			// Two keyed tags let the one shared click listener read both the url and the offer.
			image.setTag(R.id.tag_click_bid_image_url, url);
			image.setTag(R.id.tag_click_bid_image_bean, bean);
			image.setOnClickListener(imageClickListener);
		}
		imagesLayout.setVisibility(bean.mPicList.isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
