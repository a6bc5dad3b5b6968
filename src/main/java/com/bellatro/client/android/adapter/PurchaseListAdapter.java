/*
 * One adapter serves three kinds of purchase rows, chosen by each bean's mViewType: 0 for the
 * user's own purchase requests, 1 for the user's bids, 2 for the public plaza. getViewTypeCount
 * returns 3, so the ListView hands back only views of the same type, which keeps the tagged holder
 * matching its layout. bind formats the name, total price and region for each type and then picks
 * a status style. The three show*Status helpers each restyle a status TextView's text, color,
 * background and left icon. A later ended check may overwrite the chosen status.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;

import java.util.Date;

/**
 * 求购列表项Adapter: 我的求购，我的竞标，广场求购
 */
public class PurchaseListAdapter extends AbstractBaseAdapter {

	public View.OnClickListener clickListener;
	/**
	 * Reassigned by each show*Status call, so it only holds the icon most recently set.
	 */
	Drawable drawable;//等待回复，否，是状态图标

	public PurchaseListAdapter(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * setCompoundDrawables does not give the drawable bounds, so each helper sets them to the
	 * drawable's minimum size first or the icon would not appear.
	 */
	public void showWaitStatus(TextView textView, String statusText){//设置等待回复状态视图
		textView.setText(statusText);
		textView.setTextColor(mContext.getResources().getColor(R.color.trend_name_color));
		textView.setBackgroundResource(R.drawable.cell_prodocut_item_check_background);
		drawable = mContext.getResources().getDrawable(R.drawable.ic_wait_blue);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable,null,null,null);
	}

