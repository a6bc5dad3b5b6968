/*
 * Shows product rows from ProductAdapterBean items: picture, name, city/industry line, an info
 * line, a selection marker, a best mark and a promote-count label. getView inflates the row once
 * per recycled view and keeps its children in a ProductViewHolder tag, and bind rewrites every
 * child from the bean at that position. The public flags mSelectable and mIsRadio are read on each
 * bind, so callers change them and then refresh the list to switch between plain, checkbox and
 * radio display. Which info text appears depends on whether the logged-in user from ApiClient owns
 * the product.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.image.PictureLoader;

/**
 * 产品列表 适配器
 */
public class ProductAdapter extends AbstractBaseAdapter {
    //-----------------------------
    // 成员变量
    //-----------------------------
    /**是否显示勾选类型**/
    public boolean mSelectable = false;
    /**是选择单选的radio模式吗？ ：mSelctable的拓展**/
    public boolean mIsRadio = false;
    public boolean mIsSpread = false;
    /**产品图片加载类**/
    protected PictureLoader mPictureLoader = new PictureLoader(mContext, 8, R.drawable.product_icon);

    private int mPaddingRight;

    public ProductAdapter(Context context, ListView parent) {
        super(context, parent);
        mPaddingRight = DisplayUtil.dip2px(60, mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Narrows base-class bean access to ProductAdapterBean, so every row here must be one.
     */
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

        if (mPictureLoader != null) {
            mPictureLoader.clearCache();
        }
    }

    @Override
    public Object getItem(int position) {
        return getProductBean(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_product, parent, false);

            viewHolder.mImage = (SimpleDraweeView) convertView.findViewById(R.id.image);
            viewHolder.mNameView = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.mCityView = (TextView) convertView.findViewById(R.id.text_city_and_industry);
            viewHolder.mInfoView = (TextView) convertView.findViewById(R.id.text_info);
            viewHolder.mChooseButton = (ImageView) convertView.findViewById(R.id.choose_button);
            viewHolder.mBestMark = (ImageView) convertView.findViewById(R.id.ic_you);
            viewHolder.mStateView = (TextView) convertView.findViewById(R.id.text_state);
            viewHolder.mPromoteCountView = (TextView)convertView.findViewById(R.id.text_promoteCount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        viewHolder.bind(position);
        return convertView;
    }

    private class ProductViewHolder {

        SimpleDraweeView mImage;
        TextView mNameView, mCityView, mInfoView,mStateView,mPromoteCountView;
        ImageView mChooseButton,mBestMark;

        void bind(int position) {
            ProductAdapterBean product = getProductBean(position);
            PictureLoader.displayMiddleImage(mImage,product.mPicUrl);
            mNameView.setText(product.mName);
            // Stores the bean on the name view so code holding that view can read the product
            // back.
            mNameView.setTag(R.id.tag_bean, product);
            mCityView.setText(product.mShowCityAndIndustryInfo);
            // Starts with the want/sale info, then switches to the spread info when the product's
            // mUid equals the logged-in user's uid.
            mInfoView.setText(product.mMyWantSaleItemShowInfo);
            if(product.mUid == getUserInfo().uid){
                mInfoView.setText(product.mSpraedItemShowInfo);
            }
            // Only beans with mId -1 have their city and info rows hidden when empty. Otherwise
            // both rows are shown.
            if (product.mId == -1) {
                mCityView.setVisibility(StringUtils.isEmpty(product.mShowCityAndIndustryInfo) ? View.GONE : View.VISIBLE);
                mInfoView.setVisibility(StringUtils.isEmpty(product.mShowInfo) ? View.GONE : View.VISIBLE);

            } else {
                mCityView.setVisibility(View.VISIBLE);
                mInfoView.setVisibility(View.VISIBLE);
            }

            // With mSelectable off, the button is hidden and its image is left as it was. With it
            // on, mIsRadio picks radio icons over checkbox icons, and mIsSelected picks the on or
            // off state.
            mChooseButton.setVisibility(mSelectable  ? View.VISIBLE : View.GONE);
            if (mSelectable) {
                if (mIsRadio) {
                    mChooseButton.setImageResource(product.mIsSelected ? R.drawable.is_radio_ok : R.drawable.is_radio_no);
                } else {
                    mChooseButton.setImageResource(product.mIsSelected ? R.drawable.cb_mono_on : R.drawable.cb_mono_off);
                }
            }

            mBestMark.setVisibility(product.mBestCode == 1 ?  View.VISIBLE : View.GONE);

            // The state label is hidden on every row.
            mStateView.setVisibility(View.GONE);

            // A positive promote count shows the count label and reserves 100dp on the right of
            // the info line. Otherwise the label is hidden and the padding is reset to zero, which
            // a recycled row needs after showing a count.
            if(product.mPromoteCount>0){
                mPromoteCountView.setVisibility(View.VISIBLE);
                mPromoteCountView.setText(mContext.getString(R.string.text_spread_product_promote_count,product.mPromoteCount));
                mInfoView.setPadding(0,0,DisplayUtil.dip2px(100,mContext.getResources().getDisplayMetrics().density),0);

            }else{
                mPromoteCountView.setVisibility(View.GONE);
                mInfoView.setPadding(0,0,0,0);
            }
        }
    }
}
