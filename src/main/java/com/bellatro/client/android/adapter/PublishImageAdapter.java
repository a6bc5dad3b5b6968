/*
 * Keeps the picked images in mItems and adds one trailing "add" cell while fewer than MAX_IMAGES
 * are held. getCount, getItem and getView all use isImageItem and isAddButtonItem to tell the two
 * kinds of cells apart. getImagePaths and getImageJSONArray read only the image items, in list
 * order.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.widget.ExpandGridView;
import com.quadavik.R;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布图片网格: up to MAX_IMAGES picked images, then an "add" cell while there is room.
 */
public class PublishImageAdapter extends AbstractBaseAdapter {

	/**
	 * The cap is only applied to the cell count here; addImage and addImages do not check it.
	 */
	public static final int MAX_IMAGES = 4;

	public PublishImageAdapter(Context context, ExpandGridView gridView) {
		super(context, gridView);
	}

	public void addImage(PublishPurchaseImageAdapterBean image) {
		addItem(image);
	}

	public void addImages(ArrayList<PublishPurchaseImageAdapterBean> images) {
		addItems(images);
	}

	public void clearImages() {
		clearItems();
	}

	public int getImageCount() {
		// Counts the images only, never the add cell.
		return mItems.size();
	}

	public boolean isImageItem(int position) {
		return position < getImageCount();
	}

	public boolean isAddButtonItem(int position) {
		// With 3 images, position 3 is the add cell; with 4 images, no position is.
		return position == getImageCount() && getImageCount() < MAX_IMAGES;
	}

	public ArrayList<String> getImagePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < getImageCount(); i++) {
			paths.add(((PublishPurchaseImageAdapterBean) mItems.get(i)).mPath);
		}
		return paths;
	}

	/**
	 * The images for the publish request: each local picture as Base64 JPEG data, a picture
	 * already on the server as its url.
	 */
	public JSONArray getImageJSONArray() {
		JSONArray array = new JSONArray();
		// Remote images go in as their path. Local files are read whole and Base64-encoded, and a
		// file that reads as null or empty is skipped, so the array can be shorter than the image
		// count.
		for (int i = 0; i < getImageCount(); i++) {
			PublishPurchaseImageAdapterBean image = (PublishPurchaseImageAdapterBean) mItems.get(i);
			if (image.isRemote()) {
				array.put(image.mPath);
			} else {
				byte[] data = IOUtils.toByteArray(new File(image.mPath));
				if (data != null && data.length > 0) {
					array.put(Base64.encodeToString(data, Base64.DEFAULT));
				}
			}
		}
		return array;
	}

	@Override
	public int getCount() {
		// 0 images give 1 cell (just the add cell), 3 give 4, and 4 give 4.
		return getImageCount() < MAX_IMAGES ? getImageCount() + 1 : getImageCount();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no bean, so callers get null for it.
		return isImageItem(position) ? mItems.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_publish_image, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		if (isImageItem(position)) {
			PublishPurchaseImageAdapterBean image = (PublishPurchaseImageAdapterBean) mItems.get(position);
			if (image.isRemote()) {
				mImageLoader.displayImage(imageView, image.mPath);
			} else {
				// Local files are decoded at 200 by 200 on every bind, on the calling thread.
				imageView.setImageBitmap(IOUtils.decodeBitmap(image.mPath, 200, 200));
			}
		} else {
			// The add cell reuses the image layout with a fixed icon.
			imageView.setImageResource(R.drawable.icon_add);
		}
		return convertView;
	}
}