	public void showSuccessStatus(TextView textView, String statusText){//设置是状态视图
		textView.setText(statusText);
		textView.setTextColor(mContext.getResources().getColor(R.color.orange));
		textView.setBackgroundResource(R.drawable.cell_prodocut_item_success_background);
		drawable = mContext.getResources().getDrawable(R.drawable.ic_yes_orange);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable,null,null,null);
	}

	public void showFailStatus(TextView textView, String statusText){//设置否状态视图
		textView.setText(statusText);
		textView.setTextColor(mContext.getResources().getColor(R.color.gray));
		textView.setBackgroundResource(R.drawable.cell_prodocut_item_fail_background);
		drawable = mContext.getResources().getDrawable(R.drawable.ic_no);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType returns mViewType unchanged, so every bean's mViewType must lie in 0..2
		// for the ListView's recycling to work.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getPurchaseBean(position).mViewType;
	}

	@Override
	public AbstractBaseAdapter.AdapterBean getBean(int position) {
		return getPurchaseBean(position);
	}

	public PurchaseAdapterBean getPurchaseBean(int position) {
		return (PurchaseAdapterBean) super.getBean(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		PurchaseViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new PurchaseViewHolder();
			// The layout is chosen by type, and each branch fills only the holder fields its
			// layout has: only type 0 sets bidIcon and bidNumberText, and only type 2 sets
			// labelText.
			switch (getItemViewType(position)) {

			case 0:
				// 我的求购
				convertView = mInflater.inflate(R.layout.item_mypurchase, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				viewHolder.reasonText = (TextView) convertView.findViewById(R.id.text_reason);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.text_price);
				viewHolder.regionText = (TextView) convertView.findViewById(R.id.text_region);
				viewHolder.stateText = (TextView) convertView.findViewById(R.id.text_state);
				viewHolder.bidIcon = (ImageView) convertView.findViewById(R.id.img_bid);
				viewHolder.redPoint = (ImageView) convertView.findViewById(R.id.red_point);
				viewHolder.bidNumberText = (TextView) convertView.findViewById(R.id.purchase_bid_number);

				convertView.setTag(viewHolder);
				break;
			case 1:
				// 我的竞标
				convertView = mInflater.inflate(R.layout.item_bid_send, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				viewHolder.reasonText = (TextView) convertView.findViewById(R.id.text_reason);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.text_price);
				viewHolder.regionText = (TextView) convertView.findViewById(R.id.text_region);
				viewHolder.stateText = (TextView) convertView.findViewById(R.id.text_state);
				viewHolder.redPoint = (ImageView) convertView.findViewById(R.id.red_point);
				convertView.setTag(viewHolder);
				break;
			case 2:
				viewHolder = new PurchaseViewHolder();
				convertView = mInflater.inflate(R.layout.item_plaza_purchase, null);
				viewHolder.labelText = (TextView) convertView.findViewById(R.id.text_label);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				viewHolder.reasonText = (TextView) convertView.findViewById(R.id.text_reason);
				viewHolder.priceText = (TextView) convertView.findViewById(R.id.text_price);
				viewHolder.regionText = (TextView) convertView.findViewById(R.id.text_region);
				viewHolder.stateText = (TextView) convertView.findViewById(R.id.text_state);
				convertView.setTag(viewHolder);
				break;
			default:
				break;
			}
		}else{
			viewHolder = (PurchaseViewHolder) convertView.getTag();
		}
		
		// bind reads only the holder fields that match the bean's mViewType, which lines up with
		// the fields that were filled when the row was inflated.
		viewHolder.bind(position);
		
		return convertView;
	}
	
	/**
	 * 列表项viewHolder
	 */
	private class PurchaseViewHolder {

		TextView labelText; //公司求购或私人求购
		TextView nameText; //求购产品名称
		TextView reasonText; //原因
		TextView priceText; //求购价格
		TextView regionText; //求购发布地
		TextView stateText; //求购状态
		ImageView bidIcon; //有竞标情况显示的图标
		ImageView redPoint; //是否有新的竞标情况
		TextView bidNumberText; //显示有几条新的竞标信息

		void bind(int position) {
			PurchaseAdapterBean adapterBean = getPurchaseBean(position);

			if (adapterBean.mViewType == 0) {//我的求购
				nameText.setText(adapterBean.mProductName);

				// Total is the ceiling price times the quantity: a ceiling of 50 and a count of
				// 200 give 10000, formatted by NumberUtils.toThousandSymbolString and followed by
				// "元/200" and the unit.
				String thousandSymbolString = NumberUtils.toThousandSymbolString(adapterBean.mPriceCeiling * adapterBean.mPurchaseCount);
				String totalPrice = thousandSymbolString + "元/" + adapterBean.mPurchaseCount + adapterBean.mUnit;
				priceText.setText(mContext.getString(R.string.text_my_purchase_all_price, totalPrice));
				// The city is shown when it is not empty; otherwise the province is used.
				if(StringUtils.isEmpty(adapterBean.mCity)){
					regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mProvince));
				}else{
					regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mCity));
				}

				// Hidden by default; only the approved-with-bids case below shows it again.
				reasonText.setVisibility(View.GONE);

				// Counts come from the message centre and are keyed by the purchase id.
				int newBidCount = getMessageCentre().getNewBidCount(adapterBean.mId);//有新的竞标时才显示新竞标的数量
				if (newBidCount > 0) {
					bidNumberText.setText(String.valueOf(newBidCount));
					bidNumberText.setVisibility(View.VISIBLE);
				}else {
					bidNumberText.setVisibility(View.GONE);
				}

				//判断求购审核状态
				switch (adapterBean.mReviewStatus){
					case -1://审核失败
						bidIcon.setVisibility(View.GONE);
						showFailStatus(stateText, mContext.getString(R.string.text_my_purchasing_item_info3));
						break;
					case 0://等待回复
						bidIcon.setVisibility(View.GONE);
						showWaitStatus(stateText, mContext.getString(R.string.text_my_purchasing_item_info4));
						break;
					case 1://审核成功
						showSuccessStatus(stateText, mContext.getString(R.string.text_my_purchasing_item_info5));
						if (adapterBean.mBidSum > 0) {//有竞标
							bidIcon.setVisibility(View.VISIBLE);
							reasonText.setVisibility(View.VISIBLE);
							String bidInfo = adapterBean.mBidSum + mContext.getString(R.string.text_my_purchasing_item_info1);
							reasonText.setText(bidInfo);
						}else {//没有竞标
							bidIcon.setVisibility(View.GONE);
							showWaitStatus(stateText, mContext.getString(R.string.text_my_purchasing_item_wait_bid));
						}
						break;
					default:
						reasonText.setVisibility(View.INVISIBLE);
						break;
				}

				//进一步判断求购是否过期
				if (adapterBean.mOfflineTime > 0 || adapterBean.mSoldOutDays < 0) {//已结束
					showFailStatus(stateText, mContext.getString(R.string.text_my_purchase_is_time_end));
				}

			}else if (adapterBean.mViewType == 1) {//我的竞标
				nameText.setText(adapterBean.mProductName);
				String thousandSymbolString = NumberUtils.toThousandSymbolString(adapterBean.mPriceCeiling * adapterBean.mPurchaseCount);
				String totalPrice = thousandSymbolString + "元/" + adapterBean.mPurchaseCount + adapterBean.mUnit;
				priceText.setText(mContext.getString(R.string.text_my_purchase_all_price, totalPrice));

				if (StringUtils.isEmpty(adapterBean.mCity)) {
					regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mProvince));
				}else {
					regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mCity));
				}
				// mSoldOutTime is read as milliseconds since the epoch and shown as the end time.
				reasonText.setText(mContext.getString(R.string.text_purchasing_detail_end_time, TimeUtil.formatProductDateTime(new Date(adapterBean.mSoldOutTime))));
				// The red point shows only when the message centre has at least one bid update for
				// this purchase id.
				redPoint.setVisibility(getMessageCentre().getBidUpdateCount(adapterBean.mId) > 0 ? View.VISIBLE : View.GONE);

				// -2 and -1 both show as not won, 0 as still bidding, and 1 as won.
				switch (adapterBean.mReviewStatus) {
					case -2://参与竞标但没有成功 ：未中标
					case -1:
						showFailStatus(stateText, mContext.getString(R.string.text_my_bid_item_no));
						break;
					case 0://等待回复
						showWaitStatus(stateText, mContext.getString(R.string.text_my_bid_item_biding));
						break;
					case 1://中标
						showSuccessStatus(stateText, mContext.getString(R.string.text_my_bid_item_yes));
						break;
					default:
						break;
				}

				// An ended request changes only rows still at status 0 to not won; won and lost
				// results stay as they are.
				if (adapterBean.mOfflineTime > 0 || adapterBean.mSoldOutDays < 0) {//已结束
					if (adapterBean.mReviewStatus == 0) {//仍在竞标但已结束则设为未中标
						showFailStatus(stateText, mContext.getString(R.string.text_my_bid_item_no));
					}
				}

			}else if (adapterBean.mViewType == 2) {//广场求购
				// mPurchaseType 0 gets the company label and shape; any other value gets the
				// personal ones.
				labelText.setText(adapterBean.mPurchaseType == 0 ? R.string.text_purchase_company_purchase : R.string.text_purchase_person_purchase);
				labelText.setBackgroundResource(adapterBean.mPurchaseType == 0 ? R.drawable.shape_text_purchase : R.drawable.shape_text_purchase_personal);
				nameText.setText(adapterBean.mProductName);

				String thousandSymbolString = NumberUtils.toThousandSymbolString(adapterBean.mPriceCeiling * adapterBean.mPurchaseCount);
				String totalPrice = thousandSymbolString + "元/" + adapterBean.mPurchaseCount + adapterBean.mUnit;
				priceText.setText(mContext.getString(R.string.text_my_purchase_all_price, totalPrice));
				if(StringUtils.isEmpty(adapterBean.mCity)){
					regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mProvince));
				}else{
					regionText.setText(mContext.getString(R.string.text_my_purchase_region, adapterBean.mCity));
				}
				// 复用的列表项可能之前隐藏了状态
				stateText.setVisibility(View.VISIBLE);
				// A uid of -1 or the current user's uid takes the own-request branch. Otherwise an
				// offline request shows ended when mBidCount plus mVSupplierCount is 0, and
				// complete when it is not. A request still online whose mSoldOutTime is before
				// mCurrentTime shows time over, and any other hides the status.
				if (adapterBean.mUid != -1L && adapterBean.mUid != getUserInfo().uid) {//求购不是我发布的
					if (adapterBean.mOfflineTime > 0) {//过期
						if (adapterBean.mBidCount + adapterBean.mVSupplierCount == 0) {//过期且无人竞标
							showFailStatus(stateText, mContext.getString(R.string.text_my_purchase_is_time_end));
						}else{
							showSuccessStatus(stateText, mContext.getString(R.string.text_my_purchase_is_complete));
						}
					}else {//没过期
						if (adapterBean.mSoldOutTime < adapterBean.mCurrentTime) {//但是时间过了
							showFailStatus(stateText, mContext.getString(R.string.text_my_purchase_is_time_over));
						}else {//还没过期
							stateText.setVisibility(View.GONE);
						}
					}
					// For others' requests the shown count adds mVSupplierCount to mBidSum: 3 bids
					// and 2 suppliers give "5" followed by the info text.
					reasonText.setText(new StringBuilder().append(adapterBean.mBidSum + adapterBean.mVSupplierCount).append(mContext.getString(R.string.text_my_purchasing_item_info1)));
				}else {//是我发布的
					// Own requests have no complete state: an offline request is always shown as
					// ended, whatever its bid count.
					if (adapterBean.mOfflineTime > 0) {//过期
						showFailStatus(stateText, mContext.getString(R.string.text_my_purchase_is_time_end));
					}else {//没过期
						if (adapterBean.mSoldOutTime < adapterBean.mCurrentTime) {//时间过了
							showFailStatus(stateText, mContext.getString(R.string.text_my_purchase_is_time_over));
						}else {//还没过期
							stateText.setVisibility(View.GONE);
						}
					}
					// The own-request count uses mBidSum alone.
					reasonText.setText(new StringBuilder().append(adapterBean.mBidSum).append(mContext.getString(R.string.text_my_purchasing_item_info1)));

				}
			}
		}
	}
}
