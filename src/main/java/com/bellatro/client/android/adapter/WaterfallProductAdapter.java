/*
 * Turns ProductAdapterBean items into a two-column waterfall list with two row types. News beans
 * get a layout with up to three article slots, and every other bean gets a product layout that can
 * instead show an ad-style image. getView picks the layout and holder by the bean's class, the
 * same test getItemViewType uses, so a recycled view always comes back with the holder it was
 * built with. It then sets column padding from the position's parity and calls the holder's bind.
 * The measured height of the first product row is stored in itemHeight, shared by all holders, and
 * sizes the ad images.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.image.BaseImageLoader;
import com.bellatro.client.android.image.PictureLoader;

/**
 * 瀑布流产品列表适配器
 */
public class WaterfallProductAdapter extends AbstractBaseAdapter {
	
	public int flag = 0;

	/** 列表的滚动状态，0为停止 */
	public int scrollState;
    
	private int smallSpacing;
	
	private int largeSpacing;
	
	public WaterfallProductAdapter(Context context, ViewGroup parent) {
		super(context, parent);
		// Loader for the ad-style images, with the product icon as its placeholder.
		pictureLoader = new PictureLoader(context, 12, R.drawable.product_icon);
		
		// 5dp and 10dp converted to pixels by screen density; the larger value pads the outer
		// edges and the top of the first row.
		smallSpacing = DisplayUtil.dip2px(5, context.getResources().getDisplayMetrics().density);
		largeSpacing = DisplayUtil.dip2px(10, context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The shared listener reads each clicked view's ProductAdapterBean from its R.id.tag_bean tag.
	 */
	public View.OnClickListener favoriteClickListener = new FavoriteClickListener(this);
	
	@Override
	public AdapterBean getBean(int position) {
		return getProductBean(position);
	}
	
	public ProductAdapterBean getProductBean(int position) {
		return (ProductAdapterBean) super.getBean(position);
	}

	@Override
	public void clearImageCache() {
		super.clearImageCache();
		if (pictureLoader != null) {
			pictureLoader.clearCache();
		}
	}

	@Override
	public Object getItem(int position) {
		return getProductBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ProductAdapterBean bean = getProductBean(position);
		// News beans are type 1 and all others type 0, matching the two layouts chosen in getView.
		return bean instanceof WaterfallNewsBean ? 1 : 0;
	}

	private class ProductViewHolder {
		View itemView;
		View adItemView;
		SimpleDraweeView image;
		ImageView adImageIcon;
		ImageView adImage;
		TextView nameText;
		TextView infoText;
		ImageView tabImage;
		TextView tabText;
		
		void bind(int position) {
			ProductAdapterBean bean = getProductBean(position);
			// A positive mOpType or -987 marks an ad-style row loaded through pictureLoader; -987
			// uses the business_card_in_waterfall placeholder, the rest use cpp_bg2, and both pass
			// -1 for width and height.
			if (bean.mOpType > 0 || bean.mOpType==-987) {
				if(bean.mOpType==-987)
				{
					pictureLoader.showImage(adImageIcon,
							R.drawable.business_card_in_waterfall, bean.mId, bean.mPicUrl, -1, -1);
					
				}else{
					pictureLoader.showImage(adImageIcon,
							R.drawable.cpp_bg2, bean.mId, bean.mPicUrl, -1, -1);
				}
				
				
			} else {
				BaseImageLoader.display(image, bean.mPicInWaterFallUrl);
			}
			nameText.setText(bean.mName);
			// For example, price 25 with show info "25.00" and unit "kg" gives "25.00/kg"; a price
			// of zero or below, or empty info, shows text_product_price_mianyi.
			if (bean.mPrice > 0 && !StringUtils.isEmpty(bean.mWaterfallShowInfo)) {
				infoText.setText(bean.mWaterfallShowInfo + "/" + bean.mSupportUnit);
			} else {
				infoText.setText(R.string.text_product_price_mianyi);
			}
			if (bean.mOpType > 0 || bean.mOpType==-987) {
				adItemView.setVisibility(View.VISIBLE);
				// INVISIBLE, unlike GONE, keeps the regular item's space in the layout while the
				// ad view is shown.
				itemView.setVisibility(View.INVISIBLE);
				ViewGroup.LayoutParams lp = adImageIcon.getLayoutParams();
				// The ad image is 2 pixels shorter than the stored product row height.
				lp.height = itemHeight - 2;
				adImageIcon.setLayoutParams(lp);
				adImage.setVisibility(bean.mOpType==-987 ? View.GONE : View.VISIBLE);
			} else {
				adItemView.setVisibility(View.GONE);
				itemView.setVisibility(View.VISIBLE);
			}
			tabText.setText(bean.mSalesArea);
			// The tab icon appears only when there is sales area text.
			tabImage.setVisibility(StringUtils.isEmpty(bean.mSalesArea) ? View.GONE: View.VISIBLE);
			// An UNSPECIFIED MeasureSpec lets the row be measured
			// at its natural size. This happens only once, because itemHeight is shared by all
			// holders.
			if (itemHeight==0) {
				itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				itemHeight = itemView.getMeasuredHeight();
			}
		}
	}
	
	/**
	 * Zero until the first product row is measured at the end of ProductViewHolder.bind.
	 */
	int itemHeight;
	
	/**
	 * Uses only its own six views; the inherited product fields stay null here, so its bind
	 * replaces the parent's and never calls it.
	 */
	private class NewsViewHolder extends ProductViewHolder {
		TextView title1;
		TextView title2;
		TextView title3;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		
		@Override
		void bind(int position) {
			WaterfallNewsBean bean = (WaterfallNewsBean) getProductBean(position);
			if (bean==null) return;
			// Every slot is hidden first, because a recycled row may have shown up to three
			// entries before.
			title1.setVisibility(View.GONE);
			title2.setVisibility(View.GONE);
			title3.setVisibility(View.GONE);
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			// Each image is given the bean's size and a white placeholder before its load starts,
			// so a picture from an earlier binding does not stay on screen.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image1.getLayoutParams();
			lp.width = bean.mImageWidth;
			lp.height = bean.mImageHeight;
			image1.setLayoutParams(lp);
			image1.setImageResource(R.color.white);
			lp = (LinearLayout.LayoutParams) image2.getLayoutParams();
			lp.width = bean.mImageWidth;
			lp.height = bean.mImageHeight;
			image2.setLayoutParams(lp);
			image2.setImageResource(R.color.white);
			lp = (LinearLayout.LayoutParams) image3.getLayoutParams();
			lp.width = bean.mImageWidth;
			lp.height = bean.mImageHeight;
			image3.setLayoutParams(lp);
			image3.setImageResource(R.color.white);
			// A slot is shown only when its sub-bean exists; for example, with only mBean1 and
			// mBean3 set, the middle title and image stay hidden.
			if (bean.mBean1!=null) {
				title1.setText(bean.mBean1.mArticleName);
				mImageLoader.displayImage(image1, bean.mBean1.mPic, bean.mImageWidth, bean.mImageHeight);
				title1.setVisibility(View.VISIBLE);
				image1.setVisibility(View.VISIBLE);
			}
			if (bean.mBean2 != null) {
				title2.setText(bean.mBean2.mArticleName);
				mImageLoader.displayImage(image2, bean.mBean2.mPic, bean.mImageWidth, bean.mImageHeight);
				title2.setVisibility(View.VISIBLE);
				image2.setVisibility(View.VISIBLE);
			}
			if (bean.mBean3 != null) {
				title3.setText(bean.mBean3.mArticleName);
				mImageLoader.displayImage(image3, bean.mBean3.mPic, bean.mImageWidth, bean.mImageHeight);
				title3.setVisibility(View.VISIBLE);
				image3.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public PictureLoader pictureLoader;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder = null;
		if (convertView == null) {
			ProductAdapterBean bean = getProductBean(position);
			if (bean instanceof WaterfallNewsBean) {
				holder = new NewsViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_waterfall_news, parent, false);
				((NewsViewHolder)holder).title1 = (TextView) convertView.findViewById(R.id.text1);
				((NewsViewHolder)holder).title2 = (TextView) convertView.findViewById(R.id.text2);
				((NewsViewHolder)holder).title3 = (TextView) convertView.findViewById(R.id.text3);
				((NewsViewHolder)holder).image1 = (ImageView) convertView.findViewById(R.id.image1);
				((NewsViewHolder)holder).image2 = (ImageView) convertView.findViewById(R.id.image2);
				((NewsViewHolder)holder).image3 = (ImageView) convertView.findViewById(R.id.image3);
				convertView.setTag(holder);
			} else {
				holder = new ProductViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_waterfall_product, parent, false);
				holder.itemView = convertView.findViewById(R.id.item);
				holder.adItemView = convertView.findViewById(R.id.ad_item);
				holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
				holder.adImageIcon = (ImageView) convertView.findViewById(R.id.ad_image_icon);
				holder.adImage = (ImageView) convertView.findViewById(R.id.ad_image);
				holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				holder.infoText = (TextView) convertView.findViewById(R.id.text_info);
				holder.tabImage = (ImageView) convertView.findViewById(R.id.tab2_image);
				holder.tabText = (TextView) convertView.findViewById(R.id.tab2_text);
				// Keeps the product image square.
				holder.image.setAspectRatio(1.0f);
				convertView.setTag(holder);
			}
		} else {
			// Both holder types are ProductViewHolder, so this cast holds for either layout.
			holder = (ProductViewHolder) convertView.getTag();
		}
		// Even positions form the left column, with a large left and small right padding, and odd
		// positions mirror that; only positions 0 and 1, the first row, get the large top padding.
		if (position%2==0) {
			convertView.setPadding(largeSpacing,(position==0)?largeSpacing:smallSpacing,smallSpacing,smallSpacing);
		} else {
			convertView.setPadding(smallSpacing,(position==1)?largeSpacing:smallSpacing,largeSpacing,smallSpacing);
		}
		holder.bind(position);
		return convertView;
	}

    
    
}
