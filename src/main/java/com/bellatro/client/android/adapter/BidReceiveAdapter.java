/*
 * Builds each row of a list of received bids. A row view is inflated once, its child views are
 * looked up into a holder stored as the view's tag, and bind then fills that holder from the
 * bidding bean at the row's position. The product picture goes through this adapter's own
 * PictureLoader, which clearImageCache empties along with the base cache. getBean and getItem both
 * cast the stored bean to BiddingAdapterBean, so every item in the list must be of that type.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.BiddingAdapterBean;
import com.bellatro.client.android.image.PictureLoader;

import java.util.Date;

public class BidReceiveAdapter extends AbstractBaseAdapter {

	/**
	 * Field initializers run after the superclass constructor returns, so this loader sees
	 * whatever mContext that constructor has already set.
	 */
	protected PictureLoader imageLoader = new PictureLoader(mContext, 8, R.drawable.product_icon);

	public BidReceiveAdapter(Context context, ListView bidInView) {
		super(context, bidInView);
	}

	@Override
	public AbstractBaseAdapter.AdapterBean getBean(int position) {
		// Routing through getBiddingBean means callers of the base getBean get the cast bean, and
		// a ClassCastException is thrown here if the list holds any other bean type.
		return getBiddingBean(position);
	}

	/**
	 * 获取对应位置的竞标bean
	 * @param position
	 * @return
	 */
	public BiddingAdapterBean getBiddingBean(int position) {
		return (BiddingAdapterBean) super.getBean(position);
	}
	
	@Override
	public void clearImageCache() {
		// Base cache is cleared first, then this adapter's own loader; the null check covers the
		// loader field being cleared elsewhere.
		super.clearImageCache();
		if(imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	@Override
	public Object getItem(int position) {
		return getBiddingBean(position);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		BidReceiveViewHolder viewHolder = null;
		
		// A null convertView means a fresh row: it is inflated against the container without
		// attaching, and the holder is saved as its tag so that reused rows skip every
		// findViewById call.
		if(convertView == null){
			viewHolder = new BidReceiveViewHolder();
			convertView = mInflater.inflate(R.layout.item_bid_receive, container, false);
			viewHolder.productIcon = (ImageView) convertView.findViewById(R.id.purchase_bid_product_icon);
			viewHolder.interestTag = (TextView) convertView.findViewById(R.id.tx_bid_interested);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.purchase_bid_product_name);
			viewHolder.city = (TextView)convertView.findViewById(R.id.purchase_bid_product_city_ins);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.purchase_bid_product_price);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.purchase_bid_product_time);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (BidReceiveViewHolder) convertView.getTag();
		}
		
		// bind runs for new and reused rows alike, so every view it touches must be set again each
		// time or the previous row's values would show.
		viewHolder.bind(position);
		return convertView;
	}
	
	
	/**
	 * 列表项viewHolder
	 */
	private class BidReceiveViewHolder {
		private ImageView productIcon;  //产品图标
		private TextView interestTag; //竞标状态
		private TextView productName; //产品名称
		private TextView city;//城市
		private TextView priceText; //竞标价格
		private TextView timeText; //提交竞标时间

		void bind(int position) {
			// 产品图标
			BiddingAdapterBean adapterBean = getBiddingBean(position);
			// Only the first picture is shown; when the list is empty the loader's
			// removeImageViewReused is called for this view before the default icon is set.
			if (adapterBean.mPicList.size() > 0) {
				imageLoader.showImage(productIcon, R.drawable.product_icon, adapterBean.mId, adapterBean.mPicList.get(0), productIcon.getMeasuredWidth(), productIcon.getMeasuredHeight());
			} else {
				imageLoader.removeImageViewReused(productIcon);
				productIcon.setImageResource(R.drawable.product_icon);
			}
			
			// 竞标状态
			interestTag.setVisibility(View.GONE);
			// The tag was hidden just above, so status 0 and any unlisted value leave it gone; -2
			// and -1 share the gray not-interested tag, and 1 shows the interested tag.
			switch (adapterBean.mReviewStatus) {
			case -2://参与竞标但没有成功： 供应商未成功
			case -1:
				interestTag.setVisibility(View.VISIBLE);
				interestTag.setText(mContext.getString(R.string.text_my_bid_receive_not_interested_in));
				// 不感兴趣为灰色
				interestTag.setBackgroundColor(mContext.getResources().getColor(R.color.bid_interest_no));
				break;
			case 0://等待竞标
				interestTag.setVisibility(View.GONE);
				break;
			case 1://中标，审核成功
				interestTag.setVisibility(View.VISIBLE);
				interestTag.setText(mContext.getString(R.string.text_my_bid_receive_interested_in));
				// 感兴趣为橙色
				interestTag.setBackgroundColor(mContext.getResources().getColor(R.color.bid_interest));
				break;
			default:
				break;
			}
			
			// 产品名称
			productName.setText(adapterBean.mProductName);
			
			// 城市
			String cityAreaStr = getUserInfo().getCityIndustryText(adapterBean.mProductArea, adapterBean.mProductIUCode);
			// Empty city or industry text hides the city view, so a reused row cannot keep the
			// previous row's city.
			if(StringUtils.isEmpty(cityAreaStr)){
				city.setVisibility(View.GONE);
			}else{
				city.setVisibility(View.VISIBLE);
				city.setText(cityAreaStr);
			}
			// 竞标价格
			String prefix = StringUtils.isNotEmpty(cityAreaStr) ? mContext
					.getString(R.string.text_product_price_new) + ":" : mContext
					.getString(R.string.text_product_price_new) + ":";
			// With city text present the unit is appended: price 120 and unit kg give prefix +
			// "120元/kg"; without it the result is prefix + "120元".
			String suffix = StringUtils.isNotEmpty(cityAreaStr) ? "/"
					+ adapterBean.mSupportUnit : "";
			String showPrice = prefix + adapterBean.mbidPrice + "元" + suffix;
			priceText.setText(showPrice);

			//提交竞标时间
			timeText.setText(TimeUtil.formatProductDateTime(new Date(adapterBean.mCreateTime)));



		}
	}

}
