/*
 * Feeds the image grid of the product edit screen, with a trailing add cell while there is room
 * for more images. Each image position first tries the activity's bitmap cache. On a miss, paths
 * containing "http:" are downloaded through the activity's static image loader and all others go
 * to activity.loadImage. Every cell is then sized as a square from the image view's current width,
 * or from a quarter of the screen width before layout.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.product.ProductEditActivity;
import com.bellatro.android.util.DisplayUtil;

import java.util.ArrayList;

public class ProductImageAdapter extends AbstractBaseAdapter {

	private ArrayList<String> imagePaths;

	private ProductEditActivity activity;
	
	public ProductImageAdapter(ProductEditActivity activity, Context context, ViewGroup viewContainer) {
		super(context, viewContainer);

		imagePaths = new ArrayList<String>();
		this.activity = activity;
		
	}

	/**
	 * Keeps the caller's list itself rather than a copy; it must not be null, because getCount
	 * reads its size.
	 */
	public void setImagePaths(ArrayList<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {

		// One extra cell is added while there are fewer than 8 paths: 3 paths give 4 cells, the
		// last being the add cell, while 8 paths give 8 cells and no add cell.
		return imagePaths.size() < 8 ? imagePaths.size() + 1 : imagePaths.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ProductImageViewHolder holder = null;
		if (convertView == null) {
			holder = new ProductImageViewHolder();
			convertView = mInflater.inflate(R.layout.item_product_img, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.product_text_front);
			convertView.setTag(holder);
		} else {
			holder = (ProductImageViewHolder) convertView.getTag();
		}

		// 对图片做缓存处理
		if (imagePaths.size() > 0 && position < imagePaths.size()) {
			Bitmap bitmap = activity.getCachedBitmap(imagePaths.get(position));
			// A cached bitmap is used only if it has not been recycled, because drawing a recycled
			// bitmap fails.
			if (bitmap != null && !bitmap.isRecycled()) {
				holder.image.setImageBitmap(bitmap);
			} else {
				String path = imagePaths.get(position);
				if (path.contains("http:")) {
					// 下载远程图片
					int width = holder.image.getWidth();
					int height = holder.image.getHeight();
					// Before layout getWidth and getHeight return 0, so the screen dimensions are
					// used as the requested size instead.
					if (width <= 0) {
						width = mContext.getResources().getDisplayMetrics().widthPixels;
					}
					if (height <= 0) {
						height = mContext.getResources().getDisplayMetrics().heightPixels;
					}
					ProductEditActivity.mProductImageLoader.showImage(holder.image, R.drawable.cpp_bg,
							activity.productId, path, width, height);
				} else {
					activity.loadImage(null, path, holder.image);
				}
			}
			// The front label shows only on the image at the activity's frontIndex and is hidden
			// on the others, including reused cells.
			if(position == activity.frontIndex){
				holder.text.setVisibility(View.VISIBLE);
			}else{
				holder.text.setVisibility(View.GONE);
			}
		} else {
			holder.image.setImageResource(R.drawable.add_product_pic_with_word_background);
			holder.text.setVisibility(View.GONE);
		}

		int imageViewSize = holder.image.getWidth();
		// Once the view has a width, both the image and the cell are forced square to that width.
		if (imageViewSize > 0) {
			// set imageview square for width
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			lp.height = imageViewSize;
			lp.width = imageViewSize;
			holder.image.setLayoutParams(lp);

			ViewGroup.LayoutParams convertViewlp = convertView.getLayoutParams();
			convertViewlp.height = imageViewSize;
			convertViewlp.width = imageViewSize;
			convertView.setLayoutParams(convertViewlp);
		} else {
			// set image size 1/4 for width by default
			int size = (mContext.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(60, mContext
					.getResources().getDisplayMetrics().density)) / 4;
			// set height
			ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
			lp.height = size;
			holder.image.setLayoutParams(lp);

			ViewGroup.LayoutParams convertViewlp = convertView.getLayoutParams();
			convertViewlp.height = size;
			convertViewlp.width = size;
			convertView.setLayoutParams(convertViewlp);
		}

		return convertView;
	}

	private class ProductImageViewHolder {
		ImageView image;
		TextView text;
		
	}

}
