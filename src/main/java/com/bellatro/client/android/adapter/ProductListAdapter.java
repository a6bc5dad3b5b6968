/*
 * Shows a list of product entries. Each row has a thumbnail loaded through a PictureLoader, plus a
 * name, city and industry text, extra info, a badge and a review-state hint. getView inflates a
 * row once, keeps its child views in a ProductViewHolder stored as the row's tag, and on every
 * call rebinds that holder from the bean at the position. The two action areas of each row share
 * one click listener set from outside. They carry the row position, and for the spread area also
 * the image view, as tags, so that listener can tell which row was tapped.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.image.PictureLoader;

public class ProductListAdapter extends AbstractBaseAdapter {

    /**
     * Created in the constructor and kept for the adapter's life; clearImageCache empties its
     * cache along with the base class's caches.
     */
    protected PictureLoader productImageLoader;

    /**
     * Read on every bind rather than once, so a listener set later takes effect as rows are
     * rebound; while it is null, binding passes null and removes any earlier handler from both
     * action areas.
     */
    View.OnClickListener itemClickListener;

    /**
     * Target width and height, in pixels, of every thumbnail request; fixed at construction by
     * converting 60 dp with the screen density.
     */
    private final int imageSizePx;

    public ProductListAdapter(Context context, ListView mShowListView) {
        super(context, mShowListView);
        productImageLoader = new PictureLoader(mContext, 8, R.drawable.product_icon);
        final Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        imageSizePx = DisplayUtil.dip2px(60.0F, dm.density);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AdapterBean getBean(int position) {
        // Routes the base accessor through the cast, so callers of getBean also receive the
        // product bean.
        return getProduct(position);
    }

    public ProductAdapterBean getProduct(int position) {
        // The cast assumes every stored bean is a ProductAdapterBean; any other type fails here
        // with a ClassCastException.
        return (ProductAdapterBean) super.getBean(position);
    }

    @Override
    public void clearImageCache() {
        super.clearImageCache();
        if (productImageLoader != null) {
            productImageLoader.clearCache();
        }
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductViewHolder viewHolder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; recycled rows reuse the holder saved in their tag.
        if (convertView == null) {
            viewHolder = new ProductViewHolder();
            // Inflating against parent without attaching gives the row layout params from the
            // parent while leaving the attaching to the ListView.
            convertView = mInflater.inflate(R.layout.item_my_product, parent, false);

            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.productNameText = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.productCityIndustryText = (TextView) convertView.findViewById(R.id.text_city_and_industry);
            viewHolder.productInfoText = (TextView) convertView.findViewById(R.id.text_info);
            viewHolder.bestIcon = (ImageView) convertView.findViewById(R.id.ic_you);
            viewHolder.pushLayout = (ViewGroup) convertView.findViewById(R.id.product_item_push);
            viewHolder.spreadLayout = (ViewGroup) convertView.findViewById(R.id.product_item_spread);
            viewHolder.checkStateText = (TextView) convertView.findViewById(R.id.product_item_state_check);
            viewHolder.failStateText = (TextView) convertView.findViewById(R.id.product_item_state_fail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }

        // Runs for both new and recycled rows, so every view state the holder sets must be set on
        // each bind, or a previous product's state would show.
        viewHolder.bindData(position);

        return convertView;
    }

    private class ProductViewHolder {

        ImageView productImage;
        /**
         * 产品名称
         */
        TextView productNameText;
        /**
         * 产品所在城市以及行业
         */
        TextView productCityIndustryText;
        /**
         * 产品附加信息
         */
        TextView productInfoText;
        /**
         * 推荐图标
         */
        ImageView bestIcon;
        /**
         * 推广布局
         */
        ViewGroup pushLayout;
        /**
         * 转发布局
         */
        ViewGroup spreadLayout;
        /**
         * 等待审核状态提示
         */
        TextView checkStateText;
        /**
         * 审核失败状态提示
         */
        TextView failStateText;

        void bindData(int position) {
            final ProductAdapterBean bean = getProduct(position);
            // Loads the middle-size variant of the picture URL into a square thumbnail of
            // imageSizePx, keyed by the product id, with the default product icon as placeholder.
            productImageLoader.showImage(productImage, R.drawable.product_icon, bean.mId, PictureLoader.toMiddleUrl(bean.mPicUrl), imageSizePx, imageSizePx);
            productNameText.setText(bean.mName);
            productCityIndustryText.setText(bean.mShowCityAndIndustryInfo);
            productInfoText.setText(bean.mMyWantSaleItemShowInfo);
            // The spread area carries both the position and the thumbnail view so the shared
            // listener can reach the image; the push area only needs the position.
            spreadLayout.setTag(R.id.tag_position, position);
            spreadLayout.setTag(R.id.tag_image_set, productImage);
            pushLayout.setTag(R.id.tag_position, position);
            //设置点击事件
            spreadLayout.setOnClickListener(itemClickListener);
            pushLayout.setOnClickListener(itemClickListener);
            // The badge shows only when mBestCode equals 1; any other value hides it.
            bestIcon.setVisibility(bean.mBestCode == 1 ? View.VISIBLE : View.GONE);
            // mIsDelete selects the hint. A value of 1 or -1 shows the failure text and -2 shows
            // the pending-check text. Any other value, such as 0, hides both, so a recycled row
            // never keeps its old hint.
            if (bean.mIsDelete == 1 || bean.mIsDelete == -1) {
                //审核失败
                checkStateText.setVisibility(View.GONE);
                failStateText.setVisibility(View.VISIBLE);
            } else if (bean.mIsDelete == -2) {
                //等待审核
                checkStateText.setVisibility(View.VISIBLE);
                failStateText.setVisibility(View.GONE);
            } else {
                checkStateText.setVisibility(View.GONE);
                failStateText.setVisibility(View.GONE);
            }
        }
    }

}
